/*
 * Renaming a constant changes its JSON name, so both devices must agree on it.
 */
package com.zenrivio.protocol;

/**
 * Kind of a transfer row: a sent file, a received file, or a time title row. Sent in JSON by
 * constant name.
 */
public enum ProgressDataType {
    send,
    receive,
    title
}
