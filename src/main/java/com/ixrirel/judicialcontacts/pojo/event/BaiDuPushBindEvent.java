/*
 * Field-less marker event posted when push-service binding succeeds.
 */
package com.ixrirel.judicialcontacts.pojo.event;

public class BaiDuPushBindEvent {
}
