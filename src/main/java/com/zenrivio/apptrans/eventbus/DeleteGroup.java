/*
 * Event carrying a groupId that is fixed when the event is built.
 */
package com.zenrivio.apptrans.eventbus;

public class DeleteGroup {
    private String groupId;

    public DeleteGroup(String groupId) {
        this.groupId = groupId;
    }
}
