/*
 * Second registration step: collects sex from a radio group and a birth date from three linked
 * wheels, then submits the registration on a background task. The wheel listeners keep the day
 * wheel's range matched to the chosen month and year, record the birth fields, and fill the age
 * and constellation boxes, which onClick then requires to be non-empty. The launching intent's
 * extras preset the sex and birth date, and the same bundle, with sex and birth fields added, is
 * handed to RegistTask. A reply whose "ret" is "0" stores the user data, sets RESULT_OK, opens
 * IconUpload and finishes this screen.
 */
package com.elvator.haoyoujie.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.app.TimeCache;
import com.elvator.haoyoujie.widget.wheelview.NumericWheelAdapter;
import com.elvator.haoyoujie.widget.wheelview.OnWheelChangedListener;
import com.elvator.haoyoujie.widget.wheelview.WheelView;
import com.elvator.haoyoujied.util.StringUtil;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class RegistTwoActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	View view_top;
	TextView text_center;
	Button btn_left, btn_right;
	RadioButton rb_nan, rb_nv;
	EditText edit_age, edit_xingzuo;
	RadioGroup rg_sex;
	ProgressDialog pd;

	/**
	 * Built once in initDialog; onCheckedChanged calls show() on it for every change of the sex
	 * selection.
	 */
	AlertDialog.Builder ab;
	/**
	 * birth_month and birth_day start at the wheels' initial January 1; sex and birth_year stay
	 * null until a wheel moves or the intent supplies a birth year.
	 */
	String sex, birth_year, birth_month = "1", birth_day = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register2);
		view_top = findViewById(R.id.reg2_top);
		text_center = (TextView) view_top.findViewById(R.id.ww_top_center);
		btn_left = (Button) view_top.findViewById(R.id.btn_top_left);
		btn_right = (Button) view_top.findViewById(R.id.btn_top_right);
		edit_age = (EditText) findViewById(R.id.reg_age);
		edit_xingzuo = (EditText) findViewById(R.id.reg_xingzuo);
		rg_sex = (RadioGroup) findViewById(R.id.radioG_sex);
		rb_nan = (RadioButton) findViewById(R.id.radBtn_nan);
		rb_nv = (RadioButton) findViewById(R.id.radBtn_nv);

		pd = new ProgressDialog(RegistTwoActivity.this);
		pd.setMessage("请稍候…");

		text_center.setText(R.string.register_two);
		btn_left.setBackgroundResource(R.drawable.btn_top_login_left_bg);
		btn_left.setText(R.string.back);
		btn_right.setBackgroundResource(R.drawable.btn_top_login_right_bg);
		btn_right.setText(R.string.next);

		// Assumes the intent carries extras. "1" checks the male button and "2" the female one;
		// any other value leaves both unchecked.
		String sex_str = getIntent().getExtras().getString("sex");
		if (!TextUtils.isEmpty(sex_str)) {
			if (sex_str.equals("1")) {
				rg_sex.check(R.id.radBtn_nan);
			} else if (sex_str.equals("2")) {
				rg_sex.check(R.id.radBtn_nv);
			}
		}
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		// Registered after the preset check above, so presetting the sex from the intent does not
		// pop up the warning dialog.
		rg_sex.setOnCheckedChangeListener(this);
		initWheel();
		initDialog();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Both buttons have null listeners, so either one only closes the dialog. The result of
	 * create() is not kept; each show() on the builder builds a fresh dialog.
	 */
	protected void initDialog() {
		ab = new AlertDialog.Builder(this);
		ab.setTitle("提示");
		ab.setMessage("注册成功后,性别无法修改,请谨慎选择");
		ab.setPositiveButton("确定", null);
		ab.setNegativeButton("取消", null);
		ab.create();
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

	/**
	 * The year wheel spans 1900–2000, so index = year − 1900, and index 100 is 2000. Month and day
	 * wheels are zero-based, so index 0 is January or day 1. The current year from TimeCache is
	 * used only for the age and the first leap-year check.
	 */
	protected void initWheel() {
		final int year = TimeCache.getInstance().getCurrentYear();
		final String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		final String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		final WheelView wv_year = (WheelView) findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(1900, 2000));

		wv_year.setCyclic(true);
		wv_year.setLabel("年");
		wv_year.setCurrentItem(100);

		final WheelView wv_month = (WheelView) findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(0);

		final WheelView wv_day = (WheelView) findViewById(R.id.day);
		wv_day.setCyclic(true);
		// The month wheel starts on January, which is in list_big, so the day wheel starts with
		// 1–31.
		if (list_big.contains(String.valueOf(1)))
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		else if (list_little.contains(String.valueOf(1)))
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		else {
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		wv_day.setCurrentItem(0);

		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Same month-length rule as the month listener, but with the new year. Example:
				// index 100 gives 2000, which is divisible by 400 and so a leap year, so February
				// gets 29 days.
				int year_num = newValue + 1900;
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1)))
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1)))
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				else {
					if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
				birth_year = String.valueOf(wv_year.getCurrentItem() + 1900);
				// Age is the current year minus the birth year. Example: index 90 (1990) gives
				// current year − 1990.
				edit_age.setText(String
						.valueOf(year - wv_year.getCurrentItem() - 1900));
			}
		};

		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is zero-based, so index 1 is February. February falls through to the
				// leap check on the year wheel. Example: 1900 is divisible by 100 but not by 400,
				// so it gets 28 days.
				int month = newValue + 1;
				if (list_big.contains(String.valueOf(month)))
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				else if (list_little.contains(String.valueOf(month)))
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				else {
					if (((wv_year.getCurrentItem() + 1900) % 4 == 0 && (wv_year
							.getCurrentItem() + 1900) % 100 != 0)
							|| (wv_year.getCurrentItem() + 1900) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
				birth_month = String.valueOf(wv_month.getCurrentItem() + 1);
				// Reads the day wheel after its adapter may have been replaced above. It passes
				// the month as a zero-based index and the day as one-based.
				edit_xingzuo.setText(StringUtil.date2Constellation(
						wv_month.getCurrentItem(),
						wv_day.getCurrentItem() + 1));
			}
		};

		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only the day and constellation change here; a day change never alters the month
				// length.
				birth_day = String.valueOf(wv_day.getCurrentItem() + 1);
				edit_xingzuo.setText(StringUtil.date2Constellation(
						wv_month.getCurrentItem(),
						wv_day.getCurrentItem() + 1));
			}
		};

		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		wv_day.addChangingListener(wheelListener_day);
		int textSize = 30;
		// TEXT_SIZE is set directly on each wheel instance.
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;
		Bundle b = this.getIntent().getExtras();
		// Overwrites birth_year with the intent's "birthyear". When it is empty, birth_month and
		// birth_day keep their "1" defaults. When it is present, all three extras must parse as
		// integers, and the year must fall in 1900–2000 to map onto a wheel index.
		birth_year = b.getString("birthyear");
		if (!TextUtils.isEmpty(birth_year)) {
			birth_month = b.getString("birthmonth");
			birth_day = b.getString("birthday");

			wv_year.setCurrentItem(Integer.valueOf(birth_year) - 1900);
			wv_month.setCurrentItem(Integer.valueOf(birth_month) - 1);
			wv_day.setCurrentItem(Integer.valueOf(birth_day) - 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_top_right:
			// Neither button checked means the user has not chosen a sex yet, so the step stops
			// with a toast.
			if (!rb_nan.isChecked() && !rb_nv.isChecked()) {
				Toast.makeText(this, "请选择性别", 1000).show();
				return;
			}
			if (rb_nan.isChecked())
				sex = "1";
			else
				sex = "2";

			// Both boxes are filled only by the wheel listeners in this class, so submission is
			// blocked until the year wheel and the month or day wheel have been moved.
			if (TextUtils.isEmpty(edit_age.getText().toString())
					|| TextUtils
							.isEmpty(edit_xingzuo.getText().toString())) {
				Toast.makeText(this, "请选择生日", 1000).show();
				return;
			}
			// 注册请求设置
			Bundle b = this.getIntent().getExtras();
			// Uses the keys "year", "month" and "day", which are what RegistTask reads. They
			// differ from the "birthyear", "birthmonth" and "birthday" keys that were read as
			// input.
			b.putString("sex", sex);
			b.putString("year", birth_year);
			b.putString("month", birth_month);
			b.putString("day", birth_day);
			// The progress dialog stays up until RegistTask.onPostExecute dismisses it.
			pd.show();
			new RegistTask().execute(b);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Fires for user taps only, because the listener is attached after the onCreate preset.
		ab.show();
	}

	/**
	 * Reads the bundle assembled in onClick and sends it through WeiboContext.regist; the raw
	 * reply string is passed on to onPostExecute.
	 */
	class RegistTask extends AsyncTask<Bundle, Void, String> {
		@Override
		protected String doInBackground(Bundle... params) {
			String nickname, password, sex, year, month, day;
			String pro, city, email, name, oauth_token, oauth_token_secret, oauth_verifier, bindname, platform, openid, access_token, remind_in;
			nickname = params[0].getString("nickname");
			password = params[0].getString("password");
			sex = params[0].getString("sex");
			year = params[0].getString("year");
			month = params[0].getString("month");
			day = params[0].getString("day");

			pro = params[0].getString("province");
			city = params[0].getString("city");
			email = params[0].getString("email");
			name = params[0].getString("name");
			oauth_token = params[0].getString("oauth_token");
			oauth_token_secret = params[0].getString("oauth_token_secret");
			oauth_verifier = params[0].getString("oauth_verifier");
			bindname = params[0].getString("bindname");
			platform = params[0].getString("platform");
			openid = params[0].getString("openid");
			access_token = params[0].getString("access_token");
			remind_in = params[0].getString("remind_in");

			// The third and eighth arguments are passed as null; every other value comes straight
			// from the bundle and may be null if its key is absent.
			String res = WeiboContext.getInstance().regist(nickname, password, null, sex,
					year, month, day, null, pro, city, email, name, oauth_token,
					oauth_token_secret, oauth_verifier, bindname,
					platform, openid, access_token, remind_in);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(RegistTwoActivity.this, R.string.retry_info,
						1000).show();
			} else {
				try {
					JSONObject j_obj = new JSONObject(result);
					String ret = j_obj.optString("ret");
					String msg = j_obj.optString("msg");

					if (ret.equals("0")) {
						// Syncs the server clock into TimeCache when the reply carries a
						// timestamp.
						if (j_obj.has("timestamp")) {
							long timestamp = j_obj.getLong("timestamp");
							TimeCache.getInstance().setServerTimestamp(
									timestamp);
						}
						JSONObject data = j_obj.getJSONObject("data");
						LoginActivity.saveUserData(data, RegistTwoActivity.this,
								false);
						// Set before finish so the launching activity receives RESULT_OK.
						RegistTwoActivity.this.setResult(RESULT_OK);
						Intent it = new Intent(RegistTwoActivity.this,
								IconUpload.class);
						startActivity(it);
						RegistTwoActivity.this.finish();
					} else {
						Toast.makeText(RegistTwoActivity.this, msg, 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
}
