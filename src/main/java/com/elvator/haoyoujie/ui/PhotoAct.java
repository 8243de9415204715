/*
 * Base activity that picks an image from the gallery or the camera and passes the resulting file
 * path to subclasses through output. showPhotoDialog starts either activity for a result.
 * onActivityResult then builds the path under img_path, copying gallery picks there, and calls
 * output. img_name is static and saved with the instance state, so the camera's file name survives
 * the activity being recreated while the camera runs.
 */
package com.elvator.haoyoujie.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.elvator.haoyoujied.util.FileAccess;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;

import java.io.File;

public abstract class PhotoAct extends BaseActivity {

	/**
	 * Static, so it is shared by every PhotoAct instance. It is set before the camera starts and
	 * read when the result returns.
	 */
	protected static String img_name;
	protected static String img_path = FileUtils.getUploadImage();
	protected static String img_url;
	protected CharSequence[] items = {"相册","拍照"};

	public static final int ALUBM_RESULT = 1;
	public static final int CAMERA_RESULT = 2;
	/**
	 * 显示照片选择框
	 */
	protected void showPhotoDialog() {
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						Log.e(item+"");
						// Index 1 is the camera and 0 the gallery, matching items. Higher indexes,
						// from subclasses that extend items, go to otherItemClick.
						if (item == 1) {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							File dir = new File(img_path);
							if (!dir.exists())
								dir.mkdirs();// 这个是创建文件夹
							// The camera writes directly to img_path/<millis>.jpg through
							// EXTRA_OUTPUT, so nothing is read from its result data.
							img_name = String.valueOf(System.currentTimeMillis())+".jpg";
							Uri uri = Uri.fromFile(new File(img_path,img_name));
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
									uri);
							startActivityForResult(getImageByCamera,CAMERA_RESULT);
						} else if(item==0) { 
							Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
							getImage.setType("image/*");
							startActivityForResult(getImage, ALUBM_RESULT);
						}else {
							// 其他操作，不在提取照片这里
							otherItemClick(item);

						}
					}
				}).create();
		dlg.show();
	}
	/**
	 * 扩展方法 ，有需要就实现
	 * @param item
	 */
	protected void otherItemClick(int item) {
		
	}
	public abstract void output(String url);

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("img_name", img_name);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the name only when the static value is gone, e.g. after the process was killed;
		// a value that is still set is kept.
		if (img_name == null) {
			img_name = savedInstanceState.getString("img_name");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ALUBM_RESULT:
				try {
					// Copies the picked image to a new timestamped file under img_path. The source
					// path is read from the DATA column of the content query.
					img_name = String.valueOf(System.currentTimeMillis())+".jpg";
					img_url = img_path + File.separator+  img_name;
					Uri originalUri = data.getData();
					if (originalUri != null) {
						ContentResolver cr = this.getContentResolver();
						Cursor cursor = cr.query(originalUri, null, null, null, null);
						cursor.moveToFirst();
						String newImgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						cursor.close();
						FileAccess.copy(newImgPath, img_url);
						output(img_url);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CAMERA_RESULT:
				// Rebuilds the path from the name chosen before the camera was launched.
				img_url = img_path + File.separator+  img_name;
				output(img_url);
			default:
				break;
			}
		}
	}
	
	
}
