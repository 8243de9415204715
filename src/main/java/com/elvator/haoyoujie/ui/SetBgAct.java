/*
 * Lets the user change their profile background in one of two ways: by picking one of eight
 * bundled images, or by taking or choosing a photo that is cropped and uploaded. A grid tap sends
 * the 1-based index to the server through PutTask. The camera and gallery buttons start activities
 * for a result, and onActivityResult sends both to the system crop screen (request 20003). The
 * cropped bitmap is written to one fixed file under the upload folder and sent by UploadTask. On a
 * "ret" of 0, both tasks update the shared UserData background fields, clearing the other one.
 * They then broadcast an update action and close the screen.
 */
package com.elvator.haoyoujie.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.R;
import com.elvator.haoyoujie.adapter.BgAlbumAdapter;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.WeiboContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBgAct extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	ImageButton ib_TakePhoto;
	ImageButton ib_LocalUpload;
	ImageButton ib_Album;
	ImageButton btn_back;
	/**
	 * Holds the eight drawable ids in grid order, so grid position p stands for background number
	 * p + 1 on the server.
	 */
	List<Integer> list;
	GridView gv;
	BgAlbumAdapter adapter;
	ProgressDialog dialog;
	/**
	 * The 1-based number of the last tapped preset. PutTask's onPostExecute reads this field
	 * rather than its own argument, so it must be set before the task is executed.
	 */
	int position=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_bg_set);
		list=new ArrayList<Integer>();
		list.add(R.drawable.my_ba_1);
		list.add(R.drawable.my_ba_2);
		list.add(R.drawable.my_ba_3);
		list.add(R.drawable.my_ba_4);
		list.add(R.drawable.my_ba_5);
		list.add(R.drawable.my_ba_6);
		list.add(R.drawable.my_ba_7);
		list.add(R.drawable.my_ba_8);
		
		this.ib_TakePhoto=(ImageButton)findViewById(R.id.ib_take_photo);
		this.ib_LocalUpload=(ImageButton)findViewById(R.id.ib_local_upload);
		this.ib_Album=(ImageButton)findViewById(R.id.ib_album);
		gv=(GridView)findViewById(R.id.gv);
		btn_back=(ImageButton)findViewById(R.id.btnSB);
		btn_back.setOnClickListener(this);
		adapter=new BgAlbumAdapter(list, this,gv);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		
		this.ib_TakePhoto.setOnClickListener(this);
		this.ib_LocalUpload.setOnClickListener(this);
		this.ib_Album.setOnClickListener(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		case R.id.btnSB:
			finish();
			break;
		case R.id.ib_take_photo:
			// The camera writes the full-size photo straight to the upload folder under name,
			// given through EXTRA_OUTPUT. mkdirs creates the folder first so the camera has
			// somewhere to write, and the reply comes back as request 20001.
			Intent getImageByCamera = new Intent( "android.media.action.IMAGE_CAPTURE" );
	        String img = FileUtils.getUploadImage();
	        File f = new File( img );
	        if ( !f.exists() ) {
	            f.mkdirs();
	        }
	        Uri uri = Uri.fromFile(new File(f, name));
	        getImageByCamera.putExtra( MediaStore.EXTRA_OUTPUT, uri );
	        startActivityForResult( getImageByCamera, 20001 );
			break;
		case R.id.ib_local_upload:
			// Any image picker may answer. The chosen image's Uri arrives in data.getData() under
			// request 20002.
			Intent getImage = new Intent( Intent.ACTION_GET_CONTENT );
	        getImage.setType( "image/*" );
	        startActivityForResult( getImage, 20002 );
			break;
		case R.id.ib_album:
			// Hands off to PhotoAlbum with from=1, position 0 and the current user's uid. No
			// result is awaited here.
			Intent it=new Intent(this,PhotoAlbum.class);
			it.putExtra("from", 1);
			it.putExtra("position", 0);
			it.putExtra("uid", UserData.getInstance().uid);
			startActivity(it);
			break;
		}
	}
	
	/**
	 * One file name is shared by every step: the camera output, the crop input for 20001, the
	 * saved crop and the uploaded file. Each step overwrites the one before.
	 */
	String name="bg.jpg";
	@Override
	protected void onActivityResult( int requestCode, int resultCode, final Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // -1 is Activity.RESULT_OK, so cancelled captures, picks and crops are ignored. For 20001
        // the photo went to a file, so its path is rebuilt from name instead of being read from
        // data.
        if ( -1 == resultCode ) {
            switch ( requestCode ) {
                case 20001:
                    File temp = new File( FileUtils.getUploadImage() + File.separator + name );
                    startPhotoZoom( Uri.fromFile( temp ) );
                    break;
                case 20002:
                    startPhotoZoom( data.getData() );
                    break;
                case 20003:
                    setPicToView( data );
                    break;
                }
        }
	}
	/**
	 * Reads the bitmap under "data", which is present because the crop was asked for with
	 * return-data. It saves that bitmap at quality 100 over the shared file and then starts the
	 * upload. If there are no extras, nothing is saved or sent.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			FileUtils
					.saveBitmap2file(photo, FileUtils.getUploadImage() + File.separator + name, 100);
			UploadTask ut=new UploadTask();
			ut.execute();						
			dialog=new ProgressDialog(this);
			dialog.setMessage("正在保存...");
		}
	}
	/**
	 * Asks the crop screen for a 3:2 selection scaled to 320 x 210 pixels, returned inside the
	 * reply intent rather than as a file. The reply is request 20003, which onActivityResult
	 * routes to setPicToView.
	 */
	public void startPhotoZoom( Uri uri ) {
        Intent intent = new Intent( "com.android.camera.action.CROP" );
        intent.setDataAndType( uri, "image/*" );
        // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra( "crop", "true" );
        // aspectX aspectY 是宽高的比例
        intent.putExtra( "aspectX", 3 );
        intent.putExtra( "aspectY", 2 );

        // outputX outputY 是裁剪图片宽高
        intent.putExtra( "outputX", 320 );
        intent.putExtra( "outputY", 210 );
        intent.putExtra( "return-data", true );
        startActivityForResult( intent, 20003 );
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,
			long id) {
		PutTask pt=new PutTask();
		// A tap on the first cell (pos 0) sends background number 1.
		position=pos+1;
		pt.execute(position);
		
	}
	
	/**
	 * Uploads the cropped file with the session token through set_bg on a background thread, then
	 * handles the JSON reply on the UI thread. Success stores data.pic as the background and
	 * clears bgitem, so only the custom picture counts. Non-JSON or a missing key falls into the
	 * JSONException branch and shows the failure toast.
	 */
	class UploadTask extends AsyncTask<Void, Void, String> {


@Override
protected String doInBackground(Void... params) {
		String res=WeiboContext.getInstance().set_bg(UserData.getInstance().token, 
				FileUtils.getUploadImage() + File.separator + name);
		return res;
		}
  
  @Override
  protected void onPostExecute(String result) {
	  dialog.dismiss();
	  if (!TextUtils.isEmpty(result)) {
		try {
			JSONObject obj=new JSONObject(result);
			if(obj.getInt("ret")==0){
				Toast.makeText(SetBgAct.this, "设置成功", Toast.LENGTH_SHORT).show();
				UserData.getInstance().bgitem="";
				UserData.getInstance().background=obj.getJSONObject("data").getString("pic");
				// Broadcast so any receiver registered for this action can reload the background.
				Intent it=new Intent("com.elvator.haoyoujie.ui.UserDetail.UpdateBG");
				SetBgAct.this.sendBroadcast(it);
				finish();
			}else{
				Toast.makeText(SetBgAct.this, "设置失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Log.e(e.getMessage());
			Toast.makeText(SetBgAct.this, "设置失败", Toast.LENGTH_SHORT).show();
		}
	}else{
		Toast.makeText(SetBgAct.this, "设置失败", Toast.LENGTH_SHORT).show();
	}
  }
  
}
	
	/**
	 * Mirrors UploadTask for a bundled image: it sends the preset number, and on success clears
	 * background and stores the number as the string bgitem.
	 */
	class PutTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String res=WeiboContext.getInstance().update_user_bg(UserData.getInstance().token, params[0]);
			return res;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject obj=new JSONObject(result);
					if(obj.getInt("ret")==0){
						Toast.makeText(SetBgAct.this, "设置成功", Toast.LENGTH_SHORT).show();
						UserData.getInstance().background="";
						UserData.getInstance().bgitem=String.valueOf(position);
						Intent it=new Intent("com.elvator.haoyoujie.ui.UserDetail.UpdateBG");
						SetBgAct.this.sendBroadcast(it);
						finish();
						
					}else{
						Toast.makeText(SetBgAct.this, "设置失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Log.e(e.getMessage());
					Toast.makeText(SetBgAct.this, "设置失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(SetBgAct.this, "设置失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
