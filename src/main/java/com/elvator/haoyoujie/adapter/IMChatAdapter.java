/*
 * Renders a chat conversation as list rows and plays voice messages from the same adapter. getView
 * uses the right-hand layout for messages with type 0 and the left-hand layout for all others. It
 * then shows text, an image or a voice bubble according to the message kind and status. Taps on
 * image or voice bubbles go through ImgClickListener, which either queues a Task for
 * MessageService or, for a local file, opens the image viewer or calls play. play, onPrepared,
 * onCompletion and onError share one MediaPlayer and the mediaPath and msgMd5 fields, and mark the
 * playing message with setPlay so the next getView starts or stops its animation.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvator.haoyoujie.bean.Message;
import com.elvator.haoyoujie.control.Task;
import com.elvator.haoyoujie.service.MessageService;
import com.elvator.haoyoujie.ui.ImageViewAct;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.UserAct;
import com.elvator.haoyoujie.widget.IconTextView;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.Md5;
import com.elvator.haoyoujied.util.RegexUtil;
import com.elvator.haoyoujied.util.TextUtil;
import com.elvator.haoyoujied.util.TimeUtil;
import com.elvator.haoyoujied.util.ToolUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class IMChatAdapter extends ArrayListAdapter<Message> implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	/**
	 * Posts the deferred start or stop of the voice animations that getView builds.
	 */
	private Handler animHandler = new Handler();
	/**
	 * Created in the constructor, released and nulled by releaseMediaplayer, and recreated by
	 * preparePlayer when it is null.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Avatar address shown on every left-hand row, so all incoming messages use this one image.
	 */
	String imgUrl;
	/**
	 * Local voice file that ImgClickListener sets just before calling play; preparePlayer reads it
	 * as the data source.
	 */
	private String mediaPath;
	/**
	 * Field1 value of the message being played; play and onCompletion use it to find which row's
	 * play flag to set or clear.
	 */
	private String msgMd5;
	/**
	 * Set by the caller through the setters; getView reads only sWidth, and while it is 0 the
	 * computed width is negative, so no max width is applied.
	 */
	private int sWidth,sHeight;
	/**
	 * Field initializers run before this body, so space holds 2 briefly and then becomes 2dp in
	 * pixels, e.g. 4 at a density of 2.
	 */
	public IMChatAdapter(Context ctx, List<Message> list, String imgUrl,
			ListView lv) {
		super(list, ctx, lv);
		this.imgUrl = imgUrl;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		space = (int)ToolUtils.dip2px(ctx, 2);
	}
	
	

	public int getsWidth() {
		return sWidth;
	}



	public void setsWidth(int sWidth) {
		this.sWidth = sWidth;
	}



	public int getsHeight() {
		return sHeight;
	}



	public void setsHeight(int sHeight) {
		this.sHeight = sHeight;
	}



	/**
	 * convertView is ignored, so each call inflates and fully sets up a new row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Message msg = mList.get(position);
		View view;
		final ImageView img;
		final AnimationDrawable animationDrawable;
		final ProgressBar pb;
		int proVal;
		final TextView sendTime, contentTv;
		if (msg.getMsgType() == 0) {
			// 走已发送消息类型
			view = LayoutInflater.from(mContext).inflate(R.layout.chat_right,
					null);
			View imgArea = view.findViewById(R.id.img_area);
			sendTime = (TextView) view.findViewById(R.id.send_time);
			contentTv = (IconTextView) view.findViewById(R.id.msg_content);
			// getSendTime is treated as milliseconds and divided by 1000 before formatting, e.g.
			// 90500 becomes 90.
			sendTime.setText(TimeUtil.converTime(Long.valueOf(msg.getSendTime())/1000));
			TextView status = (TextView) view.findViewById(R.id.send_status);
			TextView duration = (TextView) view.findViewById(R.id.duration);
			View v_space = view.findViewById(R.id.v_space);
			// Reserves 110dp of the screen width; e.g. sWidth 1080 at a density of 3 gives 1080 -
			// 330 = 750 px as the max text width.
			int w = sWidth - (int)ToolUtils.dip2px(mContext, 110);
		
			if(w > 0){
				contentTv.setMaxWidth(w);
			}
			// Kind 0 is plain text. Statuses 2, 4 and 3 each pick their own badge text and
			// background, and any other status falls through to the sending label.
			if (msg.getMsgKind() == 0) {
				imgArea.setVisibility(View.GONE);
				contentTv.setVisibility(View.VISIBLE);
				if (msg.getStatus() == 2) {
					status.setText(R.string.chat_status_success);
					status.setBackgroundResource(R.drawable.chat_status_succ2);
					status.setVisibility(View.VISIBLE);
				} else if (msg.getStatus() == 4) {
					status.setText(R.string.chat_status_fail);
					status.setBackgroundResource(R.drawable.chat_status_fail2);
					status.setVisibility(View.VISIBLE);
				}
				else if (msg.getStatus() == 3) {
					status.setText(R.string.chat_status_readed);
					status.setBackgroundResource(R.drawable.chat_status_readed2);
					status.setVisibility(View.VISIBLE);
				}
				else {
					status.setText(R.string.chat_status_sending);
					status.setBackgroundResource(R.drawable.chat_status_succ2);
					status.setVisibility(View.VISIBLE);
				}
				contentTv.setText(msg.getTextMsg());
			}else if (msg.getMsgKind() == 1 || msg.getMsgKind() == 17) {//单图消息
				imgArea.setVisibility(View.VISIBLE);
				contentTv.setVisibility(View.GONE);
				duration.setVisibility(View.GONE);
				img = (ImageView) imgArea.findViewById(R.id.load_img);
				pb = (ProgressBar) imgArea.findViewById(R.id.load_progress);
				Log.e("textMsg:" + msg.getTextMsg());
				File f = new File(msg.getTextMsg());
				if (f.exists()) {
					proVal = pb.getProgress();
					// Progress only moves forward, so a smaller msg.progress cannot pull the bar
					// back.
					if (msg.progress > proVal) {
						pb.setProgress(msg.progress);
					}
					FileUtils.setLocalImage(mContext, msg.getTextMsg(), img,
							R.drawable.load_img_fail,ToolUtils.dip2px(mContext, 50),ToolUtils.dip2px(mContext, 50));
				}
				// The tag and listener sit on the whole bubble, and the listener keeps its own
				// reference to msg.
				View tl = view.findViewById(R.id.tl_chat);
				tl.setTag(msg);
				tl.setOnClickListener(new ImgClickListener(msg));

				// Status 4 shows the failure badge, status 6 hides only the bar, and any other
				// status hides the badge and shows the bar.
				if (msg.getStatus() == 4) {
					status.setText(R.string.chat_status_fail);
					status.setBackgroundResource(R.drawable.chat_status_fail2);
					status.setVisibility(View.VISIBLE);
					pb.setVisibility(View.GONE);
				} else if (msg.getStatus() == 6) {
					pb.setVisibility(View.GONE);
				} else {
					status.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
				}
			} else if (msg.getMsgKind() == 4 || msg.getMsgKind() == 20 || msg.getMsgKind() == 99) {
				// 语音消息
				imgArea.setVisibility(View.VISIBLE);
				contentTv.setVisibility(View.GONE);
				img = (ImageView) imgArea.findViewById(R.id.load_img);
				img.setBackgroundResource(R.anim.chat_left_anim);
				duration.setVisibility(View.VISIBLE);
				// Field2 holds whole seconds, and the spacer grows by space pixels per second;
				// e.g. "5" with space 4 gives a 20 px spacer and the label 5''. Text that is not a
				// number after trim makes Integer.parseInt throw.
				if(!TextUtils.isEmpty(msg.getField2())){
					duration.setText(msg.getField2() + "''");
					int dur = Integer.parseInt(msg.getField2().trim());
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(space*dur,1);
					v_space.setLayoutParams(p);
				}
				pb = (ProgressBar) imgArea.findViewById(R.id.load_progress);
				Log.e("textMsg:" + msg.getTextMsg());
				File f = new File(msg.getTextMsg());
				if (f.exists()) {
					proVal = pb.getProgress();
					if (msg.progress > proVal) {
						pb.setProgress(msg.progress);
					}
				}
				View tl = view.findViewById(R.id.tl_chat);
				tl.setTag(msg);
				tl.setOnClickListener(new ImgClickListener(msg));

				if (msg.getStatus() == 4) {
					status.setText(R.string.chat_status_fail);
					status.setBackgroundResource(R.drawable.chat_status_fail2);
					status.setVisibility(View.VISIBLE);
					pb.setVisibility(View.GONE);
				} else if (msg.getStatus() == 6) {
					pb.setVisibility(View.GONE);
					
					// The background was set to an animation resource above, so it is cast to
					// AnimationDrawable.
					animationDrawable = (AnimationDrawable) img.getBackground();
					// Deferred by 50 ms so it runs after getView has returned the row. For a
					// message flagged as playing it toggles the animation; otherwise it stops a
					// running one.
					animHandler.postDelayed(new Runnable() {
		                @Override
		                public void run() {
		                	if(msg.isPlay()){
		            				if(animationDrawable.isRunning()){
		            					animationDrawable.stop();	
		            				}else{
		            					animationDrawable.start();	
		            				}
		            		}else if(animationDrawable.isRunning()){
		            			animationDrawable.stop();	
		            		}
		                }
		            }, 50);
				} else {
					status.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
				}
			} 
		} else {
			// 走他人发送消息类型
			view = LayoutInflater.from(mContext).inflate(R.layout.chat_left,
					null);
			sendTime = (TextView) view.findViewById(R.id.send_time);
			contentTv = (IconTextView) view.findViewById(R.id.msg_content);
			ImageView userIcon = (ImageView) view.findViewById(R.id.user_icon);
			final View imgArea = view.findViewById(R.id.img_area);
			img = (ImageView) imgArea.findViewById(R.id.load_img);
			pb = (ProgressBar) imgArea.findViewById(R.id.load_progress);
			TextView duration = (TextView) view.findViewById(R.id.tv_duration);
			View v_space = view.findViewById(R.id.v_space);
			// The tag carries the receiver id that headClick passes to UserAct.
			setImageSrc(userIcon, imgUrl,
					R.drawable.imag_icon);
			userIcon.setTag(msg.getReceiver());
			userIcon.setOnClickListener(headClick);
			if (msg.getMsgKind() == 1 || msg.getMsgKind() == 17) {// 单图片消息
				imgArea.setVisibility(View.VISIBLE);
				contentTv.setVisibility(View.GONE);
				File f = new File(msg.getTextMsg());
				duration.setVisibility(View.GONE);
				// A received image shows the local file only when its status is 6 and the file
				// exists. Status 4 shows the failure image, and any other status shows the default
				// placeholder.
				if (msg.getStatus() == 6
						&& f.exists()) {
					FileUtils.setLocalImage(mContext, msg.getTextMsg(), img,
							R.drawable.chat_default,ToolUtils.dip2px(mContext, 50),ToolUtils.dip2px(mContext, 50));
				} else if (msg.getStatus() == 4) {
					img.setImageResource(R.drawable.load_img_fail);
				} else {
					img.setImageResource(R.drawable.chat_default);
				}
				if (msg.getStatus() == 0) {
					pb.setVisibility(View.GONE);
				}
				view.findViewById(R.id.tl_chat).setOnClickListener(
						new ImgClickListener(msg));
				// Statuses 7 and 10 show and advance the bar, while 0, 4 and 6 hide it. Any other
				// status leaves the layout's default visibility.
				if (msg.getStatus() == 7
						|| msg.getStatus() == 10) {
					pb.setVisibility(View.VISIBLE);	
					proVal = pb.getProgress();
					if (msg.progress > proVal) {
						pb.setProgress(msg.progress);
					}
				}
				else if(msg.getStatus() == 6){
					pb.setVisibility(View.GONE);
				}
				else if(msg.getStatus() == 4){
					pb.setVisibility(View.GONE);
				}
				
			}
			else
			if (msg.getMsgKind() == 4 || msg.getMsgKind() == 20 || msg.getMsgKind() == 99) {
				// 语音消息
				imgArea.setVisibility(View.VISIBLE);
				contentTv.setVisibility(View.GONE);
				duration.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(msg.getField2())){
					duration.setText(msg.getField2() + "''");
					int dur = Integer.parseInt(msg.getField2().trim());
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(space*dur,1);
					v_space.setLayoutParams(p);
				}
				img.setBackgroundResource(R.anim.chat_right_anim);
				view.findViewById(R.id.tl_chat).setOnClickListener(
						new ImgClickListener(msg));
				// Incoming voice rows never show a progress bar, and unlike sent voice rows they
				// schedule the animation check for every status.
				pb.setVisibility(View.GONE);
				animationDrawable = (AnimationDrawable) img.getBackground();
				animHandler.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	if(msg.isPlay()){
	            				if(animationDrawable.isRunning()){
	            					animationDrawable.stop();	
	            				}else{
	            					animationDrawable.start();	
	            				}
	            		}else if(animationDrawable.isRunning()){
	            			animationDrawable.stop();	
	            		}
	                }
	            }, 50);
			}
			else {//文本消息
				// Any kind other than the image and voice kinds falls back to plain text.
				imgArea.setVisibility(View.GONE);
				contentTv.setVisibility(View.VISIBLE);
				contentTv.setText(msg.getTextMsg());	
			}
			sendTime.setText(TimeUtil.converTime(Long.valueOf(msg.getSendTime())/1000));
		}
		return view;
	}


	/**
	 * Pixels of voice-bubble spacer per second of audio; the constructor overwrites this value.
	 */
	int space = 2;
	private int getVolume() {
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}

	/**
	 * Reuses the current player or makes a new one, points its three callbacks at this adapter,
	 * and prepares asynchronously so that onPrepared starts playback. Exceptions are only logged,
	 * and then nothing plays.
	 */
	private void preparePlayer() {
		if (mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(mediaPath);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			Log.e(e.getMessage());
		} catch (IllegalStateException e) {
			Log.e(e.getMessage());
		} catch (IOException e) {
			Log.e(e.getMessage());
		}
	}

	/**
	 * A tap while anything is playing only stops playback and clears every play flag. Otherwise
	 * the player is prepared from mediaPath, all flags are cleared, and the first message whose
	 * field1 equals msgMd5 is marked as playing. In both cases the list is redrawn so that getView
	 * starts or stops the animations.
	 */
	private void play(String  msgMd5) {
		this.msgMd5 = msgMd5;
		if (!TextUtils.isEmpty(mediaPath)) {
			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				mediaPlayer.stop();
				mediaPlayer.reset();
				for (int i = 0; i < mList.size(); i++) {
					Message msg = mList.get(i);
					msg.setPlay(false);
					mList.set(i, msg);
				}
			}
			else{
				preparePlayer();
				for (int i = 0; i < mList.size(); i++) {
					Message msg = mList.get(i);
					msg.setPlay(false);
					mList.set(i, msg);
				}
				for (int i = 0; i < mList.size(); i++) {
					Message msg = mList.get(i);
					if(msgMd5 != null && msgMd5.equals(msg.getField1())){
						msg.setPlay(true);
						mList.set(i, msg);
						break;
					}
				}
			}
			((ListView)mListView).setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			notifyDataSetChanged();
		}
	}

	/**
	 * Opens UserAct for the id stored in the clicked avatar's tag.
	 */
	private View.OnClickListener headClick = new View.OnClickListener() {
		public void onClick(View p) {
			String uid = (String) p.getTag();
			Intent it = new Intent(mContext, UserAct.class);
			it.putExtra("uid", uid);
			mContext.startActivity(it);
		}
	};

	/**
	 * Bound to one message when created; that message's status at click time decides the action.
	 */
	class ImgClickListener implements View.OnClickListener {
		private Message msg;

		public ImgClickListener(Message msg) {
			this.msg = msg;
		}

		public void onClick(View v) {
			Log.e("Img Click:" + msg.getId() + ",Status:"
					+ msg.getStatus());
			if (msg != null && (msg.getMsgKind() == 1 || msg.getMsgKind() == 17)) {
				// Status 0 queues a ReceiptMsg task that carries the message under "data" for
				// MessageService. Status 6 opens the local file in ImageViewAct if it exists.
				if (msg.getStatus() == 0) {
					((ListView)mListView).setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("data", msg);
					Task t = new Task(11,
							param);
					t.setType(Task.TaskType.ReceiptMsg);
					MessageService.addTask(t);
				} else if (msg.getStatus() == 6) {
					File f = new File(msg.getTextMsg());
					if (f.exists()) {
						Intent intent = new Intent(mContext,
								ImageViewAct.class);
						intent.putExtra("data", msg.getTextMsg());
						mContext.startActivity(intent);
					}
				}
			}
			else if (msg != null && (msg.getMsgKind() == 4 || msg.getMsgKind() == 20 || msg.getMsgKind() == 99)) {
				if (msg.getStatus() == 0) {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("data", msg);
					Task t = new Task(11,
							param);
					t.setType(Task.TaskType.ReceiptMsg);
					MessageService.addTask(t);
				} else if (msg.getStatus() == 6) {
					File f = new File(msg.getTextMsg());
					if (f.exists()) {
						// The file's MD5 must match field1, compared without regard to case; on a
						// mismatch a toast is shown and nothing plays.
						String md5 = Md5.md5sum(msg.getTextMsg());
						if(md5.equalsIgnoreCase(msg.getField1())){
							mediaPath = msg.getTextMsg();
							play(msg.getField1());
						}
						else{
							Toast.makeText(mContext, "语音文件已经损坏!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Releases the player, clears the play flag of the message matched by msgMd5, and redraws
	 * without scrolling; the next play recreates the player through preparePlayer.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		releaseMediaplayer();
		Log.e("Play Finish!");
		for (int i = 0; i < mList.size(); i++) {
			Message msg = mList.get(i);
			if(msgMd5 != null && msgMd5.equals(msg.getField1())){
				msg.setPlay(false);
				mList.set(i, msg);
				break;
			}
		}
		((ListView)mListView).setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		notifyDataSetChanged();
	}

	public void releaseMediaplayer() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mediaPlayer.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Frees the player after an error; preparePlayer creates a new one on the next play.
		releaseMediaplayer();
		return false;
	}
	
	/**
	 * Adds a space after every face name found in TextUtil.faceNameToDrawableId. It then gives
	 * TextUtil.decorateFaceInStr the start and end positions of each slash followed by one to
	 * three Chinese or Latin letters, and sets the decorated result. Null text leaves the view
	 * unchanged.
	 */
	private void setChatText(TextView tv, String msg) {
		if (msg != null) {
			Map<String, Integer> m = TextUtil.faceNameToDrawableId;
			Set<String> set = m.keySet();
			for (String s : set) {
				msg = msg.replace(s, s + " ");
			}
			SpannableString spannable = new SpannableString(msg);
			spannable = TextUtil.decorateFaceInStr(
					spannable,
					RegexUtil.getStartAndEndIndex(msg,
							Pattern.compile("\\/[\u4e00-\u9fa5a-zA-Z]{1,3}")),
					mContext.getResources());
			tv.setText(spannable);
		}
	}
}
