/*
 * Binds JSON activity records into function_city_item rows showing title, address, date, a name, a
 * created/joined label and a portrait. With isMy set, each row describes the current user, using
 * the head from UserData. Otherwise each row uses the record's "host" object, and tapping the
 * portrait opens UserAct for that host. addMoreData appends to the same list the adapter reads and
 * then refreshes. Portraits are loaded through FileUtils.setImageSrc with the ListView and a 10 dp
 * pixel value.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.UserAct;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.ToolUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionAdapter extends BaseAdapter {

	/**
	 * This field holds the same list object the caller passed in, so addMoreData also grows the
	 * caller's list.
	 */
	public List<JSONObject> alls;
	private Context      context;
	private ListView     list_tag;
	/**
	 * Only the four-argument constructor sets this; the other constructor leaves it false.
	 */
	private boolean isMy=false;
    /**
     * Replaced in both constructors by 10 dp converted to pixels and passed to
     * FileUtils.setImageSrc.
     */
    int round=10;

	public FunctionAdapter(Context con, List<JSONObject> list, ListView listview) {
		this.alls=list;
	    this.list_tag = listview;
	    this.context = con;
	    round = ToolUtils.dip2px(con,10);
	}

	public FunctionAdapter(Context con, List<JSONObject> list, ListView listview,boolean isMy) {
		this.alls=list;
		this.list_tag = listview;
		this.context = con;
		this.isMy=isMy;
		round = ToolUtils.dip2px(con,10);
	}
	@Override
	public int getCount() {
		return alls.size();
	}

	@Override
	public Object getItem(int position) {
		return alls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addMoreData(List<JSONObject> moreStatus) {
 

		alls.addAll(moreStatus);
		// Without this notification the ListView would not re-query getCount and would not show
		// the appended rows.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.function_city_item, null);
			holder.ivItemPortrait = (ImageView) convertView.findViewById(R.id.iv_head);
			
			holder.tvItemName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvItemAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvItemtitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvItemTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvItemCorJ=(TextView) convertView.findViewById(R.id.tv_corj);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		String imgUrl =null;
		try {
			holder.tvItemtitle.setText(alls.get(position).getString("title"));
			if (isMy) {
				holder.tvItemName.setText("我");
				// Only 1 and 0 set the label; any other value leaves whatever text a recycled row
				// showed.
				int iscreate=alls.get(position).getInt("iscreate");
				if(iscreate==1){
					holder.tvItemCorJ.setText("创建了");
				}else if(iscreate==0){
					holder.tvItemCorJ.setText("参加了");
				}
				imgUrl = UserData.getInstance().head;
			} else {
				// Nick, head and uid all come from the nested "host" object, which must exist or
				// the JSONException handler ends binding.
				holder.tvItemName.setText(alls.get(position).getJSONObject("host").getString("nick"));
				holder.tvItemCorJ.setText("创建了");
				if(!alls.get(position).getJSONObject("host").getString("head").equals(""))
				   imgUrl = alls.get(position).getJSONObject("host").getString("head");
				// Final so the click listener can capture it; the listener is replaced on each
				// bind, so a recycled row opens the current host.
				final String uid=alls.get(position).getJSONObject("host").getString("uid");
				holder.ivItemPortrait.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, UserAct.class);
						i.putExtra("uid", uid);
						context.startActivity(i);
						
					}
				});
			}
			

			holder.tvItemAddress.setText(alls.get(position).getString("addr"));
			String sdate=alls.get(position).getString("sdate");
				holder.tvItemTime.setText(sdate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs outside the try, so after a JSON failure the portrait still uses whatever
		// imgUrl was set before it; isEmpty treats both null and "" as no image.
		if(!TextUtils.isEmpty(imgUrl)){
			 // Inserts "_100" before the last dot, e.g. "/h/x.jpg" becomes prefix +
			 // "/h/x_100.jpg"; the path must contain a '.'.
			 String  add_url ="http://open.sample-service.example/api"+ imgUrl.substring(0,imgUrl.lastIndexOf("."))+"_100"+imgUrl.substring(imgUrl.lastIndexOf("."));
			 FileUtils.setImageSrc(context,holder.ivItemPortrait, add_url,R.drawable.imag_icon,list_tag,round);
		}else{
			holder.ivItemPortrait.setImageResource(R.drawable.imag_icon);
		}
		return convertView;
	}

	static class ViewHolder {

		ImageView ivItemPortrait;
		TextView  tvItemName;
		TextView  tvItemAddress;
		TextView  tvItemtitle;
		TextView  tvItemTime;
		TextView  tvItemCorJ;
	}

}
