package com.ixrirel.judicialcontacts.pojo;

import java.io.Serializable;

/***************************************************************
 * 律师执业证的信息
 ***************************************************************/

public class AuthInfo implements Serializable {
    public int Uid;
    public String UNums; // 执业证号
    public int UType; // 执业证 类型
    public String UTypeName; // 执业证 类型名称(专职 兼职)
    /**
     * -1 means no licence info submitted yet. User.loadUserStat copies this value into User.Stat.
     */
    public int Stat; // 状态-1未填写执业证信息，0待审核，1审核通过，2审核拒绝，
    public String StatWhy; // 状态备注
    public String StatName; // 状态名称
    public String FullName; // 真实姓名
    /**
     * A string code, not an int: "1" female, "2" male.
     */
    public String Sexs; // 性别：1女2男
    public String UserCode; // 身份证
    public String UNumsPic; // 执业证照片路径
    public String UserCodePic; // 执业证头像
    public String WebName; // 所属律所
    public String CodeName; // 所属地区
    public String Addtime; // 申请时间
}
