/*
 * A selectable certificate type whose string form is its Name, so it displays as that name
 * wherever toString is used.
 */
package com.ixrirel.judicialcontacts.pojo;

/***************************************************************
 * AuthType 认证信息的类型
 ***************************************************************/

public class AuthType {
    public int ID;
    public String CodeName; // 地区名称
    public String Name; // 类型：1专职；2兼职

    @Override
    public String toString() {
        return Name;
    }
}
