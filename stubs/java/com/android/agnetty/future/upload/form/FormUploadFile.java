/*
 * Stand-in for the agnetty library's upload file: one file part of a multipart form.
 */
package com.android.agnetty.future.upload.form;

public class FormUploadFile {
    private String mField;
    private final String mName;
    private final String mPath;
    private final String mContentType = "application/octet-stream";

    public FormUploadFile(String field, String fileName, String path) {
        mField = field;
        mName = fileName;
        mPath = path;
    }

    /** Sets the form field name. */
    public void setFiled(String field) {
        mField = field;
    }

    public String getField() {
        return mField;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public String getContentType() {
        return mContentType;
    }
}
