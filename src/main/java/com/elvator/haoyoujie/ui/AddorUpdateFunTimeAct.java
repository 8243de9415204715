/*
 * Lets the user set an activity's start and end times and returns both to the caller. onCreate
 * splits the "time" extra at its "~" into the two labels. Tapping either row runs showTimeDialog
 * on that row's label, which seeds four wheels from the label's text (or from the clock) and
 * writes the pick back. The labels are the only state: the top-right button reads them into the
 * result, and the top-left button closes without one.
 */
package com.elvator.haoyoujie.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.widget.wheelview.NumericWheelAdapter;
import com.elvator.haoyoujie.widget.wheelview.OnWheelChangedListener;
import com.elvator.haoyoujie.widget.wheelview.WheelView;

import java.util.Calendar;

/**
 * Picks the start and end time of an activity with month, day, hour and minute wheels. The
 * "time" extra ("05月06日18:00~05月07日20:00", or empty) gives the current values; the result
 * carries "stime" and "etime" in the same "MM月dd日HH:mm" form.
 */
public class AddorUpdateFunTimeAct extends BaseActivity implements View.OnClickListener {

	View view_top;
	Button btn_left, btn_right;
	TextView text_center;
	RelativeLayout rl_stime, rl_etime;
	/**
	 * These labels hold the chosen times; their text is parsed by showTimeDialog and returned
	 * verbatim by the finish button.
	 */
	TextView tv_stime, tv_etime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addorupdatefuntime);
		view_top = findViewById(R.id.fun_time_top);
		btn_left = (Button) view_top.findViewById(R.id.btn_top_left);
		btn_right = (Button) view_top.findViewById(R.id.btn_top_right);
		text_center = (TextView) view_top.findViewById(R.id.ww_top_center);
		rl_stime = (RelativeLayout) findViewById(R.id.fun_time_start_ly);
		rl_etime = (RelativeLayout) findViewById(R.id.fun_time_end_ly);
		tv_stime = (TextView) findViewById(R.id.tv_stime);
		tv_etime = (TextView) findViewById(R.id.tv_etime);

		text_center.setText("活动时间");
		btn_right.setText("完成");
		String time = getIntent().getStringExtra("time");
		// Both halves come from the first "~": "05月06日18:00~05月07日20:00" puts "05月06日18:00" in the
		// start label and "05月07日20:00" in the end label. A value without "~" leaves both labels
		// as the layout set them.
		if (!TextUtils.isEmpty(time) && time.contains("~")) {
			tv_stime.setText(time.substring(0, time.indexOf("~")));
			tv_etime.setText(time.substring(time.indexOf("~") + 1));
		}
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		rl_stime.setOnClickListener(this);
		rl_etime.setOnClickListener(this);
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
		case R.id.fun_time_start_ly:
			showTimeDialog(tv_stime);
			break;
		case R.id.fun_time_end_ly:
			showTimeDialog(tv_etime);
			break;
		case R.id.btn_top_right:
			// The start is checked first, so at most one hint shows per tap, and the result is
			// only set once both labels hold text.
			if (TextUtils.isEmpty(tv_stime.getText().toString())) {
				Toast.makeText(this, "请选择开始时间", 1000).show();
			} else if (TextUtils.isEmpty(tv_etime.getText().toString())) {
				Toast.makeText(this, "请选择结束时间", 1000).show();
			} else {
				Intent it = new Intent();
				it.putExtra("stime", tv_stime.getText().toString());
				it.putExtra("etime", tv_etime.getText().toString());
				setResult(RESULT_OK, it);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/** Days in the month (1..12) of the current year. */
	private static int daysOf(int month) {
		// The day is set to 1 before the month so the month change can't overflow. On a 31st,
		// setting month 2 with day 31 would roll into March; with day 1 it stays in February.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, month - 1);
		// The year is the current one, so month 2 gives 29 only in a leap year.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Opens the wheels on the time the label shows (now when it is empty) and writes the picked
	 * time back into the label.
	 */
	protected void showTimeDialog(final TextView label) {
		View view = LayoutInflater.from(this).inflate(R.layout.time_layout, null);
		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		final WheelView wv_hour = (WheelView) view.findViewById(R.id.hour);
		final WheelView wv_minute = (WheelView) view.findViewById(R.id.minute);

		// These defaults apply when the label is empty or not in the expected form; Calendar.MONTH
		// is 0-based, hence the +1.
		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
		int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
		String shown = label.getText().toString();
		// Only text like "05月06日18:00" replaces the defaults. It is cut at 月, 日 and ":", giving
		// month 5, day 6, hour 18 and minute 0; parseInt accepts the leading zeros.
		if (shown.matches("\\d+月\\d+日\\d+:\\d+")) {
			month = Integer.parseInt(shown.substring(0, shown.indexOf("月")));
			day = Integer.parseInt(shown.substring(shown.indexOf("月") + 1, shown.indexOf("日")));
			hour = Integer.parseInt(shown.substring(shown.indexOf("日") + 1, shown.indexOf(":")));
			minute = Integer.parseInt(shown.substring(shown.indexOf(":") + 1));
		}
		// Items are 0-based positions, so the month and day wheels, whose values start at 1, take
		// value-1 (May is item 4), while hour and minute, starting at 0, take the value itself.
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month - 1);
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOf(month)));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);
		wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hour.setCyclic(true);
		wv_hour.setLabel("时");
		wv_hour.setCurrentItem(hour);
		wv_minute.setAdapter(new NumericWheelAdapter(0, 59));
		wv_minute.setCyclic(true);
		wv_minute.setLabel("分");
		wv_minute.setCurrentItem(minute);
		// newValue is the month wheel's item index, so +1 is the month number; only the day range
		// is rebuilt, the day wheel's current item is not reset.
		wv_month.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wv_day.setAdapter(new NumericWheelAdapter(1, daysOf(newValue + 1)));
			}
		});

		// The label passed in decides the title, compared by identity with tv_stime.
		new AlertDialog.Builder(this).setTitle(label == tv_stime ? "开始时间" : "结束时间")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Turns item positions back into values (month item 4 → "05") and pads to
						// two digits, so the text matches the pattern parsed above and the form
						// onCreate splits. Cancel leaves the label unchanged.
						label.setText(String.format("%02d月%02d日%02d:%02d",
								wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1,
								wv_hour.getCurrentItem(), wv_minute.getCurrentItem()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
