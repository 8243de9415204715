/*
 * Shows the installed version name and, on request, checks a server for a newer build. The check
 * button starts GetDataTask, which fetches a JSON answer through WeiboContext. checkVersion
 * compares the server's "v" with the installed versionCode and shows either an update dialog or a
 * toast. Choosing to upgrade opens the progress dialog pd and starts DownloadTask with apk_url.
 * DownloadTask saves the APK to external storage and keeps it only if isSignedLikeThisApp matches
 * the package name and signatures; installApk then hands the file to the package installer.
 */
package com.elvator.haoyoujie.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.ToolUtils;
import com.elvator.haoyoujied.util.WeiboContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class About extends BaseActivity implements View.OnClickListener{
	private View view_top;
	private TextView top_center;
	private Button top_left,top_right;
	
	private TextView tv_version;
	private Button btn_check;
	private String apk_url;
	private Integer verName_fwq;
	ProgressDialog pd =null;
	private String des;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		view_top=(View) findViewById(R.id.about_top);
		top_center=(TextView) view_top.findViewById(R.id.ww_top_center);
		top_left=(Button) view_top.findViewById(R.id.btn_top_left);
		top_right=(Button) view_top.findViewById(R.id.btn_top_right);
		tv_version=(TextView) findViewById(R.id.tv_ver);
		btn_check=(Button) findViewById(R.id.btn_check);
		top_right.setVisibility(View.GONE);
		top_center.setText("关于");
		
		top_left.setOnClickListener(this);
		btn_check.setOnClickListener(this);
		
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String versionName = info.versionName;
			tv_version.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(e.getMessage());
		}
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_check:
			GetDataTask task = new GetDataTask();
			task.execute();
			// The button stays disabled until GetDataTask's onPostExecute enables it again, so
			// repeated taps do not start parallel checks.
			btn_check.setEnabled(false);
			break;
		default:
			break;
		}
	}
	
	// 获取当前版本信息，好跟服务器的版本信息比较
		public static int getVersionName(Context con)
				throws PackageManager.NameNotFoundException {
			PackageManager packageManager = con.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(con.getPackageName(),
					0);
			// Returns the integer versionCode, which checkVersion compares with the server's "v"
			// value.
			return packInfo.versionCode;
		}
	
	private void checkVersion(String res) {
		try {
			JSONObject obj = new JSONObject(res);
			int ret = obj.getInt("ret");
			// Any ret other than 0 shows the failure toast.
			if (ret == 0) {
				JSONObject data = obj.getJSONObject("data");
				// The server sends a relative path, which is appended to a fixed host.
				apk_url = "http://www.updates.example" + data.getString("url");
				des = data.optString("des");
				verName_fwq = Integer.valueOf(data.getString("v"));
				Integer verName_now = getVersionName(About.this);
				System.out.println(verName_fwq+":"+verName_now);
				// For example, server "v" of "12" with an installed versionCode of 10 gives 10 <
				// 12 and shows the dialog; an equal or higher installed code shows the up-to-date
				// toast.
				if (verName_now < verName_fwq) {// 若服务器的版本号比当前版本高，则给出升级提示
					showSystemDialog(des);
				} else {
					Toast.makeText(About.this, "您当前安装的已是最新版本",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(About.this, "检测失败", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			Log.e(e.getMessage());
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(e.getMessage());
		}

	}
	
	
	private void showSystemDialog(String des) {
		Log.e("showSystemDialog: "+des);
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("发现有新版本,请及时更新");
		// A null or empty description leaves the dialog with only its title and buttons; otherwise
		// the text is rendered as HTML.
		if (des != null && !des.equals("")) {
			builer.setMessage(Html.fromHtml(des));
		}
		builer.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				pd = new ProgressDialog(About.this);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setMessage("正在下载更新");
				// The progress dialog cannot be cancelled, so it stays until DownloadTask's
				// onPostExecute dismisses it.
				pd.setCancelable(false);
				pd.setMax(100);
				pd.show();
				
				DownloadTask task = new DownloadTask();
				task.execute(apk_url);
			}
		});
		builer.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog d = builer.setCancelable(false).create();
		d.show();
		WindowManager.LayoutParams lp = d.getWindow().getAttributes();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// In portrait the dialog takes the full display width, and in landscape half of it; for
		// example, a landscape width of 1280 gives 640.
		if (display.getHeight() > display.getWidth()) {
			lp.width = (int) (display.getWidth() * 1.0);
		} else {
			lp.width = (int) (display.getWidth() * 0.5);
		}
		d.getWindow().setAttributes(lp);
	}
	
	class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = WeiboContext.getInstance().getVer();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			btn_check.setEnabled(true);
			if (!TextUtils.isEmpty(result)) {
				checkVersion(result);
			} else {
				Toast.makeText(About.this, "检测失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	class DownloadTask extends AsyncTask<String, Integer, File> {

		int lastProgress = 0;
		@Override
		protected File doInBackground(String... params) {
			String path = params[0];
			try {
				// Without an SD card the download is skipped and null is returned, which leads to
				// the failure toast.
				if(ToolUtils.isHasSDcare()){
					URL url = new URL(path);
					System.out.println("下载地址："+path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					Log.e("文件长度"+conn.getContentLength());
					// getContentLength is -1 when the server sends no length, which is why
					// progress is published only for a positive size.
					int totalSize = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File file = new File(Environment.getExternalStorageDirectory(),"hyj_updata.apk");
					// Any earlier download at the same path is deleted before writing.
					if(file.exists())
						file.delete();
					
					
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len;
					int total = 0;
					while((len =bis.read(buffer))!=-1){
						fos.write(buffer, 0, len);
						total+= len;
						// 长度未知时不更新进度
						if(totalSize > 0)
							publishProgress(total*100/totalSize);
					}
					fos.close();
					bis.close();
					is.close();
					// The file is kept only if its package name and signatures match this app;
					// otherwise it is deleted and null is returned.
					if (!isSignedLikeThisApp(file)) {
						Log.e("更新包签名不一致");
						file.delete();
						return null;
					}
					return file;
				}
					
			} catch (Exception e) {
				Log.e(e.getMessage());
			}
			return null;
		}

		protected void onPostExecute(File result) {
			// pd is created in the dialog's positive-button handler before this task starts, so it
			// is set here.
			pd.dismiss();
			Uri uri = result != null ? Uri.fromFile(result) : null;
			if (uri != null) {
				installApk(uri);
			} else {
				Toast.makeText(About.this, "下载更新出现问题", 3000).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values){
			int newProg = values[0];
			// A new value is shown only when it is at least 5 points above the last one shown; for
			// example, updates of 3, 6, 9 and 11 display 6 and then 11.
			if(newProg - lastProgress>=5){
				pd.setProgress(newProg);
				lastProgress = newProg;
			}
		}

	}
	
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Returns false when the archive cannot be read, has no signatures, or declares a
		// different package name.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same number of signatures in the same order, each equal
			// to its counterpart.
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	protected void installApk(Uri uri) {  
        Intent intent = new Intent();  
        //执行动作  
        intent.setAction(Intent.ACTION_VIEW);  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //执行的数据类型  
        intent.setDataAndType(uri,"application/vnd.android.package-archive");  
        startActivity(intent);  
    }  


}
