/*
 * Event carrying one float progress value; no range is enforced here.
 */
package com.ixrirel.judicialcontacts.pojo.event;

public class PublicContactsProgressEvent {

    public float progress;

    public PublicContactsProgressEvent(float progress) {
        this.progress = progress;
    }
}
