/*
 * Two plain constants with no fields or methods; a screen switches between them.
 */
package com.zenrivio.apptrans.viewmodel.manager;

/**
 * A media list screen either browses or selects.
 */
public enum ManagerViewPageState {
    Normal,
    Select
}
