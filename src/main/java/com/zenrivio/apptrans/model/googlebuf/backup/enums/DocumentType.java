/*
 * Names the four document kinds that BackupModel backs up as separate routes.
 */
package com.zenrivio.apptrans.model.googlebuf.backup.enums;

/**
 * The document kinds that are backed up. Each name is also the SearchKind used to find them.
 */
public enum DocumentType {
    book, apk, document_not_book, zip
}
