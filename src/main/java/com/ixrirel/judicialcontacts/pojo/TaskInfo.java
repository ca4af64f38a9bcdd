/*
 * Upload body for a contact letter: its identifier, content text and payment status.
 */
package com.ixrirel.judicialcontacts.pojo;

/*****************************************************
 * 联络函上传的实体类
 *****************************************************/

public class TaskInfo {
    public int ID; // 唯一标识
    public String Make; // 联络函的内容
    public int Stat; // 对应T_Contacter的支付状态
}
