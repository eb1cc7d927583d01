/*
 * Renaming a constant changes its JSON name, so both devices must agree on it.
 */
package com.zenrivio.protocol.taskenum;

/**
 * State of one transfer task. Sent in JSON by constant name.
 */
public enum TaskEnum {
    waiting,
    running,
    succeed,
    failed,
    cancel
}
