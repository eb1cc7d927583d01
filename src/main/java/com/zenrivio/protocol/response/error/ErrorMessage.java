/*
 * Has setters only; errorCode is 0 and errorStr is null until they are set.
 */
package com.zenrivio.protocol.response.error;

/**
 * The JSON body of an error answer.
 */
public class ErrorMessage {
    private int errorCode;
    private String errorStr;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }
}
