/*
 * Binds Vistor beans to list_vistor_item rows showing head image, nick, age, sex icon, a time from
 * getDateline and a fixed message. The isDel flag switches the row checkbox between two modes. In
 * selection mode it is clickable and sends check changes to the TSysMess.SysMessCallback set
 * through setVistorCallback. In the other mode it is not clickable and uses point_to_bg. The flag
 * is read only in getView, so rows already drawn keep their old mode until they are bound again.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.haoyoujie.content.TSysMess;
import com.elvator.haoyoujie.json.bean.Vistor;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.StringUtil;
import com.elvator.haoyoujied.util.TimeUtil;

import java.util.List;

public class VistorsAdapter extends ArrayListAdapter<Vistor> {

	/**
	 * Selection mode flag, false until setDel(true) is called.
	 */
	private boolean isDel=false;

	public VistorsAdapter(List<Vistor> mList, Context mContext,
			View mListView) {
		super(mList,mContext,mListView);
	}
	/**
	 * Must be set before a checkbox is toggled in selection mode, because the listener calls it
	 * directly.
	 */
	private TSysMess.SysMessCallback vistorCallback;

	public TSysMess.SysMessCallback getVistorCallback() {
		return vistorCallback;
	}

	public void setVistorCallback(TSysMess.SysMessCallback vistorCallback) {
		this.vistorCallback = vistorCallback;
	}

	public boolean isDel() {
		return isDel;
	}

	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		HomeViewHolder_vistor viewVistor = null;

		if (convertView == null) {
			viewVistor = new HomeViewHolder_vistor();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_vistor_item, null);
			viewVistor.vistor_headicon = (ImageView) convertView
					.findViewById(R.id.icon_vistor);
			viewVistor.vistor_nick = (TextView) convertView
					.findViewById(R.id.nick_vistor);
			viewVistor.vistor_age = (TextView) convertView
					.findViewById(R.id.age_vistor);
			viewVistor.vistor_sex = (ImageView) convertView
					.findViewById(R.id.sex_vistor);
			viewVistor.vistor_lasttime = (TextView) convertView  
					.findViewById(R.id.time_vistor);
			viewVistor.vistor_mess = (TextView) convertView
					.findViewById(R.id.mess_vistor);
			viewVistor.vistor_forward = (CheckBox) convertView
					.findViewById(R.id.forward_v);
			
			convertView.setTag(viewVistor);
		} else {
			viewVistor = (HomeViewHolder_vistor) convertView.getTag();
		}
		Vistor v = mList.get(position);
		try {
			String imgUrl=null;
			// An empty head means no photo. A null head throws here and is swallowed by the broad
			// catch below, leaving the row partly bound.
			if(!v.getHead().equals("")) {
				imgUrl=v.getHead();
			}
			if(imgUrl!=null) {
				// Asks for the "_100" variant: "/v/p.jpg" becomes "/v/p_100.jpg" after the host
				// prefix.
				String add_url="http://img.friends.example/api"+imgUrl.substring(0,imgUrl.lastIndexOf("."))+"_100"+imgUrl.substring(imgUrl.lastIndexOf("."));
				setImageSrc(viewVistor.vistor_headicon, add_url, R.drawable.imag_icon);
			}else{
				viewVistor.vistor_headicon.setImageResource(R.drawable.imag_icon);
			}
			
			viewVistor.vistor_nick.setText(v.getNick());
			viewVistor.vistor_lasttime.setText(TimeUtil.converTime((v.getDateline())));
			viewVistor.vistor_mess.setText("查看了你的个人资料");
			viewVistor.vistor_age.setText(StringUtil.formatAge(v.getBirthyear()));
			String sex=v.getGender();
			// "1" shows sex_nan and "2" shows sex_nv. Any other value clears the background so
			// recycled rows lose a stale icon.
			if(sex.equals("1")) {
				viewVistor.vistor_sex.setBackgroundResource(R.drawable.sex_nan);
			}else if(sex.equals("2")) {
				viewVistor.vistor_sex.setBackgroundResource(R.drawable.sex_nv);
			}
			else
			{
				viewVistor.vistor_sex.setBackgroundDrawable(null);
			}
			if(isDel) {
				Log.e(position+":"+v.isIscheck());
				// setChecked runs before the new listener is set, so the previous position's
				// listener is cleared first on a recycled row.
				viewVistor.vistor_forward.setOnCheckedChangeListener(null);
				// The checked state is read from the bean on every bind. Selection therefore
				// survives scrolling only as far as the bean's flag is kept in step with the
				// clicks reported through the callback.
				viewVistor.vistor_forward.setChecked(v.isIscheck());
				viewVistor.vistor_forward.setClickable(true);
				viewVistor.vistor_forward.setButtonDrawable(R.drawable.r_cb_bg);
				viewVistor.vistor_forward.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The position is final and captured per bind, so the callback reports the
						// index this row currently shows.
						vistorCallback.onCheck(isChecked, position);
					}
				});
			}else {
				// Clicks are disabled and the drawable is switched. The checked state and any
				// earlier listener are left as they were.
				viewVistor.vistor_forward.setClickable(false);
				viewVistor.vistor_forward.setButtonDrawable(R.drawable.point_to_bg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public static class HomeViewHolder_vistor {
		ImageView vistor_headicon;
		TextView vistor_nick;
		TextView vistor_age;
		ImageView vistor_sex;
		
		TextView vistor_lasttime;
		TextView vistor_mess;
		//删除
		public CheckBox vistor_forward;

	}

}
