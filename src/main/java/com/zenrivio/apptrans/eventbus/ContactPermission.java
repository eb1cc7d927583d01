/*
 * Event carrying one boolean, the contact permission state.
 */
package com.zenrivio.apptrans.eventbus;

public class ContactPermission {
    private boolean permission;

    public boolean isPermission() {
        return permission;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }
}
