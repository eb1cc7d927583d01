/*
 * FileSortUtil.sort has cases for size and time and sorts every other kind by name.
 */
package com.zenrivio.apptrans.util;

/**
 * What a list of view data is sorted by: name, size or creation time.
 */
public enum SortKind {
    name,
    size,
    time
}
