/*
 * Edits one text for AddOrUpdateFunAct, either the activity title or its content, and returns it
 * with RESULT_OK. The "from" extra picks the mode: 1 gives title mode with the bottom bar hidden,
 * any other value gives content mode. In content mode the user can pick a gallery picture or take
 * one with the camera; either way the file ends up in the upload directory under a timestamp name,
 * its path is kept in img_url and output shows a small preview. The soft keyboard is hidden
 * whenever the face panel or a preview is shown.
 */
package com.elvator.haoyoujie.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.widget.FaceLayout;
import com.elvator.haoyoujied.util.FileAccess;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.ToolUtils;

import java.io.File;

public class AddorUpdateFunEditAct extends BaseActivity implements View.OnClickListener {
	
	TextView text_center;
	Button btn_left, btn_right;
	View view_top;
	EditText et_edit;
	int width ;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
	 */
	public static final int ALUBM_RESULT = 1;//相册
	public static final int CAMERA_RESULT = 2;//摄像机
	/**
	 * Directory for pictures, set when the object is built; img_name is the file name of the
	 * latest shot or album copy, and img_url its full path once a picture is ready.
	 */
	protected String img_path;
	protected String img_name;
	protected String img_url;
	ImageView iv_photo;
	
	FaceLayout face_area;
	FrameLayout bottom_bar;
	ImageButton ib_gallery,ib_photo,ib_face;
	InputMethodManager imm ;
	/**
	 * True in content mode and false in title mode, set from the "from" extra in onCreate.
	 */
	boolean from = false;
	
	public AddorUpdateFunEditAct() {
		img_path = FileUtils.getUploadImage();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Preview size in pixels, 50dp converted for the screen density; output uses it for both
		// sides.
		width = ToolUtils.dip2px(this, 50);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only "from" 1 means title mode; a missing extra defaults to 0 and so opens content mode.
		from = getIntent().getIntExtra("from", 0)==1?false:true;
		setContentView(R.layout.publish_weibo);

		setView();

		setContent();
		
		setListener();
	}

	@Override
	protected void setView() {
		view_top = findViewById(R.id.edit_top);
		btn_left = (Button)view_top.findViewById(R.id.btn_top_left);
		btn_right = (Button)view_top.findViewById(R.id.btn_top_right);
		text_center = (TextView)view_top.findViewById(R.id.ww_top_center);
		et_edit = (EditText)findViewById(R.id.content);
		iv_photo = (ImageView)findViewById(R.id.iv_photo);
		
		bottom_bar = (FrameLayout)findViewById(R.id.input_bottom_bar);
		
		ib_gallery = (ImageButton)findViewById(R.id.ib_loc);
		ib_photo = (ImageButton)findViewById(R.id.ib_photo);
		ib_face = (ImageButton)findViewById(R.id.ib_face);
		
		face_area = (FaceLayout)findViewById(R.id.face_area);
		// The face panel writes chosen faces into this EditText.
		face_area.setEt_content(et_edit);
	}

	@Override
	protected void setContent() {
		
		ib_gallery.setBackgroundResource(R.drawable.btn_galley_bg);
		
		if(from){
//			从活动内容来
			text_center.setText("活动内容");
			et_edit.setHint("活动内容");
			String mess = getIntent().getStringExtra("mess");
			et_edit.setText(mess);
		}else{
			text_center.setText("活动标题");
			et_edit.setHint("活动标题");
			// Title mode hides the bottom bar, so no picture or face can be added to a title.
			bottom_bar.setVisibility(View.GONE);
			String title = getIntent().getStringExtra("title");
			et_edit.setText(title);
		}
	}

	@Override
	protected void setListener() {
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		ib_gallery.setOnClickListener(this);
		ib_face.setOnClickListener(this);
		ib_photo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_loc:
			//相册
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
            getImage.setType("image/*");
            startActivityForResult(getImage, ALUBM_RESULT);
			break;
		case R.id.ib_photo:
			//相机
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
	        
			// The camera writes the full picture straight to the output Uri, so the directory must
			// exist first and img_name is kept until the result arrives.
			File dir = new File(img_path);
			if(!dir.exists()){
				dir.mkdirs();
			}
			
			img_name = String.valueOf(System.currentTimeMillis()) + ".jpg";
			Uri uri = Uri.fromFile(new File(img_path,img_name));
			getImageByCamera.putExtra("output", uri);
			startActivityForResult(getImageByCamera, CAMERA_RESULT);
			break;
		case R.id.ib_face:
			// Toggles the face panel; before showing it the soft keyboard is hidden so the two do
			// not overlap.
			int isVisible = face_area.getVisibility();
			if (isVisible == View.VISIBLE) {
				face_area.setVisibility(View.GONE);
			} else {
				if (imm.isActive()) {//隐藏输入法
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

				face_area.setVisibility(View.VISIBLE);
			}
			
			break;
		case R.id.btn_top_left:
			this.finish();
			break;
		
		case R.id.btn_top_right:
			String editCon = et_edit.getText().toString();
			// Empty text is refused with a mode-specific toast and the screen stays open.
			if (!TextUtils.isEmpty(editCon)) {
				Intent it = new Intent();
				if (from) {
					// 内容
					it.putExtra("mess", editCon);
					// The picture path is returned only in content mode and only if one was
					// chosen; AddOrUpdateFunAct stores it as pic.
					if (!TextUtils.isEmpty(img_url)) {
						it.putExtra("funPic", img_url);
					}
				} else {
					// 标题
					it.putExtra("title", editCon);
				}
				setResult(RESULT_OK, it);
				this.finish();
			} else{
				if (from) {
					Toast.makeText(this, "请输入内容", 1000).show();
				} else {
					Toast.makeText(this, "请输入活动标题", 1000).show();
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case ALUBM_RESULT:
				try {
					// The album image is copied into the upload directory under a new timestamp
					// name. img_url is only set after the copy succeeds.
					img_name = String.valueOf(System.currentTimeMillis()) + ".jpg";
					String newUrl = img_path + File.separator + img_name;
					Uri originalUri = data.getData();
		        	if(originalUri!=null){
						Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
						cursor.moveToFirst();
						// The file path is read from the DATA column of the provider's first row.
						String newImgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						cursor.close();
						FileAccess.copy(newImgPath, newUrl);
						img_url = newUrl;
						
						output(img_url);
		        	}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "图片路径无效", Toast.LENGTH_SHORT).show();
				}
				break;
			case CAMERA_RESULT:
				// The camera result carries no path, so the path is rebuilt from the name chosen
				// when the camera was launched.
				img_url = img_path + File.separator + img_name;
				output(img_url);
				break;
			}
		}
	}
	
	/**
	 * Shows a preview of the picture at url: hides the keyboard and face panel, then decodes a
	 * bitmap sampled to fit width by width; an empty url only shows an error toast.
	 */
	public void output(String url){
		
		Bitmap bitmap = null;
		if (imm.isActive()) {// 隐藏输入法
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		face_area.setVisibility(View.GONE);
		
		if(!TextUtils.isEmpty(url)){
			bitmap = FileUtils.decodeSampledBitmapFromResource(url, width, width);
			iv_photo.setImageBitmap(bitmap);
			iv_photo.setVisibility(View.VISIBLE);
		}
		else{
			Toast.makeText(this, "图片路径无效", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
