/*
 * One gallery image's id, display name and data value as strings, all set through the constructor.
 */
package com.ixrirel.judicialcontacts.pojo;

/*****************************************************************
 * 系统图库的图片信息
 *****************************************************************/

public class PictureInfo {

    public String id;
    public String displayName;
    public String data;

    public PictureInfo(String id, String displayName, String data) {
        this.id = id;
        this.displayName = displayName;
        this.data = data;
    }

}
