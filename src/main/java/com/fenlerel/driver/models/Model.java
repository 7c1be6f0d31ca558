package com.fenlerel.driver.models;

/**
 * Base of every model a Parser returns and IAsyncCaller receives: the call's status and message.
 */
public class Model {

    private boolean status;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
