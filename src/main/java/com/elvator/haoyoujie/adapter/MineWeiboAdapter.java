/*
 * Binds each Weibo to a weibo_mine_item row showing the author, the time, the user's comment and
 * the quoted source post. getView reuses recycled rows through a ViewHolder kept in the view's
 * tag. It then fills every field from the item at that position and loads the head and source
 * images through the inherited setImageSrc.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.haoyoujie.json.bean.Weibo;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.IconTextView;
import com.elvator.haoyoujied.util.TimeUtil;

import java.util.List;

public class MineWeiboAdapter extends ArrayListAdapter<Weibo> {
	LinearLayout linearLayout = null;
	LayoutInflater inflater = null;

	public MineWeiboAdapter(Context mContext, ListView mListView,
			List<Weibo> list) {
		super(list, mContext, mListView);
		// The inflater is created once here and reused by every getView call.
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.weibo_mine_item, parent,
					false);
			holder = new ViewHolder();

			holder.tvContent = (IconTextView) convertView
					.findViewById(R.id.tv_content);
			holder.tvCopyCt = (IconTextView) convertView
					.findViewById(R.id.tv_src_content);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.ivCopyCt = (ImageView) convertView
					.findViewById(R.id.iv_src_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Weibo wb = mList.get(position);

		holder.tvName.setText(wb.getNick());
		// The timestamp arrives as a string and is parsed to a long before TimeUtil formats it.
		holder.tvTime.setText(TimeUtil.converTime(Long
				.parseLong(wb.getTimestamp())));

		holder.tvContent.setText("评论:" + wb.getContent());

		// Type 2 marks a source post whose text is replaced by a fixed deleted-content notice;
		// every other type shows the source nick and source text joined by a colon.
		if (wb.getType() != 2) {
			holder.tvCopyCt.setText(wb.getSrcNick() + ":" + wb.getSrcText());
		} else {
			holder.tvCopyCt.setText("此动态内容已被作者删除");
		}

		if (!TextUtils.isEmpty(wb.getSrcImage())) {
			holder.ivCopyCt.setVisibility(View.VISIBLE);
			
			String srcImg = "http://open.demo-social.example/api/460" + wb.getSrcImage();
			// A source image that is already a full http or https URL is used unchanged; otherwise
			// it is treated as a path and appended to the fixed API base.
			if(URLUtil.isNetworkUrl(wb.getSrcImage()))
				srcImg = wb.getSrcImage();
			setImageSrc(holder.ivCopyCt, srcImg, R.drawable.pic_bg);
			
		} else {
			// GONE rather than INVISIBLE, so a recycled row that showed an image gives up that
			// space when this item has none.
			holder.ivCopyCt.setVisibility(View.GONE);
		}
		String headUrl = "http://open.demo-social.example/api"
				+ wb.getHead();
		if(URLUtil.isNetworkUrl(wb.getHead()))
			headUrl = wb.getHead();
		setImageSrc(holder.ivHead, headUrl,
				R.drawable.imag_icon);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivHead, ivCopyCt;
		TextView tvName, tvTime;
		IconTextView tvContent, tvCopyCt;
	}

}
