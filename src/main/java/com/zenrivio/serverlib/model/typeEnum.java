/*
 * Marks whether an answer body is sent as JSON text or streamed unchanged.
 */
package com.zenrivio.serverlib.model;

/**
 * What the body of an answer is: JSON text, or a stream sent as is.
 */
public enum typeEnum {
    JSON,
    INPUTSTREAM
}
