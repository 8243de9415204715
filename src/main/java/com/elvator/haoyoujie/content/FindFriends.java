package com.elvator.haoyoujie.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.SearchResult;
import com.elvator.haoyoujie.ui.Users_Xingqu;
import com.elvator.haoyoujie.widget.SuperView;

/**
 * <strong>找朋友界面<p>
 * The side bar's container: nearby (TAround), recommended (TTuijian) and new users (TNewReq), shown
 * as list or grid and filtered by sex through TabSx; the search button turns to the condition,
 * exact and tag searches, whose TabMessage Bundle opens SearchResult or Users_Xingqu.
 */
public class FindFriends extends SuperView implements RadioGroup.OnCheckedChangeListener {
	ViewFlipper vf_mode, vf_people, vf_search;
	Button btn_search, btn_sx, btn_switch, btn_sure;

	TAround tAround;
	TTuijian tTuijian;
	TNewReq tNewReq;
	TSearchCon tSearchCon;
	TSearchExact tSearchExact;
	TSearchTag tSearchTag;

	Context mContext;
	// Set in initialComponent, which runs inside the super constructor: no field initializers.
	int curIndex, curSearch;
	boolean isGrid;
	String sex_flag;

	public FindFriends(Context context) {
		super(context, R.layout.findfriends);
		// clickListener is a field, so it is set only once the super constructor has returned.
		btn_search.setOnClickListener(clickListener);
		btn_sx.setOnClickListener(clickListener);
		btn_switch.setOnClickListener(clickListener);
		btn_sure.setOnClickListener(clickListener);
	}

	@Override
	protected void initialComponent(Context context) {
		mContext = context;
		// Set here because a field initializer would run after the super constructor and undo it.
		sex_flag = "0";
		vf_mode = (ViewFlipper) findViewById(R.id.vf_content);
		vf_people = (ViewFlipper) findViewById(R.id.vf_content1);
		vf_search = (ViewFlipper) findViewById(R.id.vf_content2);
		btn_search = (Button) findViewById(R.id.btn_ff_search);
		btn_sx = (Button) findViewById(R.id.btn_sx);
		btn_switch = (Button) findViewById(R.id.btn_switch);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		((RadioGroup) findViewById(R.id.main_radio)).setOnCheckedChangeListener(this);
		((RadioGroup) findViewById(R.id.main_radio_2)).setOnCheckedChangeListener(this);
		switchTab(0);
		super.initialComponent(context);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ff_search:
				// Child 0 shows the people tabs and child 1 the searches. The button text says
				// where a press will go.
				boolean toSearch = vf_mode.getDisplayedChild() == 0;
				vf_mode.setDisplayedChild(toSearch ? 1 : 0);
				btn_search.setText(toSearch ? "返回" : "搜索");
				if (toSearch)
					switchSearch(curSearch);
				break;
			case R.id.btn_sx:
				new AlertDialog.Builder(mContext).setTitle("筛选")
						.setItems(new String[] { "全部", "男", "女" }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// "0" all, "1" men, "2" women, as the tabs send it.
								sex_flag = String.valueOf(which);
								// Reloads the current tab with the new filter. The other tabs get
								// it when switchTab next shows them.
								switchTab(curIndex);
							}
						}).show();
				break;
			case R.id.btn_switch:
				// Tabs built later also take this value through their constructor.
				isGrid = !isGrid;
				btn_switch.setText(isGrid ? "列表" : "宫格");
				// Each tab flips only when curIndex is its own index and swaps at once otherwise.
				if (tAround != null)
					tAround.updateUI(isGrid, curIndex);
				if (tTuijian != null)
					tTuijian.updateUI(isGrid, curIndex);
				if (tNewReq != null)
					tNewReq.updateUI(isGrid, curIndex);
				break;
			case R.id.btn_sure:
				search();
				break;
			}
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both radio groups share this listener. The ids tell people tabs (0-2) from search tabs
		// (0-2).
		switch (checkedId) {
		case R.id.rb_ff_around:
			switchTab(0);
			break;
		case R.id.rb_ff_tuijian:
			switchTab(1);
			break;
		case R.id.rb_ff_new:
			switchTab(2);
			break;
		case R.id.rb_ff_con:
			switchSearch(0);
			break;
		case R.id.rb_ff_exact:
			switchSearch(1);
			break;
		case R.id.rb_ff_tag:
			switchSearch(2);
			break;
		}
	}

	/**
	 * Builds a tab the first time it is shown; handle loads it then, and later only when the sex
	 * filter has changed.
	 */
	private void switchTab(int index) {
		// Set first, so the filter dialog and btn_switch act on the tab shown now.
		curIndex = index;
		View tab;
		if (index == 0) {
			if (tAround == null)
				vf_people.addView(tAround = new TAround(mContext, isGrid, -1));
			tab = tAround;
		} else if (index == 1) {
			if (tTuijian == null)
				vf_people.addView(tTuijian = new TTuijian(mContext, isGrid, -1));
			tab = tTuijian;
		} else {
			if (tNewReq == null)
				vf_people.addView(tNewReq = new TNewReq(mContext, isGrid, -1));
			tab = tNewReq;
		}
		// Tabs are added in the order first shown, not by index, so their position is looked up.
		// Showing the recommended tab first puts it at child 0.
		vf_people.setDisplayedChild(vf_people.indexOfChild(tab));
		((TabSx) tab).handle(sex_flag);
	}

	private void switchSearch(int index) {
		curSearch = index;
		View tab;
		if (index == 0) {
			if (tSearchCon == null)
				vf_search.addView(tSearchCon = new TSearchCon(mContext));
			tab = tSearchCon;
		} else if (index == 1) {
			if (tSearchExact == null)
				vf_search.addView(tSearchExact = new TSearchExact(mContext));
			tab = tSearchExact;
		} else {
			if (tSearchTag == null)
				vf_search.addView(tSearchTag = new TSearchTag(mContext));
			tab = tSearchTag;
		}
		vf_search.setDisplayedChild(vf_search.indexOfChild(tab));
	}

	/**
	 * The shown search tab's Bundle becomes the extras of the result screen: tags go to
	 * Users_Xingqu, conditions and exact search to SearchResult.
	 */
	private void search() {
		// Must follow the same index order as switchSearch.
		TabMessage tab = curSearch == 0 ? tSearchCon : curSearch == 1 ? tSearchExact : tSearchTag;
		Bundle m = tab.sendMess();
		// && binds tighter than ||. The exact search needs any field and the tag search a
		// non-empty tag, while a condition search always goes on. sendMess must not return null.
		if (curSearch == 1 && m.isEmpty() || curSearch == 2 && TextUtils.isEmpty(m.getString("tag"))) {
			Toast.makeText(mContext, "请输入查找条件", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent it = new Intent(mContext, curSearch == 2 ? Users_Xingqu.class : SearchResult.class);
		it.putExtras(m);
		// mContext must be an Activity. Starting an activity from any other context needs
		// FLAG_ACTIVITY_NEW_TASK.
		mContext.startActivity(it);
	}
}
