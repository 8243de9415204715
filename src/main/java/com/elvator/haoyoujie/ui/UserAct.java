/*
 * Shows another user's profile, selected by the "uid" intent extra, and lets the viewer act on
 * that user. On create it binds the views, then init starts three background tasks: one loads up
 * to four album thumbnails, one fetches the profile behind a progress dialog, and one records the
 * visit. The profile response fills the shared User field ud, which then drives the detail view,
 * the title line, the button labels and the background. Button taps run BtnTask threads that call
 * the server, flip flags in ud and post toasts and label changes back through handler. Taps are
 * ignored until ud is loaded, except the flower button.
 */
package com.elvator.haoyoujie.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.content.TOtherUserData;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.json.bean.User;
import com.elvator.haoyoujie.widget.BorderImageView;
import com.elvator.haoyoujie.widget.ScrcoolTab;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.TimeUtil;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the friend, flower, chat, collect and blacklist buttons. The
 * back, dt and data buttons get their own anonymous listeners.
 */
public class UserAct extends BaseActivity implements View.OnClickListener
{
	/**
	 * Joined with the numeric bgitem value to name a drawable, so bgitem "3" looks up "my_ba_3".
	 */
	private static final String BG_IMG_PREFIX = "my_ba_";
	/**
	 * The thread running rn_bar.doWork. startMove stops and joins any previous one before starting
	 * a new one.
	 */
	private myThread mThread;
	private ScrcoolTab rn_bar;
	private ViewFlipper vf_content,vf_dt;
	private final String[] title =
	{
	        "资料","动态"
	};
	private Button btnFriend, btnPlus, btnChat, btnCollect, btnBlack,btn_dt,btn_data;
	private ImageButton back;
	private TextView tv_title, tv_addr;
	private TOtherUserData content;
	/**
	 * Profile of the viewed user. It is null until GetTask parses a successful response. BtnTask
	 * threads flip its idol, collect and black flags after the server confirms.
	 */
	private User ud;
	/**
	 * Non-null only while the loading dialog is up. stopProgressBar clears it, so the next
	 * startProgressBar builds a new dialog.
	 */
	private ProgressDialog pd;
	/**
	 * Id of the viewed user, read from the intent and passed to every server call.
	 */
	private String uid;
	private FrameLayout flayout;
	// 加载好友相册
	private LinearLayout layout;
	/**
	 * Screen size in pixels. Only width is used, to size the album thumbnails.
	 */
	private int width, height;
	/**
	 * Album entries kept in display order, so an index matches the position given to ImageClick.
	 */
	private List<JSONObject> list;

	/**
	 * Created on the main thread, so runnables posted from BtnTask threads run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private MyLocation loc;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		// Must be set before init, because GetTask reads loc.lng and loc.lat in the background.
		loc = MyLocation.getInstance(this);
		// Views must be bound before init, since the task callbacks write to layout, content and
		// the buttons.
		initialComponent();
		init();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init()
	{
		uid = getIntent().getStringExtra("uid"); // 获得其他用户的uid
		flayout = (FrameLayout) findViewById(R.id.fl_user_bg);
		// The album task starts before width is read, but its onPostExecute runs on the main
		// thread after init returns, so width is already set by then.
		initAlubm();
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		// The dialog is dismissed in GetTask.onPostExecute, whatever the result.
		startProgressBar(null, "正在加载..."); // 在线程中取用户资料
		GetTask task = new GetTask();
		task.execute();
		// Its response is discarded; the call only tells the server this profile was viewed.
		PutTask pTask = new PutTask();
		pTask.execute();

	}

	private void initControl()
	{
		tv_title.setText(ud.getNick());
		tv_addr.setText(new StringBuilder(String.valueOf(ud.getDistance())).append("米    |　").append(TimeUtil.converTime(Long.parseLong(ud.getLastVisit()))).toString());

		// 按钮操作
		if (ud.isIdol())
		{
			btnFriend.setText(R.string.del_friend);
		}
		else
		{
			btnFriend.setText(R.string.add_friend);
		}
		if (ud.isCollect())
		{
			btnCollect.setText(R.string.del_collect);
		}
		else
		{
			btnCollect.setText(R.string.add_collect);
		}
		if (ud.isBlack())
		{
			btnBlack.setText(R.string.del_black);
		}
		else
		{
			btnBlack.setText(R.string.add_black);
		}
	}

	private void startProgressBar(String title, String message)
	{
		// ProgressDialog.show already displays the new dialog, so the later show call only matters
		// when pd is reused.
		if (pd == null)
		{
			pd = ProgressDialog.show(this, title, message);
		}
		pd.show();
	}

	private void stopProgressBar()
	{
		if (pd != null)
		{
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * Every getString and getBoolean throws JSONException on a missing key, which aborts the whole
	 * load in GetTask. Empty numeric fields fall back to sex 0, birth year 1910, month and day 1,
	 * and ismarry 0.
	 */
	private void initUserData(JSONObject userInfo) throws Exception
	{
		Log.e("UserdATA:"+userInfo);
		ud = new User();
		ud.setName(userInfo.getString("name"));
		ud.setNick(userInfo.getString("nick"));
		ud.setUid(userInfo.getString("uid"));
		// An empty sex string becomes "0" before parsing, but a non-numeric one like "m" throws
		// NumberFormatException.
		ud.setSex(Integer.parseInt(TextUtils.isEmpty(userInfo.getString("sex")) ? "0" : userInfo.getString("sex")));
		ud.setBirthyear(Integer.parseInt(TextUtils.isEmpty(userInfo.getString("birth_year")) ? "1910" : userInfo.getString("birth_year")));
		ud.setBirthMonth(Integer.parseInt(TextUtils.isEmpty(userInfo.getString("birth_month")) ? "1" : userInfo.getString("birth_month")));
		ud.setBirthDay(Integer.parseInt(TextUtils.isEmpty(userInfo.getString("birth_day")) ? "1" : userInfo.getString("birth_day")));
		ud.setIsMarry(Integer.parseInt(TextUtils.isEmpty(userInfo.getString("ismarry")) ? "0" : userInfo.getString("ismarry")));
		ud.setLocation(userInfo.getString("location"));
		ud.setSignature(userInfo.getString("signature"));
		ud.setJob(userInfo.getString("job"));
		ud.setHomePage(userInfo.getString("homepage"));
		ud.setPersonalSpurpose(userInfo.getString("personalspurpose"));
		ud.setBackground(userInfo.getString("background"));
		ud.setSchool(userInfo.getString("graduated"));
		ud.setCountryCode(userInfo.getString("country_code"));
		ud.setProvinceCode(userInfo.getString("province_code"));
		ud.setCityCode(userInfo.getString("city_code"));
		ud.setHeadIcon(userInfo.getString("head"));
		ud.setIntroduction(userInfo.getString("introduction"));
		ud.setBgitem(userInfo.getString("bgitem"));
		ud.setLastVisit(userInfo.getString("lastvisit"));
		ud.setLocation_ever(userInfo.getString("frequented"));
		ud.setBlack(userInfo.getBoolean("isblack"));
		ud.setIdol(userInfo.getBoolean("isidol"));
		ud.setCollect(userInfo.getBoolean("iscollect"));
		ud.setFriendset(userInfo.getString("friendset"));
		ud.setDistance(userInfo.getString("distance"));
		ud.setFlowerNum(userInfo.getString("flowernum"));
		JSONArray arr = userInfo.getJSONArray("interest");
		String hobby = "";
		// Interest names are joined with commas and blank names are skipped, so
		// [{name:"a"},{name:"b"}] gives "a,b".
		if (arr != null && arr.length() > 0)
		{
			for (int i = 0; i < arr.length(); i++)
			{
				String tmp = arr.getJSONObject(i).getString("name");
				if (tmp != null && tmp.trim().length() > 0)
				{
					hobby += tmp;
					if (i < arr.length() - 1)
					{
						hobby += ",";
					}
				}
			}
		}
		ud.setHobby(hobby);
	}

	/**
	 * A custom background path wins. Otherwise the numbered built-in image from bgitem is used,
	 * and otherwise my_ba_1.
	 */
	private void initBg()
	{
		if (!TextUtils.isEmpty(ud.getBackground()))
		{
			// The image path comes from the viewed user's background in ud.
			FileUtils.setBackground(this,flayout,
			                        "http://open.social-app.example/api/"
			                                + ud.getBackground(),
			                        R.drawable.my_ba_1);
		}
		else if (!TextUtils.isEmpty(ud.getBgitem()))
		{
			// A non-numeric bgitem throws NumberFormatException here, which is caught by GetTask.
			int id = Integer.parseInt(ud.getBgitem());
			// Zero or negative ids are raised to 1, so bgitem "0" loads my_ba_1.
			if (id <= 0)
			{
				id = 1;
			}
			int res = getResources().getIdentifier(BG_IMG_PREFIX + id, "drawable", getPackageName());
			flayout.setBackgroundResource(res);
		}
		else
		{
			flayout.setBackgroundResource(R.drawable.my_ba_1);
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private void initAlubm()
	{
		GetDataTask task = new GetDataTask();
		task.execute();
	}

	protected void initialComponent()
	{
		rn_bar = (ScrcoolTab) findViewById(R.id.rn_tab_bar);
		vf_content = (ViewFlipper) findViewById(R.id.user_data);
		vf_dt = (ViewFlipper)findViewById(R.id.user_dt);
		layout = (LinearLayout) findViewById(R.id.album_area);
		tv_addr = (TextView) findViewById(R.id.address);
		tv_title = (TextView) findViewById(R.id.title_name);
		back = (ImageButton) findViewById(R.id.btn_back);
		back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		// The detail view is added empty here and filled by GetTask through initialData once ud
		// exists.
		content = new TOtherUserData(this);
		vf_content.addView(content);
		btnFriend = (Button) findViewById(R.id.btn_friend);
		btnPlus = (Button) findViewById(R.id.btn_plus);
		btnChat = (Button) findViewById(R.id.btn_chat);
		btnCollect = (Button) findViewById(R.id.btn_collect);
		btnBlack = (Button) findViewById(R.id.btn_black);
		btn_data = (Button)findViewById(R.id.btn_data);
		btn_dt = (Button)findViewById(R.id.btn_dt);
		btnFriend.setOnClickListener(this);
		btnPlus.setOnClickListener(this);
		btnChat.setOnClickListener(this);
		btnCollect.setOnClickListener(this);
		btnBlack.setOnClickListener(this);
		btn_dt.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Taps before the profile loads do nothing, because the list screen needs the
				// user's name and nick.
				if(ud!=null){
					Intent it = new Intent(UserAct.this,MyWeiboListAct.class);
					it.putExtra("data", ud.getName());
					it.putExtra("nick", ud.getNick());
					startActivity(it);
				}
			}
		});
		btn_data.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
			}
		});
		
	}

	private void startMove(View v)
	{
		stopThread();
		mThread = new myThread(v);
		mThread.start();
	}

	/**
	 * Sets the tab bar's stop flag and then joins, so the caller blocks until doWork returns.
	 */
	private void stopThread()
	{
		if (mThread != null)
		{
			try
			{
				rn_bar.mIsStop = true;
				mThread.join();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Ignored until the profile has loaded, except the flower button which does not read ud.
		if (ud == null && id != R.id.btn_plus)
		{
			return;
		}
		switch (id)
		{
			case R.id.btn_friend: // 添加为好友
				// The button stays disabled until BtnTask's toast posts a re-enable, which stops
				// duplicate requests. Each branch of BtnTask.run for these ids ends in a toast.
				v.setEnabled(false);
				BtnTask task = new BtnTask(R.id.btn_friend, v);
				task.start();
				break;
			case R.id.btn_plus: // 加鲜花
				v.setEnabled(false);
				BtnTask task2 = new BtnTask(R.id.btn_plus, v);
				task2.start();
				break;
			case R.id.btn_chat: // 聊天
				// Chat needs no server call; it passes the uid, the nick and the head icon URL to
				// the chat screen.
				Intent it = new Intent(this, IM_Chat.class);
				it.putExtra("uid", uid);
				it.putExtra("nick", ud.getNick());
				it.putExtra("img_url",
				            "http://open.social-app.example/api/160/"
				                    + ud.getHeadIcon());
				startActivity(it);
				break;
			case R.id.btn_collect: // 加入收藏
				v.setEnabled(false);
				BtnTask task3 = new BtnTask(R.id.btn_collect, v);
				task3.start();
				break;
			case R.id.btn_black: // 加入黑名单
				v.setEnabled(false);
				BtnTask task4 = new BtnTask(R.id.btn_black, v);
				task4.start();
				break;
			default:
				break;
		}
	}

	class myThread extends Thread
	{
		private View mView;

		public myThread(View v)
		{
			mView = v;
		}

		public void run()
		{
			rn_bar.doWork(mView);
		}
	}

	/**
	 * Runs one server action off the main thread. type is the button id that picks the action, and
	 * v is the button whose label and enabled state are updated through handler.
	 */
	class BtnTask extends Thread
	{
		int type;
		View v;

		public BtnTask(int type, View v)
		{
			this.type = type;
			this.v = v;
		}

		@Override
		public void run()
		{
			switch (type)
			{
				case R.id.btn_friend:
					// The choice between add and remove is read from ud, so ud must already be
					// loaded; onClick ignores taps before GetTask sets it.
					if (ud.isIdol()) // 删除好友
					{
						// Friend and blacklist actions use the same add_friend and del_friend
						// calls, with "2" here and "3" in the blacklist branch.
						String res = WeiboContext.getInstance().del_friend(
						           UserData.getInstance().token, uid, "2");
						if (valid(res))
						{
							ud.setIdol(false);
							toast("取消好友成功", v);
							setBtn(v, R.string.add_friend);
						}
						else
						{
							toast("取消好友失败", v);
						}
					}
					else
					// 添加好友
					{
						String res = WeiboContext.getInstance().add_friend(
						           UserData.getInstance().token, uid, "2");
						if (valid(res))
						{
							// When friendset is "1" the add only sends a request, so idol stays
							// false and the label is unchanged. Another tap sends the add again.
							if (ud.getFriendset() != null
							        && "1".equals(ud.getFriendset()))
							{
								toast("您的好友申请已发出，请耐心等待对方通过", v);
							}
							else
							{
								ud.setIdol(true);
								toast("添加好友成功", v);
								setBtn(v, R.string.del_friend);
							}
						}
						else
						{
							toast("添加好友失败", v);
						}
					}
					break;
				case R.id.btn_plus:
					// This branch never reads ud, which is why onClick lets it through before
					// loading. Any invalid response, including null, shows the already-liked
					// message.
					String res = WeiboContext.getInstance().set_flower(
					           UserData.getInstance().token, uid);
					if (valid(res))
					{
						toast("赞成功", v);
					}
					else
					{
						toast("你已经赞过啦", v);
					}
					break;
				case R.id.btn_collect:
					if (ud.isCollect())
					{
						// Collect calls identify the user by ud.getName(), unlike friend calls,
						// which use uid.
						String res2 = WeiboContext.getInstance().del_collect(
						           UserData.getInstance().token, ud.getName());
						if (valid(res2))
						{
							ud.setCollect(false);
							toast("取消收藏成功", v);
							setBtn(v, R.string.add_collect);
						}
						else
						{
							toast("取消收藏失败", v);
						}
					}
					else
					{
						String res2 = WeiboContext.getInstance().add_collect(
						           UserData.getInstance().token, ud.getName());
						if (valid(res2))
						{
							ud.setCollect(true);
							toast("收藏好友成功", v);
							setBtn(v, R.string.del_collect);
						}
						else
						{
							toast("收藏好友失败", v);
						}
					}
					break;
				case R.id.btn_black:
					if (ud.isBlack())
					{
						String res2 = WeiboContext.getInstance().del_friend(
						           UserData.getInstance().token, uid, "3");
						if (valid(res2))
						{
							ud.setBlack(false);
							toast("从黑名单中删除成功", v);
							setBtn(v, R.string.add_black);
						}
						else
						{
							toast("从黑名单中删除失败", v);
						}
					}
					else
					{
						String res2 = WeiboContext.getInstance().add_friend(
						           UserData.getInstance().token, uid, "3");
						if (valid(res2))
						{
							ud.setBlack(true);
							toast("加入黑名单成功", v);
							setBtn(v, R.string.del_black);
						}
						else
						{
							toast("加入黑名单失败", v);
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * This is where BtnTask's disabled button becomes enabled again, always on the UI thread
	 * together with the message.
	 */
	private void toast(final String msg, final View v)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				v.setEnabled(true);
				Toast.makeText(UserAct.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 只有ret为0时视为成功
	private boolean valid(String res)
	{
		// A null response counts as failure without parsing.
		if (res != null)
		{
			try
			{
				// Only "ret" equal to 0 is success; a missing "ret" key or a body that is not
				// JSON throws JSONException and counts as a failure.
				int ret = new JSONObject(res).getInt("ret");
				if (ret == 0)
				{
					return true;
				}
			}
			catch (JSONException e)
			{
				Log.e(e.getMessage());
			}
		}
		return false;
	}

	/**
	 * Posted so the text changes on the UI thread. v must be a Button, or the cast throws.
	 */
	private void setBtn(final View v, final int msg)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				((Button) v).setText(msg);
			}
		});
	}

	class GetTask extends AsyncTask<Void, Void, String>
	{
		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(Void... params)
		{
			// Sends the token, a null second argument, the viewer's longitude and latitude as
			// strings, and the target uid.
			String res = WeiboContext
			           .getInstance()
			           .getOtherInfo(
			                   UserData.getInstance().token,
			                   null,
			                   loc.lng + "",
			                   loc.lat + "",
			                   uid);
			return res;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Dismissed before parsing, so the dialog is closed on error paths too.
			stopProgressBar(); // 停止进度条
			if (result != null)
			{
				try
				{
					JSONObject obj = new JSONObject(result);
					int ret = obj.getInt("ret");
					if (ret == 0)
					{
						JSONObject data = obj.getJSONObject("data");
						// ud must be built first, because the three calls after it all read it.
						initUserData(data); // 初始化资料到User对象中
						content.initialData(ud);
						initControl();
						initBg();
					}
					else
					{
						Toast.makeText(UserAct.this, "获取资料失败", Toast.LENGTH_SHORT)
						        .show();
					}
				}
				catch (JSONException e)
				{
					Log.e(e.getMessage());
				}
				catch (Exception e)
				{
					Log.e(e.getMessage());
				}
			}
			else
			{
				Toast.makeText(UserAct.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Has no onPostExecute, so the visit is recorded fire-and-forget.
	 */
	class PutTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			String res = WeiboContext.getInstance().addVisitor(
			           UserData.getInstance().token, uid);
			return res;
		}
	}

	class GetDataTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			String res = WeiboContext.getInstance().getUserUrl(
			           UserData.getInstance().token, uid, 4);
			return res;
		}

		@Override
		protected void onPostExecute(String res)
		{
			LinearLayout.LayoutParams params;
			// Four square thumbnails share the width. With width 720, size is 167, and four
			// thumbnails plus four 10px left margins use 708px.
			int size = (width - 50) / 4;
			ImageClick click;
			BorderImageView img;
			if (!TextUtils.isEmpty(res))
			{
				try
				{
					// Replaced on every response, so positions never refer to an older album.
					list = new ArrayList<JSONObject>();
					JSONObject json = new JSONObject(res);
					JSONArray array = json.getJSONArray("data");
					if (array != null && array.length() > 0)
					{
						// Old thumbnails are removed only when the new array has entries, so an
						// empty album leaves the layout as it was.
						layout.removeAllViews();
						int lenth = array.length();
						// Shows at most four photos, even if the server returns more.
						for (int i = 0; i < lenth && i < 4; i++)
						{
							JSONObject obj = array.optJSONObject(i);
							list.add(obj);
							String imagUrl = obj.getString("pic");
							String address = "http://open.social-app.example/api/160" + imagUrl;
							params = new LinearLayout.LayoutParams(size, size);
							params.leftMargin = 10;
							img = new BorderImageView(UserAct.this);
							img.setLayoutParams(params);
							layout.addView(img);
							// Each thumbnail remembers its index so the album screen can open at
							// that photo.
							click = new ImageClick(i);
							img.setOnClickListener(click);
							FileUtils.setBackground(UserAct.this,img, address, R.drawable.imag_icon, layout);
						}
					}
				}
				catch (JSONException e)
				{
					Log.e(e.getMessage());
				}
			}
		}
	}

	// 相册图片点击事件
	class ImageClick implements OnClickListener
	{
		int pos;

		public ImageClick(int position)
		{
			pos = position;
		}

		/**
		 * Opens the album at the tapped index for this uid, with "from" set to 2.
		 */
		public void onClick(View v)
		{
			Intent it = new Intent(UserAct.this, PhotoAlbum.class);
			it.putExtra("from", 2);
			it.putExtra("position", pos);
			it.putExtra("uid", uid);
			startActivity(it);
		}
	}

}
