/*
 * Binds a list of Reply records to message rows, each showing nick, content, time, a small
 * portrait and, when the reply has sub-replies, a nested list driven by RereplyAdapter. Each row
 * also has a reply button. The adapter tracks the one highlighted button by position in temp and
 * passes every tap to the callback from setReplyCallback, which must be set before any button can
 * be tapped.
 */
package com.elvator.haoyoujie.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.haoyoujie.content.TSysMess;
import com.elvator.haoyoujie.json.bean.Reply;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.IconTextView;
import com.elvator.haoyoujie.widget.NoScrollListview;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.TextUtil;
import com.elvator.haoyoujied.util.TimeUtil;
import com.elvator.haoyoujied.util.ToolUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class FunctionLyAdapter extends BaseAdapter {
	public List<Reply> alls;
	private Activity act;
	public Context context;
	/**
	 * Keys of TextUtil.faceNameToDrawableId; getView puts a space after each of them in the
	 * content text.
	 */
	private Set<String> set;
	int round = 5;
	private TSysMess.SysMessCallback ReplyCallback;
	/**
	 * Position of the highlighted reply button, or -1 for none. It also serves as that button's
	 * view id, because getView sets each button's id to its position.
	 */
	int temp = -1;

	public FunctionLyAdapter(Context con, List<Reply> list, Activity activity) {
		this.alls = list;
		this.act = activity;
		this.context = con;
		Map<String, Integer> m = TextUtil.faceNameToDrawableId;
		set = m.keySet();
		// round starts as 5 dp and is converted here to pixels for the device density.
		round = ToolUtils.dip2px(con, round);
	}

	public TSysMess.SysMessCallback getReplyCallback() {
		return ReplyCallback;
	}

	public void setReplyCallback(TSysMess.SysMessCallback replyCallback) {
		ReplyCallback = replyCallback;
	}

	public int getCount() {
		return alls.size();
	}

	public Object getItem(int position) {
		return alls.get(position);
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.list_view_item_function_ly, null);
			holder.ivItemPortrait = (ImageView) convertView.findViewById(R.id.imageView_f_ly_icon);
			holder.tvItemName = (TextView) convertView.findViewById(R.id.textView_item_f_ly_nick);
			holder.tvItemtime = (TextView) convertView.findViewById(R.id.textView_item_f_ly_time);
			holder.tvItemContent = (IconTextView) convertView.findViewById(R.id.textView_item_f_ly_content);
			holder.lvReplay = (NoScrollListview) convertView.findViewById(R.id.list_Rereply);
			holder.tvReplay = (TextView) convertView.findViewById(R.id.tv_replay);
			convertView.setTag(holder);
		}
		// Hidden first so a recycled row does not keep the previous reply's nested list; it is
		// shown again only when this reply has sub-replies.
		holder.lvReplay.setVisibility(View.GONE);
		final Reply re = alls.get(position);

		// 给数据
		try {
			holder.tvItemName.setText(re.getNick());
			String content = re.getOrigtext().replace("\r\n", "");
			// put a space after every face name
			for(String s : set){
				content = content.replace(s,s+" ");
			}
			holder.tvItemContent.setText(content);
			holder.tvItemtime.setText(TimeUtil.getStandardTime(re.getTimestamp()));
			String imgUrl = null;
			if (!re.getHead().equals(""))
				imgUrl = "http://open.sample.example/api" + re.getHead();
			if (imgUrl != null) {
				// The file extension is swapped for a 50 thumbnail suffix, so a head of /u/a.png
				// becomes the base path plus /u/a_50.jpg.
				String add_url = imgUrl.substring(0, imgUrl.lastIndexOf(".")) + "_50.jpg";
				FileUtils.setSrc(context, holder.ivItemPortrait, add_url,R.drawable.imag_icon);
			} else
				holder.ivItemPortrait.setImageResource(R.drawable.imag_icon);
			int reply_count = re.getMcount();
			if (reply_count > 0) {
				holder.lvReplay.setVisibility(View.VISIBLE);
				RereplyAdapter reAd = new RereplyAdapter(context, re.getReReplyList());
				holder.lvReplay.setAdapter(reAd);
			}

			// Gives the button an id equal to its position so a later tap can find it again
			// through act.findViewById(temp).
			holder.tvReplay.setId(position);
			holder.tvReplay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView txt = (TextView)v;
					// The button is unselected when it still has the #888888 colour, and z is true
					// then.
					boolean z = txt.getTextColors().getDefaultColor() == Color.parseColor("#888888");
					ReplyCallback.onCheck(z,position);
					txt.setTextColor(Color.parseColor("#34a517"));
					// Only a tap on an unselected button moves the selection. For example, with
					// row 1 selected, tapping row 3 calls onCheck(true, 3), turns row 3 green,
					// greys row 1 and sets temp to 3.
					if(z){
					if (temp != -1) {
						TextView tempRb = (TextView) act.findViewById(temp);
						if (tempRb != null)
							tempRb.setTextColor(Color.parseColor("#888888"));
					}
					temp = v.getId();
				}
				}
			});
			// The colour is recomputed on every bind, so the selection follows the position and
			// not whichever recycled view once held it.
			if (position == temp) {
				holder.tvReplay.setTextColor(Color.parseColor("#34a517"));
			} else {
				holder.tvReplay.setTextColor(Color.parseColor("#888888"));
			}

		} catch (Exception e) {
			// Any failure while binding is only logged, and the row is returned partly filled.
			e.printStackTrace();
		}

		return convertView;
	}

	private class ViewHolder {

		// 话题的头像
		ImageView ivItemPortrait;
		// 话题用户昵称
		TextView tvItemName;
		// 话题发表时间
		TextView tvItemtime;
		// 话题具体内容
		IconTextView tvItemContent;
		// 回复列表显示
		NoScrollListview lvReplay;
		TextView tvReplay;

	}

}
