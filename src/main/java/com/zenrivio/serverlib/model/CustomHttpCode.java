/*
 * Each constant stores its HTTP number; StartHttpService reads it through getCode when building
 * the response status.
 */
package com.zenrivio.serverlib.model;

/**
 * HTTP status of an answer.
 */
public enum CustomHttpCode {
    OK(200),
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    FORBIDDEN(403),
    NOT_FOUND(404),
    CONFLICT(409),
    INTERNAL_ERROR(500);

    /**
     * The code is fixed per constant and cannot change after the enum is loaded.
     */
    private final int code;

    CustomHttpCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
