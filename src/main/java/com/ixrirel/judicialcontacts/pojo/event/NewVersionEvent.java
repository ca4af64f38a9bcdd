/*
 * Event carrying a status code and message; the constructor leaves versionInfo null, so a sender
 * sets it separately when there is one.
 */
package com.ixrirel.judicialcontacts.pojo.event;

import com.ixrirel.judicialcontacts.pojo.NewVersionInfo;

public class NewVersionEvent {

    public int status;
    public String message;
    public NewVersionInfo versionInfo;

    public NewVersionEvent(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
