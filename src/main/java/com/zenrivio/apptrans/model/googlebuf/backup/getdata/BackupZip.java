/*
 * Declares an empty class that holds no fields, methods or behavior.
 */
package com.zenrivio.apptrans.model.googlebuf.backup.getdata;

public class BackupZip {
}
