/*
 * Sends a written reason about one activity, named by the "eid" extra, to the server. The layout,
 * title bar id, title and blank-input hint are fields a subclass constructor can replace before
 * onCreate reads them, and send and done are the two steps it overrides. Submit rejects a blank
 * trimmed reason, otherwise shows the wait dialog and runs ReportTask: send runs off the main
 * thread, then on the main thread the dialog closes and the JSON reply is read. An errcode of "0"
 * leads to done, any other shows the server's msg.
 */
package com.elvator.haoyoujie.ui;

import android.app.ProgressDialog;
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
 * Reports another user's activity ("eid" extra) with a reason. Fun_CancleAct dissolves the user's
 * own activity the same way.
 */
public class Fun_ReportAct extends BaseActivity implements View.OnClickListener {

	View view_top;
	Button btn_left, btn_right;
	TextView text_center;
	EditText et_reason;
	String eid;
	ProgressDialog pd;
	/**
	 * Read only in onCreate, so overriding values must be set in a constructor, which runs before
	 * it.
	 */
	int layout = R.layout.fun_report, top = R.id.top_fun_report;
	String title = "举报活动", emptyHint = "请输入举报原因";

	/** Sends the reason to the server. */
	protected String send(String reason) {
		// Called from doInBackground, so overrides run off the main thread and must not touch
		// views.
		return WeiboContext.getInstance().ReportFun(eid, reason);
	}

	/** The server took it. */
	protected void done() {
		// Runs on the main thread, only after the server returned errcode "0".
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		view_top = findViewById(top);
		btn_left = (Button) view_top.findViewById(R.id.btn_top_left);
		btn_right = (Button) view_top.findViewById(R.id.btn_top_right);
		text_center = (TextView) view_top.findViewById(R.id.ww_top_center);
		et_reason = (EditText) findViewById(R.id.et_reason);
		text_center.setText(title);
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
			// Trimming makes a reason of only spaces count as blank.
			String reason = et_reason.getText().toString().trim();
			if (TextUtils.isEmpty(reason)) {
				Toast.makeText(this, emptyHint, 1000).show();
			} else {
				pd.show();
				new ReportTask().execute(reason);
			}
			break;
		default:
			break;
		}
	}

	class ReportTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return send(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// A null or empty reply shows the retry hint and never reaches done.
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(Fun_ReportAct.this, R.string.retry_info, 1000).show();
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.getString("errcode").equals("0")) {
					Toast.makeText(Fun_ReportAct.this, "操作成功", 1000).show();
					done();
				} else {
					Toast.makeText(Fun_ReportAct.this, "操作失败:" + obj.getString("msg"), 1000).show();
				}
			} catch (Exception e) {
				// A reply that is not JSON or lacks errcode or msg ends here; the dialog is
				// already closed and no hint is shown.
				e.printStackTrace();
			}
		}
	}
}
