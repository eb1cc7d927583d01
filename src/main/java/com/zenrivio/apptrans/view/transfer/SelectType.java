/*
 * Selection modes; SelectFilesManager sends only in send mode and has a label for each.
 */
package com.zenrivio.apptrans.view.transfer;

public enum SelectType {
    send,
    upload
}
