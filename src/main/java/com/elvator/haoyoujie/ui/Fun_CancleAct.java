package com.elvator.haoyoujie.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujied.util.WeiboContext;

import org.json.JSONObject;

/**
 * Dissolves the user's own activity ("eid" extra) with a reason; on success the lists reload and
 * the detail screen that started it closes.
 */
public class Fun_CancleAct extends BaseActivity implements View.OnClickListener {

	View view_top;
	Button btn_left, btn_right;
	TextView text_center;
	EditText et_reason;
	String eid;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fun_cancle);
		view_top = findViewById(R.id.top_fun_cancle);
		btn_left = (Button) view_top.findViewById(R.id.btn_top_left);
		btn_right = (Button) view_top.findViewById(R.id.btn_top_right);
		text_center = (TextView) view_top.findViewById(R.id.ww_top_center);
		et_reason = (EditText) findViewById(R.id.et_reason);
		text_center.setText("解散活动");
		btn_right.setText("提交");
		eid = getIntent().getStringExtra("eid");
		pd = new ProgressDialog(this);
		pd.setMessage("请稍候…");
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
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
			String reason = et_reason.getText().toString().trim();
			if (TextUtils.isEmpty(reason)) {
				Toast.makeText(this, "请输入解散原因", 1000).show();
			} else {
				pd.show();
				new CancleTask().execute(reason);
			}
			break;
		default:
			break;
		}
	}

	class CancleTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String reason = params[0];
			return WeiboContext.getInstance().CancleFun(eid, reason);
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(Fun_CancleAct.this, R.string.retry_info, 1000).show();
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.getString("errcode").equals("0")) {
					Toast.makeText(Fun_CancleAct.this, "操作成功", 1000).show();
					// 101 tells Fun_Detail the activity is dissolved, so it closes too.
					Intent it = new Intent();
					it.setAction("android.zuji.haoyouji.FUN");
					sendBroadcast(it);
					setResult(101);
					finish();
				} else {
					Toast.makeText(Fun_CancleAct.this, "操作失败:" + obj.getString("msg"), 1000).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
