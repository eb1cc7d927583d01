/*
 * There are only two constants, so a switch on them covers every case.
 */
package com.zenrivio.apptrans.viewmodel;

/**
 * What a list adapter reports to its screen: a long press that starts select mode, or a change
 * of the selected count.
 */
public enum SelectViewEventType {
    changeToSelectPattern,
    changeSelectedCount
}
