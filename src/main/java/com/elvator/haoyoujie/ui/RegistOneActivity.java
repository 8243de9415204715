/*
 * First registration step: it collects nickname, email and password, checks them locally, then
 * asks the server whether the email is taken. If it is free, the three values go to
 * RegistTwoActivity for result, and a RESULT_OK from there closes this screen too. A checkbox
 * switches the password between masked and plain text.
 */
package com.elvator.haoyoujie.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.StringUtil;
import com.elvator.haoyoujied.util.WeiboContext;

import org.json.JSONObject;

// 注册页
public class RegistOneActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	View view_top; // 顶部 头
	TextView text_center; // 头中间

	Button btn_left; // 左边的返回按钮

	Button btn_right; // 注册按钮 下一步

	EditText edit_nick;// 用户输入的 昵称 邮箱 密码
	EditText edit_email;
	EditText edit_pwd;
	String nick, email, pwd;

	CheckBox rb_pwd;

	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register1);
		// 顶部
		view_top = findViewById(R.id.reg_top);
		// 居中
		text_center = (TextView) view_top.findViewById(R.id.ww_top_center);
		// 左上角按钮
		btn_left = (Button) view_top.findViewById(R.id.btn_top_left);
		// 下一步按钮
		btn_right = (Button) view_top.findViewById(R.id.btn_top_right);

		edit_nick = (EditText) findViewById(R.id.text_register_nick);
		edit_email = (EditText) findViewById(R.id.text_register_email);
		edit_pwd = (EditText) findViewById(R.id.text_register_pwd);

		rb_pwd = (CheckBox) findViewById(R.id.rb_pwd);
		pd = new ProgressDialog(this);
		pd.setMessage("请稍候…");
		// 设置显示的东东
		text_center.setText(R.string.regist);
		// 左上角按钮
		btn_left.setBackgroundResource(R.drawable.btn_top_login_left_bg);
		btn_left.setText(R.string.back);
		// 下一步按钮
		btn_right.setBackgroundResource(R.drawable.btn_top_login_right_bg);
		btn_right.setText(R.string.next);
		// 左右点击事件
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		// 密码控件
		rb_pwd.setOnCheckedChangeListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_top_right:
			// Kept in fields because CheckEmailTask reads them later to pass them on.
			nick = edit_nick.getText().toString();
			email = edit_email.getText().toString();
			pwd = edit_pwd.getText().toString();

			// The first failing check shows its toast and break stops the click. This check runs
			// before the format check so a ".con" typo gets its own hint.
			if(email.endsWith(".con")){
				Toast.makeText(this, "您要输入的是.com吧?", 1000).show();
				break;

			}
			if (!StringUtil.isEmail(email)) {
				Toast.makeText(this, "请填写正确的邮箱格式", 1000).show();
				break;
			}
			if (nick.equals("")) {
				Toast.makeText(this, "昵称不能为空", 1000).show();
				break;
			}
			if (!StringUtil.isNick(nick)) {
				Toast.makeText(this, "昵称只能包含中英文,数字,下划线", 1000).show();
				break;
			}
			// Bounds are inclusive character counts: "ab" passes and "a" fails.
			if (nick.length() < 2 || nick.length() > 10) {
				Toast.makeText(this, "昵称长度为2到10位", 1000).show();
				break;
			}
			// Inclusive as well, so 6 and 15 characters pass and 5 or 16 fail.
			if (pwd.length() < 6 || pwd.length() > 15) {
				Toast.makeText(this, "密码长度为6到15位", 1000).show();
				break;
			}

			// Dismissed in CheckEmailTask.onPostExecute.
			pd.show();
			new CheckEmailTask().execute(new String[] { email });
			
			
			
			break;
		}

	}

	// 显示密码 明文和暗文的变化
	/**
	 * 显示密码
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows the password as plain text, and unchecked masks it again.
		if (isChecked) {
			edit_pwd.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			edit_pwd.setTransformationMethod(PasswordTransformationMethod
					.getInstance());

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(resultCode+"-------------------");
		// Any RESULT_OK closes this screen, whatever the request code, so going back after the
		// second step skips it.
		if (resultCode == Activity.RESULT_OK) {
			RegistOneActivity.this.finish();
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

	class CheckEmailTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String res = WeiboContext.getInstance().Check_Email(params[0]);

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first, so the dialog closes on every outcome.
			pd.dismiss();
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(RegistOneActivity.this, R.string.retry_info,
						1000).show();
			} else {
				try {
					JSONObject jobj = new JSONObject(result);
					boolean isHas;
					// A "ret" other than "0" ends with no message, and only the dialog closes.
					if (jobj.getString("ret").equals("0")) {
						isHas = jobj.getJSONObject("data").getBoolean("ishas");
						if (isHas) { // 已经存在
							Toast.makeText(RegistOneActivity.this,
									R.string.emailIsExist, 1000).show();
						} else { // 不存在
							Intent it = new Intent(RegistOneActivity.this,
									RegistTwoActivity.class);
							Bundle b = new Bundle();
							b.putString("nickname", nick);
							b.putString("password", pwd);
							b.putString("email", email);
							it.putExtras(b);
							// Opened for result so that onActivityResult can close this screen
							// once registration finishes.
							RegistOneActivity.this.startActivityForResult(it,
									100);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}
}
