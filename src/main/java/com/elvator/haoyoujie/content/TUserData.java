/*
 * Shows the current user's profile fields taken from the UserData singleton. The view is filled at
 * construction and again whenever a broadcast carrying USER_DATA_RECEIVER arrives. The receiver is
 * registered only between attach and detach. Age, formatted birth date and constellation are all
 * worked out from the stored birth year, month and day.
 */
package com.elvator.haoyoujie.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.TabContent;
import com.elvator.haoyoujied.util.Const;
import com.elvator.haoyoujied.util.DateUtil;
import com.elvator.haoyoujied.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 基本资料展示界面</br>
 * 
 */
public class TUserData extends TabContent {
	/**
	 * The broadcast action is this class's fully qualified name. A sender must use this exact
	 * string to trigger a refresh.
	 */
	public final static String USER_DATA_RECEIVER = TUserData.class.getName();
	UserData user;
	private TextView tv_uid, tv_nick, tv_sex, tv_age, tv_birth, tv_xz,
			tv_ismarry;
	private TextView tv_location, tv_flowernum, tv_sign, tv_job, tv_hobby,
			tv_desc;
	private TextView tv_school, tv_often, tv_homepage;

	/** UserData数据改变的广播接收者 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast re-reads the whole singleton; the intent's contents are not used.
			initialData();
		}
	};

	public TUserData(Context context) {
		super(context, R.layout.t_user_data);
		initialData();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction(USER_DATA_RECEIVER);
		// Registration here and unregistration in onDetachedFromWindow form a pair, so the
		// receiver only runs while the view is attached.
		getContext().registerReceiver(receiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(receiver);
	}

	/**
	 * <p>
	 * 初始化用户资料
	 * 
	 */
	private void initialData() {
		// Any Throwable, such as an out-of-range index into Const.SEX or Const.ISMARRY, is only
		// logged. Fields after the failing line keep their previous text.
		try {
			user = UserData.getInstance();
			tv_uid.setText(user.uid);
			tv_nick.setText(user.nick);
			tv_sex.setText(Const.SEX[user.sex]);
			int year = user.birthYear; // 获得year
			int month = user.birthMonth; // 获得month
			int day = user.birthDay; // 获得day

			final Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			// Calendar months count from zero, so birthMonth 3 becomes MONTH 2, which is March.
			// Hours and minutes keep the current time.
			c.set(Calendar.MONTH, month - 1);
			c.set(Calendar.DAY_OF_MONTH, day);

			try {
				// If working out the age throws, the age shows "0" and the rest of the fields
				// still fill in.
				tv_age.setText(DateUtil.getAge(c.getTime()) + "");
			} catch (Exception e) {
				tv_age.setText("0");

			}
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			tv_birth.setText(fmt.format(c.getTime()));
			// The constellation is derived from the same yyyy-MM-dd text shown as the birth date,
			// for example "1990-03-21".
			tv_xz.setText(DateUtil.calculateConstellation(fmt.format(c
					.getTime())));
			tv_ismarry.setText(Const.ISMARRY[user.isMarry]);

			tv_location.setText(user.location);
			tv_flowernum.setText(user.flowerNum);
			tv_sign.setText(user.signature);
			tv_job.setText(user.job);
			tv_hobby.setText(user.hobby);
			tv_school.setText(user.graduated);
			tv_often.setText(user.frequented);
			tv_desc.setText(user.desc);
		} catch (Throwable e) {
			Log.e(e.getMessage());
		}
	}

	@Override
	protected void initialComponent(Context context) {
		// The superclass setup runs before the views are looked up. Every TextView here must exist
		// in t_user_data before initialData uses it.
		super.initialComponent(context);
		tv_uid = (TextView) findViewById(R.id.uid);
		tv_nick = (TextView) findViewById(R.id.nick);
		tv_sex = (TextView) findViewById(R.id.sex);
		tv_age = (TextView) findViewById(R.id.age);
		tv_birth = (TextView) findViewById(R.id.birth);
		tv_xz = (TextView) findViewById(R.id.xz);
		tv_ismarry = (TextView) findViewById(R.id.isMarry);

		tv_location = (TextView) findViewById(R.id.location);
		tv_flowernum = (TextView) findViewById(R.id.flowerNum);
		tv_sign = (TextView) findViewById(R.id.sign);
		tv_job = (TextView) findViewById(R.id.job);
		tv_hobby = (TextView) findViewById(R.id.hobby);

		tv_school = (TextView) findViewById(R.id.school);
		tv_often = (TextView) findViewById(R.id.often);
		tv_homepage = (TextView) findViewById(R.id.homePage);
		tv_desc = (TextView) findViewById(R.id.desc);
	}
}
