/*
 * Field-less event that the push receiver posts whenever a notification arrives.
 */
package com.ixrirel.judicialcontacts.pojo.event;

public class NewMessageEvent {}
