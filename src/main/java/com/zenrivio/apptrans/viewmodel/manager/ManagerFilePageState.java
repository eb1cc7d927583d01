/*
 * Three plain constants with no fields or methods; screens compare or switch on them.
 */
package com.zenrivio.apptrans.viewmodel.manager;

/**
 * The file browser is at the root, inside a folder, or selecting.
 */
public enum ManagerFilePageState {
    Normal,
    Folder,
    Select
}
