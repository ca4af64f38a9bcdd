/*
 * Field-less event type; the class alone identifies the notification.
 */
package com.ixrirel.judicialcontacts.pojo.event;

public class PrivacyAuthorizationEvent {}
