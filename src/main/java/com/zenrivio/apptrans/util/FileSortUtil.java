/*
 * Builds one comparator for the chosen field, reverses it for descending order, and wraps it in a
 * comparator that checks the folder flag before the field. Collections.sort is stable, so rows
 * with equal keys keep their earlier order.
 */
package com.zenrivio.apptrans.util;

import com.zenrivio.apptrans.viewmodel.common.BaseSortViewData;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts view data in place. Folders always come before files; within each group the rows follow
 * the chosen order.
 */
public class FileSortUtil<T extends BaseSortViewData> {

    /**
     * By kind, ascending when asc is set, else descending. Names compare without case.
     */
    public void sort(SortKind kind, List<T> list, boolean asc) {
        Comparator<T> order;
        switch (kind) {
            case size:
                order = (a, b) -> Long.compare(a.getSize(), b.getSize());
                break;
            case time:
                order = (a, b) -> Long.compare(a.getCreateTime(), b.getCreateTime());
                break;
            default:
                order = this::compareName;
                break;
        }
        // Only the field order is reversed. The folder check sits outside it, so folders still
        // lead in descending order.
        Comparator<T> directed = asc ? order : Collections.reverseOrder(order);
        Collections.sort(list, (a, b) -> a.isFolder() != b.isFolder() ? (a.isFolder() ? -1 : 1) : directed.compare(a, b));
    }

    /**
     * Folders first, each group by name.
     */
    public void folderSort(List<T> list) {
        sort(SortKind.name, list, true);
    }

    private int compareName(T a, T b) {
        // A null name sorts as empty text, so it comes first in ascending order and last in
        // descending order.
        String nameA = a.getName() == null ? "" : a.getName();
        String nameB = b.getName() == null ? "" : b.getName();
        return nameA.compareToIgnoreCase(nameB);
    }
}
