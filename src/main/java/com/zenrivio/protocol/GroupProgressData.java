package com.zenrivio.protocol;

/**
 * Progress of one transfer group, per group id of a device's transfer record.
 */
public class GroupProgressData {
}
