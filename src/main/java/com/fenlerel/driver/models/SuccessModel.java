/*
 * Holds a generic server reply with an error flag, error text, message and output; SuccessParser
 * fills only the flag and puts the reply's Output into the message.
 */
package com.fenlerel.driver.models;

public class SuccessModel extends Model {

    private boolean IsError;
    private String Error;
    private String Message;
    private String Output;

    public boolean isError() {
        return IsError;
    }

    /**
     * The boolean overload sets the flag; the String overload below sets the error text instead.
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
     * Overrides Model's message accessors so this class reads and writes its own Message field.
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
