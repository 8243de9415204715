/*
 * Lets the logged-in user change their password. Submitting checks the three input fields, then
 * sends the old and new password with the UserData token to the server on a background task. A
 * successful reply's password is written into UserData and saved locally with the uid. The
 * server's message decides which toast is shown. The progress dialog is shown while the request
 * runs and dismissed when it ends.
 */
package com.elvator.haoyoujie.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.db.SaveLoginParam;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Updatapwd extends BaseActivity implements View.OnClickListener {
	public static final int UPDATA_PWD = 1;
	private EditText text_new_pwd;
	private EditText text_again_pwd;
	private EditText text_now_pwd;
	private Button btn_submit;
	private Button top_left;
	private Button top_right;
	private TextView top_center;
	private View view_top;
	/**
	 * Shown in the task's onPreExecute and dismissed in onPostExecute, so one dialog instance
	 * serves every request.
	 */
	public ProgressDialog pd;
	/**
	 * Sent to the server as the isnopwd flag; onCreate sets it to "0", and while it is "0" the
	 * current-password field must be filled before submit.
	 */
	public String isnopwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.updatepwd);
		view_top = findViewById(R.id.updatepwd_top);
		top_center = (TextView) view_top.findViewById(R.id.ww_top_center);
		top_left = (Button) view_top.findViewById(R.id.btn_top_left);
		top_right = (Button) view_top.findViewById(R.id.btn_top_right);
		top_right.setVisibility(View.GONE);
		isnopwd = "0";

		top_center.setText("密码设置");
		top_left.setOnClickListener(this);

		text_new_pwd = (EditText) findViewById(R.id.editText_new_pwd);
		text_again_pwd = (EditText) findViewById(R.id.editText_again_pwd);
		text_now_pwd = (EditText) findViewById(R.id.editText_now_pwd);
		btn_submit = (Button) findViewById(R.id.btn_sumbit_upwd);
		pd = new ProgressDialog(this);
		pd.setMessage("请稍候…");
		btn_submit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sumbit_upwd:
			String now_pwd = text_now_pwd.getText().toString();
			String new_pwd = text_new_pwd.getText().toString();
			String again_pwd = text_again_pwd.getText().toString();
			// Checks run in order and only the first failing one shows a toast; e.g. a new
			// password "abc12" typed twice passes the first three checks and fails the length rule
			// (5 < 6).
			if (isnopwd.equals("0") && now_pwd.equals("")) {
				Toast.makeText(this, "请输入原密码", 2000).show();
			} else if (new_pwd.equals("")) {
				Toast.makeText(this, "请输入新密码", 2000).show();
			} else if (!new_pwd.equals(again_pwd)) {
				Toast.makeText(this, "新密码两次输入不一致", 2000).show();
			} else if (new_pwd.length() < 6 || new_pwd.length() > 15) {
				Toast.makeText(this, "密码长度为6到15位", 2000).show();
			} else {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("oldpwd", now_pwd);
				map.put("newpwd", new_pwd);
				map.put("isnopwd", isnopwd);
				// These map keys are the ones doInBackground reads back.
				new UpdatePwdTask().execute(map);
			}

			break;

		case R.id.btn_top_left:
			finish();

			break;
		default:
			break;
		}
	}

	private class UpdatePwdTask extends
			AsyncTask<HashMap<String, String>, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.show();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String res = null;
			// Stays null when there is no response, or when parsing throws before "msg" is read;
			// onPostExecute treats null as a communication error.
			String msg = null;

			String oldpwd = params[0].get("oldpwd");
			String newpwd = params[0].get("newpwd");
			String isno_pwd = params[0].get("isnopwd");

			res = WeiboContext.getInstance().update_password(
					UserData.getInstance().token, oldpwd, newpwd, isno_pwd);
			if (res != null) {
				try {
					// 更新UserData中的loginImPwd
					JSONObject resobj = new JSONObject(res);
					Integer ret = resobj.getInt("ret");
					msg = resobj.getString("msg");
					Log.e(ret + ":" + msg);
					// Only ret 0 replaces loginImPwd with the server's data.password. The save
					// below runs whatever ret is, so on failure the existing loginImPwd is written
					// back.
					if (ret == 0) {
						JSONObject json = resobj.getJSONObject("data");
						UserData.getInstance().loginImPwd = json
								.getString("password");
					}
					// 更新本地bd中的密码
					SaveLoginParam.saveUid(Updatapwd.this,
							UserData.getInstance().uid,
							UserData.getInstance().loginImPwd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return msg;

		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the UI thread, so the dialog and toasts can be touched here.
			pd.dismiss();
			if (result == null) {
				Toast.makeText(Updatapwd.this, "与服务器的交互出现问题", 1000).show();
			} else {
				// "ok" is the only message treated as success; any other server message is shown
				// to the user as it is.
				if (result.equals("ok")) {
					Toast.makeText(Updatapwd.this, "修改密码成功", 2000)
							.show();
				} else {
					Toast.makeText(Updatapwd.this, result, 2000)
							.show();
				}

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so analytics sees when this screen starts and stops.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
