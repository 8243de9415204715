/*
 * Fills a read-only profile view with a User's fields. initialComponent binds the text views from
 * the layout, and initialData writes into them, so binding must come first. Age, birth date and
 * star sign all come from one Calendar set to the user's birth year, month and day.
 */
package com.elvator.haoyoujie.content;

import android.content.Context;
import android.widget.TextView;

import com.elvator.haoyoujie.json.bean.User;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.TabContent;
import com.elvator.haoyoujied.util.Const;
import com.elvator.haoyoujied.util.DateUtil;
import com.elvator.haoyoujied.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TOtherUserData extends TabContent {
	private TextView tv_uid, tv_nick, tv_sex, tv_age, tv_birth, tv_xz,
			tv_ismarry, tv_location, tv_flowernum, tv_sign, tv_job, tv_hobby,
			tv_school, tv_often, tv_homepage, tv_desc;
	User user;

	public TOtherUserData(Context context) {
		super(context, R.layout.t_user_data);
	}

	public void initialData(User user) {
		// Any exception is only logged, and fields after the failing line keep their previous
		// text; an out-of-range index into Const.SEX or Const.ISMARRY ends the method this way.
		try {
			tv_uid.setText(user.getUid());
			tv_nick.setText(user.getNick());

			tv_sex.setText(Const.SEX[user.getSex()]);
			int year = user.getBirthyear();
			int month = user.getBirthMonth();
			int day = user.getBirthDay();
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			// Calendar.MONTH counts from 0 and getBirthMonth() from 1.
			c.set(Calendar.MONTH, month - 1);
			c.set(Calendar.DAY_OF_MONTH, day);
			try {
				// If getAge throws, the age shows 0 and the remaining fields still fill.
				tv_age.setText(DateUtil.getAge(c.getTime()) + "");
			} catch (Exception e) {
				tv_age.setText(0 + "");
			}
			// e.g. year 1990, month 5, day 3 gives 1990-05-03, and the same string feeds
			// calculateConstellation.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			tv_birth.setText(fmt.format(c.getTime()));
			tv_xz.setText(DateUtil.calculateConstellation(fmt
					.format(c.getTime())));
			tv_ismarry.setText(Const.ISMARRY[user.getIsMarry()]);
			tv_location.setText(user.getLocation());
			tv_flowernum.setText(user.getFlowerNum());
			tv_sign.setText(user.getSignature());

			tv_job.setText(user.getJob());
			tv_hobby.setText(user.getHobby());
			tv_school.setText(user.getSchool());
			tv_often.setText(user.getLocation_ever());

			tv_desc.setText(user.getIntroduction());
		} catch (Throwable e) {
			Log.e(e.getMessage());
		}
	}

	@Override
	protected void initialComponent(Context context) {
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
