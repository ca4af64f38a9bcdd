/*
 * Lets the user submit an identity check by choosing an identity type, taking or choosing a photo
 * of the matching document, and sending both to the server. setupViews uses the AuthInfo it was
 * given, or loads the current one from User/NewInfo.ashx. loadAuthTypes then fetches the type list
 * and preselects the type whose ID matches that info. Submitting needs a type; without a photo it
 * asks for camera permission and opens a camera-or-gallery choice, whose result onActivityResult
 * stores as the image view's tag. With a photo present, submitAuth posts it as Base64 and on
 * success sets the global user's Stat to 0.
 */
package com.ixrirel.judicialcontacts.ui.activity.personal;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.android.agnetty.utils.ImageUtil;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.pojo.AuthInfo;
import com.ixrirel.judicialcontacts.pojo.AuthType;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;

import java.util.List;

import dialog.ChoiceDialog;
import dialog.PhotoSourceDialog;
import permission.PermissionRequest;
import app.common.AppUtils;
import app.common.BitmapUtils;

public class PersonalAuthEditActivity extends BaseActivity {

	/**
	 * onActivityResult reads indexes 3, 0 and 1 of this order, so reordering the columns changes
	 * which values it reads.
	 */
	private static final String[] IMAGE_PROJECTION = {
		MediaStore.Images.Media.DISPLAY_NAME,
		MediaStore.Images.Media.DATA,
		MediaStore.Images.Media.LONGITUDE,
		MediaStore.Images.Media._ID,
		MediaStore.Images.Media.BUCKET_ID,
		MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		MediaStore.Images.Media.ORIENTATION
	};

	View rootLayout;
	View backView;
	TextView titleView;
	ImageView rightButton;
	TextView rightText;
	TextView typeView;
	TextView messageView;
	ImageView imageView;
	ImageView regetView;
	TextView noticeView;
	TextView submitButton;

	/**
	 * Comes from the intent extra "authItem" or from loadAuthInfo, and stays null until one of
	 * them supplies it.
	 */
	AuthInfo authInfo;

	/**
	 * Filled by loadAuthTypes; showTypeDialog does nothing while it is null.
	 */
	private AuthType[] authTypes;

	/**
	 * The type comes from typeView's tag and the photo from imageView's tag; onSubmitClicked
	 * checks that both are set before calling this.
	 */
	private void submitAuth() {
		AuthInfo info = new AuthInfo();
		AuthType type = (AuthType) typeView.getTag();
		info.UserCodePic = BitmapUtils.bitmapToBase64(((Bitmap) imageView.getTag()));
		info.UType = type.ID;

		AppRequest.Build build = new AppRequest.Build(this, "User/NewEditInfo.ashx")
			.addParam("WebName", info.WebName)
			.addParam("Sexs", info.Sexs)
			.addParam("UserCode", info.UserCode)
			.addParam("UserCodePic", info.UserCodePic)
			.addParam("UType", info.UType + "");
		// When a record already exists, its Uid is sent as "ids"; otherwise no id is sent.
		if (authInfo != null) {
			build.addParam("ids", authInfo.Uid + "");
		}
		AppRequest request = build.create();
		(new HttpFormFuture.Builder(this)).setData(request).setListener(new AgnettyFutureListener() {
			@Override
			public void onComplete(AgnettyResult result) {
				dismissLoading();
				AppResponse r = (AppResponse) result.getAttach();
				// Status 0 is success: the result is set to OK, the global user's Stat becomes 0
				// and is saved, and the screen closes. Any other status shows the server's
				// message.
				if (r.Status == 0) {
					setResult(RESULT_OK);
					AppGlobal.mUser.Stat = 0;
					AppGlobal.mUser.save(PersonalAuthEditActivity.this);
					finish();
					AppUtils.showToast(PersonalAuthEditActivity.this, R.string.submit_success);
				} else {
					AppUtils.showToast(PersonalAuthEditActivity.this, r.Message);
				}
			}

			@Override
			public void onException(AgnettyResult result) {
				dismissLoading();
				showToast("请检查网络");
			}

			@Override
			public void onStart(AgnettyResult result) {
				showLoading();
			}
		}).execute();
	}


	/**
	 * Loading types waits for authInfo, because loadAuthTypes compares each type's ID with
	 * authInfo.UType.
	 */
	private void onAuthInfoLoaded() {
		if (authInfo == null) {
			return;
		}
		loadAuthTypes();
	}

	private void onBackClicked(View view) {
		finish();
	}

	private void requestCameraPermission() {
		String[] permissions;
		// Below API 33, write access to external storage is requested along with the camera; from
		// 33 on, only the camera permission is asked for.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			permissions = new String[]{
				Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
		} else {
			permissions = new String[]{Manifest.permission.CAMERA};
		}
		new PermissionRequest(this).request(permissions)
			.subscribe(
				granted -> onPermissionResult(granted),
				throwable -> throwable.printStackTrace()
			);
	}

	private void onPermissionResult(Boolean granted) {
		if (granted) {
			// Target 1 is the document photo, and onActivityResult updates the image only for
			// target 1.
			showPickDialog(1);
		} else {
			showToast("需要获取相机权限，用于拍照附件图片。");
		}
	}

	// The request code carries the target in its tens and the source (1 camera, 2 gallery) in its units.
	private void onPickSourceSelected(int target, View view) {
		Intent intent = null;
		int requestCode = 0;
		switch (view.getId()) {
		case R.id.text1: {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, String.valueOf(System.currentTimeMillis()) + ".jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// The camera writes into this new MediaStore row. resultUri is kept in a field so
			// onActivityResult can query the same row after the camera returns.
			resultUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, resultUri);
			// With target 1, the camera gives request code 11 and the gallery gives 12.
			requestCode = target * 10 + 1;
			break;
		}

		case R.id.text2: {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			requestCode = target * 10 + 2;
			break;
		}

		// A click on any other view id starts nothing.
		default:
			return;
		}

		startActivityForResult(intent, requestCode);
	}

	private void onTypeSelected(DialogInterface dlg, int which) {
		AuthType type = authTypes[which];
		typeView.setText(type.Name);
		typeView.setTag(type);
		String message = String.format("请拍摄或上传%s照片，注意避免证件反光：", type.CodeName);
		messageView.setText(message);
	}

	private void loadAuthInfo() {
		// Only the first of the results is used. The global user's Stat is updated and saved only
		// when it differs from the server's value.
		AppRequest request = new AppRequest.Build(this, "User/NewInfo.ashx").create();
		(new HttpFormFuture.Builder(this))
			.setData(request)
			.setListener(new AgnettyFutureListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onComplete(AgnettyResult result) {
					dismissLoading();
					AppResponse r = (AppResponse) result.getAttach();
					if (r.Status == 0) {
						// An empty result leaves authInfo null, so types are never loaded.
						if (!TextUtils.isEmpty(r.Results)) {
							List<AuthInfo> out = r.resultsToList(AuthInfo.class);
							authInfo = out.get(0);
							{
								int stat = authInfo.Stat;
								if (stat != AppGlobal.mUser.Stat) {
									AppGlobal.mUser.Stat = stat;
									AppGlobal.mUser.save(PersonalAuthEditActivity.this);
								}
							}
							onAuthInfoLoaded();
						}
					} else {
						AppUtils.showToast(PersonalAuthEditActivity.this, r.Message);
					}
				}
			}).execute();
	}

	private void loadAuthTypes() {
		AppRequest request = new AppRequest.Build(this, "User/TypeList.ashx").create();
		(new HttpFormFuture.Builder(this)).setData(request).setListener(new AgnettyFutureListener() {
			@Override
			public void onComplete(AgnettyResult result) {
				AppResponse r = (AppResponse) result.getAttach();
				if (r.Status == 0) {
					// The matching loop reads authInfo.UType, so this path relies on
					// onAuthInfoLoaded having already checked that authInfo is set.
					authTypes = r.resultsToArray(AuthType.class);
					AuthType type = null;
					for (AuthType t : authTypes) {
						if (t.ID == authInfo.UType) {
							type = t;
							break;
						}
					}
					// If no type matches, the type stays unselected, and submitting then asks the
					// user to choose one.
					if (type != null) {
						typeView.setText(type.Name);
						typeView.setTag(type);
						String message = String.format("请拍摄或上传%s照片，注意避免证件反光：", type.CodeName);
						messageView.setText(message);
					}
					// The message of a successful type response becomes the notice text.
					noticeView.setText(r.Message);
				}
			}
		}).execute();
	}

	private Uri resultUri;

	private void showPickDialog(int target) {
		PhotoSourceDialog dialog = new PhotoSourceDialog(this);
		dialog.setOnSourceClickListener((View view) -> {
			onPickSourceSelected(target, view);
		});
		dialog.show();
	}

	/**
	 * A missing type stops here. A missing photo starts the camera flow instead of submitting, so
	 * the first tap without a photo only captures one.
	 */
	void onSubmitClicked(View view) {
		if (typeView.getTag() == null) {
			AppUtils.showToast(this, "请选择认证身份类型");
			return;
		}
		if (imageView.getTag() == null) {
			requestCameraPermission();
		} else {
			submitAuth();
		}
	}

	void onRegetClicked(View view) {
		requestCameraPermission();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves the current photo unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Decodes the code built in onPickSourceSelected. Code 12 means target 1 from the gallery,
		// with the URI taken from the returned intent; code 11 keeps the resultUri set before the
		// camera started.
		int target = requestCode / 10;
		if (requestCode % 10 == 2) {
			resultUri = data.getData();
		}

		// Reads the first row, where indexes 3, 0 and 1 are _ID, DISPLAY_NAME and DATA in
		// IMAGE_PROJECTION.
		Cursor cursor = getContentResolver().query(resultUri, IMAGE_PROJECTION, null, null, null);
		cursor.moveToFirst();
		PickedImage imagePicked = new PickedImage(
			cursor.getString(3),
			cursor.getString(0),
			cursor.getString(1));
		cursor.close();

		int degree = ImageUtil.readPictureDegree(imagePicked.path);
		Bitmap bitmap = ImageUtil.getImage(imagePicked.path);
		// A non-zero degree read from the file is passed with the bitmap to rotaingImageView, and
		// its result replaces the bitmap.
		if (degree != 0) {
			bitmap = ImageUtil.rotaingImageView(degree, bitmap);
		}

		if (target == 1) {
			imageView.setImageBitmap(bitmap);
			// The bitmap is kept as the tag because onSubmitClicked and submitAuth read the photo
			// from there.
			imageView.setTag(bitmap);
			submitButton.setText("提交");
			regetView.setVisibility(View.VISIBLE);
		}
	}

	void showTypeDialog(View trigger) {
		if (authTypes == null) {
			return;
		}
		// The chosen index goes to onTypeSelected, which uses it to index authTypes.
		new ChoiceDialog(this, "请选择类型", authTypes, (dialog, which) -> {
			onTypeSelected(dialog, which);
		}).showChoices();
	}

	void setupViews() {
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener((View view) -> {
			onBackClicked(view);
		});
		titleView.setText("用户认证");

		// An AuthInfo passed in through the intent skips the info request and goes straight to
		// loading types.
		if (authInfo == null) {
			loadAuthInfo();
		} else {
			onAuthInfoLoaded();
		}
	}

}
