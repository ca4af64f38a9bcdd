package com.ixrirel.judicialcontacts.pojo;

/**
 * 案件和法宝的分享内容
 */
public class AppShareInfo {
    public String FxTitle;  // 分享标题
    /**
     * The 800-character limit is only documented; nothing here enforces it.
     */
    public String FxBody;   // 分享内容（800字以内）
    public String Ewm;      // 二维码
    public String FxUrl;    // 跳转地址
    public String FxRemark; // 备注
}
