/*
 * Serializable data for sharing a contact letter: title, identifier, image and target URL.
 */
package com.ixrirel.judicialcontacts.pojo;

import java.io.Serializable;

// 联络函分享的实体类
public class ContacterShareInfo implements Serializable {
    public String Title;
    public String Mark; // 唯一标识
    public String Image;
    public String Url; // 跳转地址
}
