package com.elvator.haoyoujie.ui;

import android.content.Intent;

import com.elvator.haoyoujied.util.WeiboContext;

/**
 * Dissolves the user's own activity ("eid" extra) with a reason; on success the lists reload and
 * the detail screen that started it closes.
 */
public class Fun_CancleAct extends Fun_ReportAct {

	/**
	 * Fun_ReportAct.onCreate reads these fields, so they are set here, before it runs.
	 */
	public Fun_CancleAct() {
		layout = R.layout.fun_cancle;
		top = R.id.top_fun_cancle;
		title = "解散活动";
		emptyHint = "请输入解散原因";
	}

	@Override
	protected String send(String reason) {
		return WeiboContext.getInstance().CancleFun(eid, reason);
	}

	@Override
	protected void done() {
		// 101 tells Fun_Detail the activity is dissolved, so it closes too.
		Intent it = new Intent();
		// This broadcast makes the activity lists reload.
		it.setAction("android.zuji.haoyouji.FUN");
		sendBroadcast(it);
		setResult(101);
		finish();
	}
}
