/*
 * Lets the user send a new contact entry to the server as free text plus at most five file
 * attachments. The camera, gallery and file buttons each check the attachment count and request
 * the runtime permissions they need. Each then launches another activity with request code 1, 2 or
 * 3, and the results reach onCameraResult, onImageResult and onFileResult. Those handlers reject
 * files over 5 MB and call addAttachment. Each attachment is a row in attachmentLayout whose tag
 * holds its FormUploadFile, so the layout itself is the list that commit uploads. A notice text is
 * fetched when the views are set up.
 */
package com.ixrirel.judicialcontacts.ui.activity.contacts;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.android.agnetty.future.upload.form.FormUploadFile;
import com.android.agnetty.utils.LogUtil;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.PictureInfo;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;

import java.io.File;

import permission.PermissionRequest;
import app.common.AppUtils;
import utils.FilePathUtils;

public class PublicContacterAddActivity extends BaseActivity{
    /**
     * Projection for the media queries, which the result handlers read by position: 0 is the
     * display name, 1 the file path and 3 the row id. Reordering this array changes what
     * PictureInfo receives.
     */
    private static final String[] MEDIA_COLUMNS = new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION};
    View rootLayout;
    View backButton;
    TextView titleView;
    ImageView rightButton;
    TextView rightText;
    EditText contentInput;
    LinearLayout attachmentLayout;
    TextView noticeView;
    /**
     * Set by openCamera to the media row the camera writes into, and read back by onCameraResult.
     * onImageResult also overwrites it with the picked image.
     */
    private Uri imageUri;
    // Each remove button carries its attachment row as tag
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removing the row also drops its FormUploadFile from the upload, because commit
            // builds its file list from the rows still in the layout.
            View tag = (View)v.getTag();
            attachmentLayout.removeView(tag);
        }
    };
    /**
     * Runs once the view fields are bound. It uses backButton, titleView and, through loadNotice,
     * noticeView.
     */
    void initViews() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackClick);
        titleView.setText("添加联系人信息");
        loadNotice();
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
    void onCameraClick(View v) {
        // The limit counts the rows currently in attachmentLayout, so removing a row frees a slot
        // again.
        if (attachmentLayout.getChildCount() >= 5) {
            AppUtils.showToast(this, "最多添加5个附件");
            return;
        }
        String[] perms;
        // Below API 33 the storage write permission is requested together with CAMERA; from API 33
        // on only CAMERA is requested. Errors from the request are only printed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            perms = new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        } else {
            perms = new String[] { Manifest.permission.CAMERA };
        }
        new PermissionRequest(this).request(perms)
                .subscribe(this::handleCameraPermission,
                        throwable -> throwable.printStackTrace());
    }
    /**
     * Receives a single combined grant result; on false only a toast is shown and no camera is
     * launched.
     */
    private void handleCameraPermission(Boolean granted) {
        if (granted) {
            openCamera();
        } else {
            showToast("需要获取相机权限，用于拍照附件图片。");
        }
    }

    /**
     * Same five-row limit as the camera path. Needs READ_MEDIA_IMAGES on API 33 and later, and
     * READ_EXTERNAL_STORAGE before that.
     */
    void onImageClick(View v) {
        if (attachmentLayout.getChildCount() >= 5) {
            AppUtils.showToast(this, "最多添加5个附件");
            return;
        }
        String perm;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perm = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            perm = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        new PermissionRequest(this).request(perm)
                .subscribe(this::handleImagePickPermission,
                        throwable -> throwable.printStackTrace());
    }
    private void handleImagePickPermission(Boolean granted) {
        if (granted) {
            openImagePicker();
        } else {
            showToast("需要获取文件读取权限，用于选择上传图片。");
        }
    }

    /**
     * Requests the same image-read permission as onImageClick, although the chooser it opens
     * accepts any type.
     */
    void onFileClick(View v) {
        if (attachmentLayout.getChildCount() >= 5) {
            AppUtils.showToast(this, "最多添加5个附件");
            return;
        }
        String perm;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perm = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            perm = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        new PermissionRequest(this).request(perm)
                .subscribe(this::handleFileChooserPermission,
                        throwable -> throwable.printStackTrace());
    }
    private void handleFileChooserPermission(Boolean granted) {
        if (granted) {
            openFileChooser();
        } else {
            showToast("需要获取文件读取权限，用于选择上传文件。");
        }
    }

    void commit(View v) {
        LogUtil.d( "+++++++++++doCommit+++");
        String content = contentInput.getText().toString();
        int count = attachmentLayout.getChildCount();
        // Either non-empty text or at least one attachment is required; both together are also
        // accepted.
        if (TextUtils.isEmpty(content) && count == 0) {
            AppUtils.showToast(this, "请填写内容或添加附件！");
            return;
        }
        FormUploadFile[] files = new FormUploadFile[count];
        for (int i=0; i<count; i++) {
            // Each row's tag is the FormUploadFile set by addAttachment. Field names follow the
            // current position, so if the first of four rows was removed, the remaining three go
            // as file0, file1 and file2.
            files[i] = (FormUploadFile) (attachmentLayout.getChildAt(i)).getTag();
            files[i].setFiled("file" + i);
        }
        // The text goes as Make in the same form request that carries the files.
        AppRequest request = new AppRequest.Build(this, "PhoneBook/PhoneBookAdd.ashx")
                .addParam("Make", content)
                .create();
        new HttpFormFuture.Builder(this)
                .setData(request)
                .setUploadFiles(files)
                .setListener(new AgnettyFutureListener() {

                    @Override
                    public void onStart(AgnettyResult agnettyResult) {
                        showLoading();
                    }

                    @Override
                    public void onComplete(AgnettyResult agnettyResult) {
                        dismissLoading();
                        AppResponse resp = (AppResponse) agnettyResult.getAttach();
                        // Status 0 means success: RESULT_OK is set for the caller and the screen
                        // closes. Any other status shows the server's message, if it has one, and
                        // keeps the input.
                        if (resp.Status == 0) {
                            setResult(RESULT_OK);
                            AppUtils.showToast(PublicContacterAddActivity.this, R.string.submit_success);
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(resp.Message)) {
                                AppUtils.showToast(PublicContacterAddActivity.this, resp.Message);
                            }
                        }
                    }

                    @Override
                    public void onException(AgnettyResult agnettyResult) {
                        dismissLoading();
                    }
                }).execute();
    }
    private void onBackClick(View v) {
        finish();
    }
    /**
     * Looks up the row that openCamera inserted, through imageUri, to get the file path and name.
     * A cancelled capture returns before the query.
     */
    void onCameraResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        Cursor cursor = this.getContentResolver().query(imageUri, MEDIA_COLUMNS, null, null, null);
        cursor.moveToFirst();
        // PictureInfo takes the row id, the display name and the path, from columns 3, 0 and 1 of
        // MEDIA_COLUMNS.
        PictureInfo info = new PictureInfo(cursor.getString(3), cursor.getString(0), cursor.getString(1));
        cursor.close();
        File imgFile = new File(info.data);
        // 5 * 1024 * 1024 is 5,242,880 bytes. A file of exactly that size is accepted; one byte
        // more is rejected.
        if (imgFile.length() > 5 * 1024 * 1024) {
            AppUtils.showToast(this, "单个文件大小不能超过5M");
            return;
        }
        addAttachment(info.data, info.displayName);
    }
    void onImageResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        // The picked content URI replaces imageUri and is queried with the same projection as the
        // camera result.
        imageUri = data.getData();
        Cursor cursor = this.getContentResolver().query(imageUri, MEDIA_COLUMNS, null, null, null);
        cursor.moveToFirst();
        PictureInfo info = new PictureInfo(cursor.getString(3), cursor.getString(0), cursor.getString(1));
        cursor.close();
        File imgFile = new File(info.data);
        if (imgFile.length() > 5 * 1024 * 1024) {
            AppUtils.showToast(this, "单个文件大小不能超过5M");
            return;
        }
        addAttachment(info.data, info.displayName);
    }
    void onFileResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri uri = data.getData();
        // FilePathUtils turns the chooser URI into a path. The size check runs before the
        // existence check, and File.length() gives 0 for a missing file, so a missing file passes
        // the size check and then reaches the "file not found" toast.
        String picturePath = FilePathUtils.getFilePath(this, uri);
        File file = new File(picturePath);
        if (file.length() > 5 * 1024 * 1024) {
            AppUtils.showToast(this, "单个文件大小不能超过5M");
            return;
        }
        if (file.exists()) {
            addAttachment(picturePath, file.getName());
        } else {
            AppUtils.showToast(this, "文件不存在");
        }
    }
    /**
     * Builds a row from view_fujian_item that carries two tags. The row holds the FormUploadFile,
     * whose field name stays empty until commit numbers it. The remove button holds the row, which
     * removeClickListener detaches.
     */
    private void addAttachment(String data, String displayName) {
        FormUploadFile uploadFile = new FormUploadFile("", displayName, data);
        View attachmentItem = View.inflate(this, R.layout.view_fujian_item, null);
        TextView nameText = attachmentItem.findViewById(R.id.text);
        View removeButton = attachmentItem.findViewById(R.id.image);
        attachmentItem.setTag(uploadFile);
        nameText.setText(displayName);
        removeButton.setOnClickListener(removeClickListener);
        removeButton.setTag(attachmentItem);

        attachmentLayout.addView(attachmentItem);
    }
    /**
     * Inserts an empty JPEG entry into external images, named by the current time in milliseconds,
     * and passes its URI as EXTRA_OUTPUT so the camera writes into it. Request code 1 routes the
     * result to onCameraResult.
     */
    void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //用于保存调用相机拍照后所生成的文件
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, String.valueOf(System.currentTimeMillis()) + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 1);
    }
    void openFileChooser() {
        // Accepts any openable type through a chooser, with request code 3. If no app can handle
        // it, a toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, "选择附件文件"), 3);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "请先安装文件管理器", Toast.LENGTH_SHORT).show();
        }
    }
    void openImagePicker() {
        // Picks from external images, with request code 2.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }
    /**
     * Requests key "1" and shows Results in noticeView only on status 0. No loading indicator is
     * shown and failures are not handled.
     */
    void loadNotice() {
        AppRequest request = new AppRequest.Build(this, "pub/GetTest.ashx")
                .addParam("key", "1")
                .create();
        new HttpFormFuture.Builder(this)
                .setData(request)
                .setListener(new AgnettyFutureListener() {
                    @Override
                    public void onComplete(AgnettyResult agnettyResult) {
                        AppResponse resp = (AppResponse) agnettyResult.getAttach();
                        if (resp.Status == 0) {
                            noticeView.setText(resp.Results);
                        }
                    }
                }).execute();
    }
}
