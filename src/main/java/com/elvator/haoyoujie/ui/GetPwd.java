/*
 * Asks the server to send password-recovery mail to an address the user types in. Pressing the
 * right top button checks the address, shows the shared progress dialog and starts GetPwdTask. The
 * task calls getPwd off the main thread, then hides the dialog and maps the server's ret code to a
 * toast.
 */
package com.elvator.haoyoujie.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujied.util.StringUtil;
import com.elvator.haoyoujied.util.WeiboContext;

import org.json.JSONObject;

/**
 * 找回密码
 */
public class GetPwd extends BaseActivity implements View.OnClickListener {

	private View view;
	private TextView text_top;
	private Button top_left, top_right;
	private EditText text_email;
	private String str_email;

	public static final int GET_PWD = 1;
	public ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.getpwd);
		view = findViewById(R.id.getpwd_top);
		text_top = (TextView) view.findViewById(R.id.ww_top_center);
		top_left = (Button) view.findViewById(R.id.btn_top_left);
		top_right = (Button) view.findViewById(R.id.btn_top_right);
		text_email = (EditText) findViewById(R.id.text_pwd_email);

		text_top.setText(R.string.get_pwd);
		top_left.setBackgroundResource(R.drawable.btn_top_login_left_bg);
		top_left.setText(R.string.back);
		top_right.setBackgroundResource(R.drawable.btn_top_login_right_bg);
		top_right.setText(R.string.get_pwd);

		top_left.setOnClickListener(this);
		top_right.setOnClickListener(this);
		text_email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// Created once and reused: each request calls show(), and the task's onPostExecute calls
		// hide().
		pd = new ProgressDialog(GetPwd.this);
		pd.setMessage("请稍候…");

		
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;

		case R.id.btn_top_right:
			str_email = text_email.getText().toString();
			// The ".con" check runs before isEmail, so an address ending that way always gets the
			// typo hint instead of the format message, whatever isEmail would say.
			if (str_email.endsWith(".con")) {
				Toast.makeText(GetPwd.this, "您要输入的是.com吧?", 1000).show();
			} else {
				if (StringUtil.isEmail(str_email)) {
					pd.show();
					// The trimmed-free raw text is sent as typed; only the checks above gate it.
					new GetPwdTask().execute(str_email);
				} else {
					Toast.makeText(GetPwd.this, "请检查邮箱格式", 1000).show();
				}

			}
			break;

		default:
			break;
		}
	}

	class GetPwdTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String res = WeiboContext.getInstance().getPwd(params[0]);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty response counts as a network failure and only prompts a retry.
			if (!TextUtils.isEmpty(result)) {
				try {
					// Hidden before parsing, so the dialog also closes when the JSON is malformed
					// and the catch below swallows the error.
					pd.hide();
					JSONObject obj = new JSONObject(result);
					// ret is compared as a string. For example, "-195" selects errcode_195, and
					// any unlisted value such as "-7" is appended after the errcode_noknow text.
					String ret = obj.getString("ret");
					if (ret.equals("0")) {
						Toast.makeText(GetPwd.this, R.string.email_send_ok,
								1000).show();
					} else if (ret.equals("-195")) {
						Toast.makeText(GetPwd.this, R.string.errcode_195, 1000)
								.show();
					} else if (ret.equals("-160")) {
						Toast.makeText(GetPwd.this, R.string.errcode_160, 1000)
								.show();
					} else {
						Toast.makeText(
								GetPwd.this,
								GetPwd.this.getString(R.string.errcode_noknow) + ret,
								1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				pd.hide();
				Toast.makeText(GetPwd.this, R.string.retry_info, 1000).show();
			}

		}

	}

}
