/*
 * Keeps the comma-separated role string and its parsed int form. parseRoles must run, or roleIds
 * must be set already sorted, before checkRole, which uses binary search.
 */
package com.ixrirel.judicialcontacts.pojo;

import java.util.Arrays;

/***************************************************************
 * 用户角色的实体类
 ***************************************************************/

public class UserRole {
    public String Power3; // 角色名字：-1为超级管理员
    public int[] roleIds; // 将角色字符串转化成数组的形式

    /**
     * 判断是否拥有某个角色
     *
     * @param roleId 角色ID
     * @return true表示拥有角色
     */
    public boolean checkRole(int roleId) {
        // For example Power3 "3,-1" parses to [-1, 3], so checkRole(3) is true and checkRole(0) is
        // false.
        return Arrays.binarySearch(roleIds, roleId) >= 0;
    }

    /**
     * 解析，将role转换成数组
     */
    public void parseRoles() {
        if (Power3 == null) {
            return;
        }
        String[] roles = Power3.split(",");
        roleIds = new int[roles.length];
        for (int i = 0; i < roles.length; i++) {
            // A part with spaces or non-digits throws NumberFormatException.
            roleIds[i] = Integer.parseInt(roles[i]);
        }
        Arrays.sort(roleIds);
    }
}
