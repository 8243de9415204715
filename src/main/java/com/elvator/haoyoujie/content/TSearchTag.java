/*
 * Lets the user collect up to ten search tags, either typed into an EditText or tapped in a
 * KeywordsFlow cloud. The tags are shown in a GridView and sent by sendMess as one joined string
 * under "tag". GetTagTask fetches pages of ten interest tags in the background and feeds their
 * names into the cloud. Horizontal flings on the cloud clear it and load the next page, wrapping
 * to page 1 past page_max. page and page_max are shared between the gesture handler and the task,
 * which recomputes page_max from each response's count.
 */
package com.elvator.haoyoujie.content;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvator.haoyoujie.adapter.TagAdapter;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.KeywordsFlow;
import com.elvator.haoyoujie.widget.SuperView;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.StringUtils;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TSearchTag extends SuperView implements GestureDetector.OnGestureListener,
		TabMessage {
	public static final String[] keywords = { "QQ", "Kestrel", "APK", "GFW",
			"铅笔", "短信", "桌面精灵", "MacBook Pro", "平板电脑", "雅诗兰黛", "卡西欧 TR-100",
			"笔记本", "SPY Mouse", "Thinkpad E40", "捕鱼达人", "内存清理", "地图", "导航",
			"闹钟", "主题", "通讯录", "播放器", "CSDN leak", "安全", "3D", "美女", "天气",
			"4743G", "戴尔", "联想", "欧朋", "浏览器", "愤怒的小鸟", "mmShow", "网易公开课",
			"iciba", "油水关系", "网游App", "互联网", "365日历", "脸部识别", "Chrome",
			"Safari", "中国版Siri", "A5处理器", "iPhone4S", "摩托 ME525", "魅族 M9",
			"尼康 S2500" };

	/**
	 * A fling must travel more than 120 px horizontally at over 200 px/s to change page.
	 */
	private static final int FLING_MIN_DISTANCE = 120;
	private static final int FLING_MIN_VELOCITY = 200;
	/**
	 * This detector receives touch events forwarded by the cloud's OnTouchListener and calls back
	 * onFling on this view.
	 */
	GestureDetector mygesture = new GestureDetector(this);

	private KeywordsFlow key_flow;
	private EditText edit_tag;
	private Button btn_tag;
	private ArrayList<String> tags;
	private TagAdapter tag_ad;
	private GridView grid_tag;

	private View.OnClickListener click;
	private View.OnTouchListener touch;

	int page = 1;
	/**
	 * page_max stays 0 until the first response arrives, so an earlier fling wraps page straight
	 * back to 1.
	 */
	int page_max;

	public TSearchTag(Context context) {
		super(context, R.layout.t_search_tag);
	}

	@Override
	protected void initialComponent(Context context) {
		edit_tag = (EditText) findViewById(R.id.edit_tag);
		btn_tag = (Button) findViewById(R.id.btn_tag);
		grid_tag = (GridView) findViewById(R.id.grid_tag);
		key_flow = (KeywordsFlow) findViewById(R.id.keyword);
		tags = new ArrayList<String>();
		tag_ad = new TagAdapter(context, tags);
		grid_tag.setAdapter(tag_ad);

		touch = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return mygesture.onTouchEvent(event);
			}

		};
		click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This listener is shared by the add button and the keyword cloud. The button adds
				// the typed text, while a cloud item adds its own label.
				if (v == btn_tag) {
					String keyword = edit_tag.getText().toString();
					if (TextUtils.isEmpty(keyword))
						Toast
								.makeText(getContext(), "标签不能为空",
										500).show();
					else
						addTag(keyword);
				} else {
					if (v instanceof TextView) {
						String keyword = ((TextView) v).getText().toString();
						addTag(keyword);
					}
				}
			}

		};
		key_flow.setOnTouchListener(touch);
		key_flow.setLongClickable(true);
		key_flow.setDuration(800);
		key_flow.setOnItemClickListener(click);

		btn_tag.setOnClickListener(click);
		grid_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping a tag in the grid removes it.
				tags.remove(position);
				tag_ad.notifyDataSetChanged();
			}
		});
		// The first page of tags loads as soon as the view is set up.
		new GetTagTask().execute(String.valueOf(page), "right");
	}

	private void addTag(String tagName) {
		// Duplicates are rejected with a toast. Once ten tags are held, further tags are ignored
		// without notice.
		if (tags.contains(tagName)) {
			Toast.makeText(getContext(), "该标签已经存在", 500).show();
			return;
		}
		if (tags.size() < 10) {
			tags.add(tagName);
			tag_ad.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Both fling directions advance page by one and differ only in the animation direction
		// passed to the task. For example, with page_max 3, page goes 3 → 1.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			key_flow.rubKeywords();
			page++;
			if (page > page_max)
				page = 1;
			new GetTagTask().execute(String.valueOf(page), "right");
		}
		if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			key_flow.rubKeywords();
			page++;
			if (page > page_max)
				page = 1;
			new GetTagTask().execute(String.valueOf(page), "left");
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public Bundle sendMess() {
		Bundle m = new Bundle();
		// Selected tags are joined into a single string by StringUtils.ArrToString.
		m.putString("tag", StringUtils.ArrToString(tags));
		return m;
	}

	class GetTagTask extends AsyncTask<String, Void, String> {
		String direction;
		int count;

		@Override
		protected String doInBackground(String... params) {
			// direction is kept for onPostExecute, which chooses the show animation from it.
			direction = params[1];
			// The request asks for page params[0] with a page size of "10", matching the divisor
			// used for page_max.
			String res = WeiboContext.getInstance().Get_Interest(
					UserData.getInstance().token, params[0], "10");
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(getContext(), R.string.retry_info,
						500).show();
				return;
			}
			try {
				JSONObject j_obj = new JSONObject(result);
				String ret = j_obj.optString("ret");
				count = j_obj.optInt("count");
				// This is ceiling division by the page size: count 23 gives 2 + 1 = 3 pages, and
				// count 20 gives 2.
				page_max = count / 10 + (count % 10 == 0 ? 0 : 1);
				// Only ret "0" feeds keywords, but page_max is updated even when ret is not "0".
				if (ret.equals("0")) {
					JSONArray j_arr = j_obj.getJSONArray("data");
					int size = j_arr.length();
					Log.e(size + " ");
					if (size <= 0)
						return;
					JSONObject j_one;
					for (int i = 0; i < size; i++) {
						j_one = j_arr.getJSONObject(i);
						key_flow.feedKeyword(j_one.optString("tagname"));
					}
					// 动画方向随滑动方向而定
					if (direction.equals("right"))
						key_flow.go2Show(1);
					else
						key_flow.go2Show(2);
				}
			} catch (Exception e) {
				// A malformed response is only printed, and no keywords are fed.
				e.printStackTrace();
			}
		}

	}
}
