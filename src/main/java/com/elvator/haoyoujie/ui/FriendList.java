/*
 * Declares a friend list activity with its list, adapter, paging and top-bar fields, and
 * implements the ZujiWeiboActivity methods init and refresh plus the item-click callback. All
 * three bodies are empty, so nothing here loads data, fills the fields or reacts to taps.
 */
package com.elvator.haoyoujie.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.haoyoujie.adapter.FriendListAdapter;
import com.elvator.haoyoujie.control.ZujiWeiboActivity;

import java.util.List;

import org.json.JSONObject;

public class FriendList extends Activity implements
			ZujiWeiboActivity,
			AdapterView.OnItemClickListener {
		public static final int GET_FRIENDS = 1;
		public static final int GET_FRIENDS_MORE = 2;

		private ListView allFriends;
		private Intent i;
		private int startindex = 0;
		private List<JSONObject> list;
		private TextView txt_center;
		public FriendListAdapter friends;
		private View pro_friend;
		private View view_top;
		private Button img_left;
		private Button img_right;

		@Override
		public void init() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		}

		@Override
		public void refresh(Object... param) {
}}
