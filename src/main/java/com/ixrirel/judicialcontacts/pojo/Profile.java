package com.ixrirel.judicialcontacts.pojo;

/***************************************************************
 * Profile 个人资料的实体类
 ***************************************************************/

public class Profile {
    public int ID;
    public String Name; // 真实姓名
    public String Sexs; // 性别
    public String UserCode; // 身份证号码
    public String CodeName; // 所属地区
    public String Card; // 银行卡号
    public String Mobile; // 手机号
    /**
     * Balance is a whole-yuan int, so fractional amounts cannot be held.
     */
    public int YPrice1; // 余额（元）
    public String UserCodePic; // 证件照
    public String WebName; // 律所名称
}
