/*
 * Binds a list of Weibo entries to a ListView using two row layouts: one for original posts, and
 * one for copies that quote a source post. isCopy chooses the layout for each row. Each row shows
 * author, time, optional location, content, images and a counter button. Tapping the counter
 * toggles an option panel, and currentShow records the single row whose panel is open, so opening
 * another row closes the first. The option controls pass an action code and row position to the
 * BottomShow callback set through setBs. Head images open a user screen for the uid in their tag,
 * and each toggle ends with notifyDataSetChanged so getView redraws every row from its entry's
 * showOpt flag.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.elvator.haoyoujie.json.bean.Weibo;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.UserAct;
import com.elvator.haoyoujie.widget.IconTextView;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.TimeUtil;
import com.elvator.haoyoujied.util.ToolUtils;

import java.util.List;

public class WeiboAdapter extends BaseAdapter {

	/**
	 * Callback for the bottom input area; it may be null, in which case the counter click skips
	 * the hide check and option taps skip show.
	 */
	private BottomShow bs;
	List<Weibo> list; // 数据集合
	LinearLayout linearLayout = null;
	Context mContext;
	LayoutInflater inflater;
	/**
	 * Must equal the number of distinct values getItemViewType returns (TYPE_ORIGINAL 0 and
	 * TYPE_COPY 1), since the ListView keeps recycled views per type in slots below this count.
	 */
	final int VIEW_TYPE = 2;
	final int TYPE_ORIGINAL = 0;
	final int TYPE_COPY = 1;
	/**
	 * Position whose option panel is open, or -1 when none; the listeners keep it in step with
	 * that entry's showOpt flag.
	 */
	private int currentShow = -1;
	ListView mListView;
	/**
	 * Corner size in pixels passed to setImageSrc for head images; the constructor replaces the
	 * initial 10 with 15dp converted through ToolUtils.dip2px.
	 */
	int round=10;
	
	/**
	 * Keeps the caller's list object itself, so later changes to it appear after
	 * notifyDataSetChanged; the ListView is handed on to the image loaders.
	 */
	public WeiboAdapter(Context context, ListView listview, List<Weibo> data) {
		super();
		inflater = LayoutInflater.from(context);

		this.mContext = context;
		this.mListView = listview;
		this.list = data;
		round=ToolUtils.dip2px(context, 15);
	}
	public BottomShow getBs() {
		return bs;
	}

	public void setBs(BottomShow bs) {
		this.bs = bs;
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getItemViewType(int position) {
		Weibo wb = list.get(position);
		return wb.isCopy() ? TYPE_COPY : TYPE_ORIGINAL;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			OrgViewHolder holder1 = null;
             CopyViewHolder holder2 = null;
			int type = getItemViewType(position);
			// Only a freshly inflated view needs its children looked up; the holder is stored in
			// the tag so later reuse skips findViewById.
			if (convertView == null) {
				switch (type) {
				case TYPE_ORIGINAL:
					convertView = inflater.inflate(R.layout.weibo_item, parent,
							false);
					holder1 = new OrgViewHolder();

					holder1.tvName = (TextView) convertView
							.findViewById(R.id.tv_name);
					holder1.tvTime = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder1.tvLocation = (TextView) convertView
							.findViewById(R.id.tv_location);
					holder1.tvContent = (IconTextView) convertView
							.findViewById(R.id.tv_content);
					holder1.tvFrom = (TextView) convertView
							.findViewById(R.id.tv_from);
					holder1.tvReplyCt1 = (IconTextView) convertView
							.findViewById(R.id.tv_reply_content1);
					holder1.tvReplyCt2 = (IconTextView) convertView
							.findViewById(R.id.tv_reply_content2);

					holder1.ivContent = (ImageView) convertView
							.findViewById(R.id.iv_content);
					holder1.ivHead = (ImageView) convertView
							.findViewById(R.id.iv_head);
					holder1.ivReplyHead1 = (ImageView) convertView
							.findViewById(R.id.iv_reply_head1);
					holder1.ivReplyHead2 = (ImageView) convertView
							.findViewById(R.id.iv_reply_head2);
					holder1.btnReply = (Button) convertView
							.findViewById(R.id.btn_reply);
					holder1.llReplay1=(LinearLayout) convertView
							.findViewById(R.id.ll_replay1);
					holder1.llReplay2=(LinearLayout) convertView
							.findViewById(R.id.ll_replay2);
					holder1.tl_opt=(TableLayout) convertView
							.findViewById(R.id.tl_opt);
					holder1.tv_copy=(TextView) convertView
							.findViewById(R.id.tv_copy);
					holder1.tv_praise=(TextView) convertView
							.findViewById(R.id.tv_praise);
					holder1.et_reply=(EditText) convertView
							.findViewById(R.id.et_reply);
					holder1.v_line=convertView
							.findViewById(R.id.v_line);
					Log.e("convertView = NULL TYPE_ORIGINAL");
					convertView.setTag(holder1);
					break;
				case TYPE_COPY:
					convertView = inflater.inflate(R.layout.weibo_copy_item,
							parent, false);
					holder2 = new CopyViewHolder();
					holder2.tvContent = (IconTextView) convertView
							.findViewById(R.id.tv_content);
					holder2.tvCopyCt = (IconTextView) convertView
							.findViewById(R.id.tv_src_content);
					holder2.tvFrom = (TextView) convertView
							.findViewById(R.id.tv_from);
					holder2.tvLocation = (TextView) convertView
							.findViewById(R.id.tv_location);
					holder2.tvName = (TextView) convertView
							.findViewById(R.id.tv_name);
					holder2.tvTime =(TextView) convertView
								.findViewById(R.id.tv_time);
						holder2.ivHead = (ImageView) convertView
								.findViewById(R.id.iv_head);
						holder2.ivCopyCt = (ImageView) convertView
								.findViewById(R.id.iv_src_content);
						holder2.btnReply = (Button) convertView
								.findViewById(R.id.btn_reply);
				
				holder2.tl_opt=(TableLayout) convertView
						.findViewById(R.id.tl_opt);
				holder2.tv_copy=(TextView) convertView
						.findViewById(R.id.tv_copy);
				holder2.tv_praise=(TextView) convertView
						.findViewById(R.id.tv_praise);
				holder2.et_reply=(EditText) convertView
						.findViewById(R.id.et_reply);
				holder2.v_line=convertView
						.findViewById(R.id.v_line);
				Log.e("convertView = NULL TYPE_COPY");
	       convertView.setTag(holder2);

					break;

				}
			} else {
				// ListView passes back only a convertView of the same view type, so the tag cast
				// matches the holder class for that layout.
				switch (type) {
				case TYPE_ORIGINAL:
					holder1 = (OrgViewHolder) convertView.getTag();
					break;
				case TYPE_COPY:
					holder2 = (CopyViewHolder) convertView.getTag();
					break;
				}
			}


		        Weibo  wb = list.get(position);
			switch (type) {
			case TYPE_ORIGINAL:
				holder1.tvName.setText(wb.getNick());
				// The timestamp string is parsed as a long; a non-numeric or null value throws
				// here and the row is not built.
				holder1.tvTime.setText(TimeUtil.converTime(Long
						.parseLong(wb.getTimestamp())));
				holder1.tvLocation.setText(wb.getLocation());
				// A hide value of 0 shows the location; any other value hides it.
				if (wb.getHide() == 0) {
					holder1.tvLocation.setVisibility(View.VISIBLE);
				} else {
					holder1.tvLocation.setVisibility(View.GONE);
				}
				holder1.tvFrom.setText("来自" + wb.getFrom());

				holder1.tvContent.setText(wb.getContent());
				// showOpt drives the option table, the divider line and the button background
				// together, so the three stay consistent after a toggle.
				if(wb.isShowOpt()){
					holder1.tl_opt.setVisibility(View.VISIBLE);
					holder1.v_line.setVisibility(View.GONE);
					holder1.btnReply.setBackgroundResource(R.drawable.reply_close);
				}else{
					holder1.tl_opt.setVisibility(View.GONE);
					holder1.v_line.setVisibility(View.VISIBLE);
					holder1.btnReply.setBackgroundResource(R.drawable.reply_open);
				}
				int  rc = wb.getReplyCount();
				int  cc = wb.getCopyCount();
				int  pc = wb.getPraiseNum();
                // The button shows the sum of reply, copy and praise counts; for example 3
                // replies, 1 copy and 5 praises display as 9.
                holder1.btnReply.setText((rc+cc+pc)+"");
				// The position stored in the tag is what clickListener reads back to find the
				// entry.
				holder1.btnReply.setTag(position);
				holder1.btnReply.setOnClickListener(clickListener);
				List<Weibo> replyList = wb.getSubList();
				String imrUrl;
				// At most the first two replies are shown and later ones are ignored; each reply
				// line is the nick, a colon, then the content.
				if (replyList != null && !replyList.isEmpty()) {
					if (replyList.size() == 1) {
						Weibo rwb0=replyList.get(0);
						holder1.tvReplyCt1
								.setText(rwb0.getNick()+":"+rwb0
										.getContent());
						// A relative head path gets the server prefix, while a value that is
						// already an http or https URL is used unchanged.
						imrUrl = "http://open.appserver.example/api" + replyList.get(0).getHead();
						String oldImg = replyList.get(0).getHead();
						if (URLUtil.isNetworkUrl(oldImg)) {
							imrUrl = oldImg;
						}

						FileUtils.setImageSrc(mContext,
								holder1.ivReplyHead1, imrUrl,
								R.drawable.imag_icon, mListView,round);
						holder1.llReplay1.setVisibility(View.VISIBLE);
						holder1.llReplay2.setVisibility(View.GONE);
						// The reply author's uid is kept in the tag for headClick to read.
						holder1.ivReplyHead1.setTag(rwb0.getUid());
						holder1.ivReplyHead1.setOnClickListener(headClick);
					
					} else if (replyList.size() >= 2) {
						Weibo rwb0=replyList.get(0);
						Weibo rwb1=replyList.get(1);
						holder1.tvReplyCt1
								.setText(rwb0.getNick()+":"+rwb0
										.getContent());
						holder1.tvReplyCt2
								.setText(rwb1.getNick()+":"+rwb1
										.getContent());
						imrUrl = "http://open.appserver.example/api" + replyList.get(0).getHead();
						String oldImg = replyList.get(0).getHead();
						if (URLUtil.isNetworkUrl(oldImg)) {
							imrUrl = oldImg;
						}
						String imrUrl1 = "http://open.appserver.example/api"
								+ replyList.get(1).getHead();
						String oldImg1 = replyList.get(1).getHead();
						if (URLUtil.isNetworkUrl(oldImg1)) {
							imrUrl1 = oldImg1;
						}
						FileUtils.setImageSrc(mContext,
								holder1.ivReplyHead1, imrUrl,
								R.drawable.imag_icon, mListView,round);
						FileUtils.setImageSrc(mContext,
								holder1.ivReplyHead2, imrUrl1,
								R.drawable.imag_icon, mListView,round);
						holder1.llReplay1.setVisibility(View.VISIBLE);
						holder1.llReplay2.setVisibility(View.VISIBLE);
						
						holder1.ivReplyHead1.setTag(rwb0.getUid());
						holder1.ivReplyHead1.setOnClickListener(headClick);
						holder1.ivReplyHead2.setTag(rwb1.getUid());
						holder1.ivReplyHead2.setOnClickListener(headClick);
					}
				}else{//隐藏拼接的评论
					// With no replies both reply rows are hidden, so a recycled view does not keep
					// the previous entry's replies.
					holder1.llReplay1.setVisibility(View.GONE);
					holder1.llReplay2.setVisibility(View.GONE);
				
				}  
				
				// All three option controls carry the row position, which editListener passes on
				// to bs.show.
				holder1.et_reply.setTag(position);
				holder1.tv_copy.setTag(position);
				holder1.tv_praise.setTag(position);
				
				holder1.et_reply.setOnClickListener(editListener);
				holder1.tv_copy.setOnClickListener(editListener);
				holder1.tv_praise.setOnClickListener(editListener);
		
			
				// The content image uses a longer prefix than head images and is loaded as a
				// background with pic_bg as placeholder; without an image the view is removed from
				// layout.
				if (!TextUtils.isEmpty(wb.getImage())) {
					holder1.ivContent.setVisibility(View.VISIBLE);
					 imrUrl = "http://open.appserver.example/api/460" + wb.getImage();
					String oldImg = wb.getImage();
					if (URLUtil.isNetworkUrl(oldImg)) {
						imrUrl = oldImg;
					}
					FileUtils.setBackground(mContext,
							holder1.ivContent, imrUrl,
							R.drawable.pic_bg, mListView);
				} else {
					holder1.ivContent.setVisibility(View.GONE);
				}
				imrUrl = "http://open.appserver.example/api" + wb.getHead();
				String oldImg = wb.getHead();
				if (URLUtil.isNetworkUrl(oldImg)) {
					imrUrl = oldImg;
				}
				FileUtils.setImageSrc(mContext, holder1.ivHead, imrUrl,
						R.drawable.imag_icon, mListView,round);
				holder1.ivHead.setTag(wb.getUid());
				holder1.ivHead.setOnClickListener(headClick);
				break;
			case TYPE_COPY:
				if(wb.isShowOpt()){
					holder2.tl_opt.setVisibility(View.VISIBLE);
					holder2.v_line.setVisibility(View.GONE);
					holder2.btnReply.setBackgroundResource(R.drawable.reply_close);
				}else{
					holder2.tl_opt.setVisibility(View.GONE);
					holder2.v_line.setVisibility(View.VISIBLE);
					holder2.btnReply.setBackgroundResource(R.drawable.reply_open);
				}
				
			    holder2.tvName.setText(wb.getNick());
				holder2.tvTime.setText(TimeUtil.converTime(Long
						.parseLong(wb.getTimestamp())));
				holder2.tvLocation.setText(wb.getLocation());
				if (wb.getHide() == 0) {
					holder2.tvLocation.setVisibility(View.VISIBLE);
				} else {
					holder2.tvLocation.setVisibility(View.GONE);
				}
				holder2.tvFrom.setText("来自" + wb.getFrom());

				// The copy's own text gets a comment label prefix, while the quoted source goes in
				// tvCopyCt below.
				holder2.tvContent.setText("评论:"+wb.getContent());
				// A type of 2 always shows the deleted notice; for other types an empty srcId
				// shows the author-deleted notice, and only a present srcId shows the source nick
				// and text.
				if (wb.getType() != 2) {
					if (TextUtils.isEmpty(wb.getSrcId())) {
						holder2.tvCopyCt.setText("此动态内容已被作者删除");
					} else {

						holder2.tvCopyCt.setText(wb.getSrcNick()
								+ "：" + wb.getSrcText());
					}
				} else {
					holder2.tvCopyCt.setText("此动态内容已被删除");
				}
				int  ocrc = wb.getReplyCount();
				int  occc = wb.getCopyCount();
				int  ocpc = wb.getPraiseNum();
                holder2.btnReply.setText(ocrc+occc+ocpc+"");
				holder2.btnReply.setTag(position);
				holder2.tv_copy.setTag(position);
				holder2.tv_praise.setTag(position);
				holder2.btnReply.setOnClickListener(clickListener);
				holder2.et_reply.setOnClickListener(editListener);
				holder2.tv_copy.setOnClickListener(editListener);
				holder2.tv_praise.setOnClickListener(editListener);
				holder2.et_reply.setTag(position);
				// The quoted source image follows the same prefix rule as the content image of an
				// original post.
				if (!TextUtils.isEmpty(wb.getSrcImage())) {
							holder2.ivCopyCt.setVisibility(View.VISIBLE);
							String srcImg= "http://open.appserver.example/api/460"+ wb.getSrcImage();
							String oldsrcImg = wb.getSrcImage();
							if (URLUtil.isNetworkUrl(oldsrcImg)) {
								srcImg = oldsrcImg;
							}
							FileUtils.setBackground(mContext,
									holder2.ivCopyCt,srcImg,
									R.drawable.pic_bg, mListView);
						} else {
							holder2.ivCopyCt.setVisibility(View.GONE);
						}
				String headUrl = "http://open.appserver.example/api" + wb.getHead();
				String oldhImg = wb.getHead();
				if (URLUtil.isNetworkUrl(oldhImg)) {
					headUrl = oldhImg;
				}

				FileUtils.setImageSrc(mContext, holder2.ivHead, headUrl,
						R.drawable.imag_icon, mListView,round);
				holder2.ivHead.setTag(wb.getUid());
				holder2.ivHead.setOnClickListener(headClick);
				break;

			}
		
		return convertView;
	}
	/**
	 * Handles reply, copy and praise taps inside an open option panel. It acts only when
	 * currentShow is not -1. It first closes that panel, then maps the tapped view id to an action
	 * code (praise 3, copy 2, reply 1, default 1) and hands it with the tagged position to
	 * bs.show.
	 */
	private View.OnClickListener editListener= (new View.OnClickListener() {
		public void onClick(View v) {
			if(currentShow!=-1){
			Weibo 	    wb = list.get(currentShow);
			wb.setShowOpt(false);
			list.set(currentShow,wb);
			currentShow=-1;
			// The tag holds the Integer position set in getView, so the cast relies on getView
			// having run for this row.
			int pos = (Integer) v.getTag();
			int type = 1;
			if (bs != null) {

				switch (v.getId()) {
				case R.id.tv_praise:
					type = 3;
					break;
				case R.id.tv_copy:
					type = 2;
					break;
				case R.id.et_reply:
					type = 1;
					break;
				}
				bs.show(type, pos);
			}
			notifyDataSetChanged() ;
			}
		}
	});
	/**
	 * Opens UserAct with the uid string kept in the tapped head's tag as the uid extra; the tag
	 * must be a String or the cast fails.
	 */
	private View.OnClickListener headClick= (new View.OnClickListener() {
		public void onClick(View v) {
			String uid=(String)v.getTag();
			Intent it = new Intent(mContext, UserAct.class);
			it.putExtra("uid", uid);
			mContext.startActivity(it);
		}
	});
	/**
	 * Toggles the option panel of the tapped row. If the bottom area is showing, the tap only
	 * hides it and leaves panels as they are. Otherwise a tap on the open row closes it, a tap
	 * elsewhere while another row is open closes that one and opens this one, and a tap with none
	 * open opens this row. Example: panel open at 2, tap row 5 gives row 2 showOpt false,
	 * currentShow 5, row 5 showOpt true.
	 */
	private View.OnClickListener clickListener = (new View.OnClickListener() {
		public void onClick(View v) {
			if (bs != null && bs.isShow()) {
				bs.hide();
				return;
			}
			int pos = (Integer) v.getTag();
			Weibo 	    pwb = list.get(pos);
			if(pos==currentShow){
				pwb.setShowOpt(false);
				list.set(pos,pwb);
				currentShow=-1;
			}else if(currentShow!=-1){
//				只允许打开一个
			Weibo 	    wb = list.get(currentShow);
			// The previous entry is only reset if its flag is still set; currentShow moves to the
			// new row either way.
			if(wb.isShowOpt()){
				wb.setShowOpt(false);
			list.set(currentShow,wb);
			}
			currentShow=pos;
			Weibo	 wb2 = list.get(pos);
			wb2.setShowOpt(true);
			list.set(pos,wb2);
			}else{
				pwb.setShowOpt(true);
				 list.set(pos,pwb);
			    currentShow=pos;
			}
			notifyDataSetChanged() ;
		}
	});
	
	/**
	 * Child views of the original-post layout, looked up once per inflated row and reused through
	 * the view tag.
	 */
	static class OrgViewHolder {
		TextView tvName;
		TextView tvTime;
		TextView tvLocation;
		IconTextView tvContent;
		TextView tvFrom;
		IconTextView tvReplyCt1;
		IconTextView tvReplyCt2;
		ImageView ivHead, ivContent, ivReplyHead1, ivReplyHead2;
		Button btnReply;
		LinearLayout llReplay1;
		LinearLayout llReplay2;
		TextView tv_copy;
		TextView tv_praise;
		EditText et_reply;
		TableLayout tl_opt;
		View v_line;
	}

	/**
	 * Child views of the copy layout; it holds a quoted text and image instead of the reply rows
	 * of the original layout.
	 */
	static class CopyViewHolder {
		TextView tvName;
		TextView tvTime;
		TextView tvLocation;
		IconTextView tvContent;
		IconTextView tvCopyCt;

		TextView tvFrom;
		ImageView ivHead, ivCopyCt;

		Button btnReply;
		TextView tv_copy;
	    TextView tv_praise;
		EditText et_reply;
		TableLayout tl_opt;
		View v_line;
	}
	
	/**
	 * Implemented by the host: show receives the action code from editListener (1 reply, 2 copy, 3
	 * praise) and the row position, and isShow lets a counter tap close the bottom area first.
	 */
	public interface BottomShow {
		public boolean isShow();
		public void hide();
		public void show(int type, int position);
	}
	/**
	 * Closes any open panel and resets currentShow; when no panel is open it changes nothing and
	 * skips the refresh.
	 */
	public void clearAllShow(){
		if(currentShow!=-1){
		Weibo 	    wb = list.get(currentShow);
		wb.setShowOpt(false);
		list.set(currentShow,wb);
		currentShow=-1;
		notifyDataSetChanged();
		}
	}
	
}
