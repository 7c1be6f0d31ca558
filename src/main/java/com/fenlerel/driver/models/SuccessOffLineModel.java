/*
 * Holds an offline reply with an error flag, error text, message and output; SuccessOfflineParser
 * fills only the flag and stores the reply's Output as the message.
 */
package com.fenlerel.driver.models;

public class SuccessOffLineModel extends Model {

    private boolean IsError;
    private String Error;
    private String Message;
    private String Output;

    public boolean isError() {
        return IsError;
    }

    /**
     * Overloaded by argument type: boolean sets the flag, String sets the error text.
     */
    public void setError(boolean error) {
        IsError = error;
    }

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }

    /**
     * Overridden from Model so the message comes from this class's own Message field.
     */
    @Override
    public String getMessage() {
        return Message;
    }

    @Override
    public void setMessage(String message) {
        Message = message;
    }

    public String getOutput() {
        return Output;
    }

    public void setOutput(String output) {
        Output = output;
    }
}
