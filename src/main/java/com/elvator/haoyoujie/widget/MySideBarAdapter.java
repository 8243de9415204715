/*
 * Fills the side bar with items in three groups: one item in group 0, five in group 1 and four in
 * group 2. It opens the matching content view in the shared flipper when an item is picked. The
 * current selection lives in static fields shared by all instances, and the constructor resets it
 * to group 1, item 0. The friends item shows the unread message count, which is also stored in
 * Common.messageTotal. Opening the side bar locks its scrolling and closing it releases the lock.
 */
package com.elvator.haoyoujie.widget;

import android.view.View;
import android.view.ViewGroup;

import com.elvator.haoyoujie.content.FindFriends;
import com.elvator.haoyoujie.content.MyFriends;
import com.elvator.haoyoujie.content.Setting;
import com.elvator.haoyoujie.content.TComplaint;
import com.elvator.haoyoujie.content.TFunction;
import com.elvator.haoyoujie.content.TInviteFriend;
import com.elvator.haoyoujie.content.TSynWeibo;
import com.elvator.haoyoujie.content.TSysMessage;
import com.elvator.haoyoujie.content.WeiboInfo;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.db.MessageDao;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.SuperActivity;
import com.elvator.haoyoujie.ui.UserDetail;
import com.elvator.haoyoujied.util.Common;
import com.elvator.haoyoujied.util.Log;

import java.util.ArrayList;

public class MySideBarAdapter extends SideBarAdapter {
	/**
	 * Static, so every instance shares one selection; each new adapter resets it.
	 */
	private static int curItemIndex;
	private static int curGroupIndex;

	private MeeyouViewFlipper flipper;
	private ArrayList<String> groupTitles;
	private SideBarLayout layout;
	private SuperActivity activity;


	public MySideBarAdapter(SideBarLayout sideBarLayout, MeeyouViewFlipper flipper) {
		super(sideBarLayout);
		
		layout = sideBarLayout;
		// The side bar's context must be a SuperActivity, or the cast throws.
		activity = (SuperActivity)sideBarLayout.getContext();
		this.flipper = flipper;
		activity = (SuperActivity)sideBarLayout.getContext();

		// The start selection matches the find-friends item, so tapping that item first only
		// closes the side bar.
		curGroupIndex = 1;
		curItemIndex = 0;
		initData();
	}

	private void initData() {
		// Indexed by group number. Only group 2 has a title, and indexes 3 and 4 have no items
		// here.
		groupTitles = new ArrayList<String>();
		groupTitles.add("");
		groupTitles.add("");
		groupTitles.add("其他");
		groupTitles.add("");
		groupTitles.add("");
		
		initSpaceData();
		initFriendData();
		initOtherData();
	}

	private void initSpaceData() {
		// Group 0 holds a single item. onMeClick ignores the id and always opens UserDetail.
		SideBarItem item = new SideBarItem();
		item.setGroup(0);
		item.setId(0);
		item.setType(1);
		addItem(item);
	}

	private void initOtherData() {
		SideBarItem imageTextItem = new SideBarItem();
		// The ids 0 to 3 in group 2 match the cases in onOtherClick.
		imageTextItem.setIconRes(R.drawable.side_bar_icon_setting);
		imageTextItem.setText("设置");
		imageTextItem.setGroup(2);
		imageTextItem.setId(0);
		addItem(imageTextItem);
		
		SideBarItem inviteItem = new SideBarItem();
		inviteItem.setIconRes(R.drawable.side_bar_icon_yaoqing);
		inviteItem.setText("邀请好友");
		inviteItem.setGroup(2);
		inviteItem.setId(1);
		addItem(inviteItem);
		
		SideBarItem synWeiboItem = new SideBarItem();
		synWeiboItem.setIconRes(R.drawable.side_bar_icon_syn);
		synWeiboItem.setText("同步设置");
		synWeiboItem.setGroup(2);
		synWeiboItem.setId(2);
		addItem(synWeiboItem);
		
		SideBarItem complaintItem = new SideBarItem();
		complaintItem.setIconRes(R.drawable.side_bar_icon_question);
		complaintItem.setText("意见反馈");
		complaintItem.setGroup(2);
		complaintItem.setId(3);
		addItem(complaintItem);
		
	}

	private void initFriendData() {
		// The ids 0 to 4 in group 1 match the cases in onFriendClick.
		SideBarItem findItem = new SideBarItem();
		findItem.setIconRes(R.drawable.side_bar_icon_finfriend);
		findItem.setText("找朋友");
		findItem.setGroup(1);
		findItem.setId(0);
		addItem(findItem);
		
		SideBarItem weiboItem = new SideBarItem();
		weiboItem.setIconRes(R.drawable.side_bar_icon_dongtai);
		weiboItem.setText("动态");
		weiboItem.setGroup(1);
		weiboItem.setId(1);
		addItem(weiboItem);
		
		SideBarItem myFriendItem = new SideBarItem();
		myFriendItem.setIconRes(R.drawable.side_bar_icon_friend);
		myFriendItem.setText("好友");
		
		//设置好友消息数
		MessageDao mDao = new MessageDao(activity);
		// Unread count for the current user. For example, 150 shows as "99+", 7 as "7", and 0
		// leaves no badge.
		long msgCount = mDao.queryUnreadCount(UserData.getInstance().uid);
		Common.getInstance().messageTotal = msgCount;
		if (msgCount > 0) {
			if (msgCount > 99)
				myFriendItem.setMsg("99+");
			else 
				myFriendItem.setMsg(msgCount + "");
		}

		myFriendItem.setHide(false);
		myFriendItem.setGroup(1);
		myFriendItem.setId(2);
		addItem(myFriendItem);
		
		SideBarItem functionItem = new SideBarItem();
		functionItem.setIconRes(R.drawable.side_bar_icon_function);
		functionItem.setText("活动");
		functionItem.setGroup(1);
		functionItem.setId(3);
		addItem(functionItem);
		
		SideBarItem messageItem = new SideBarItem();
		messageItem.setIconRes(R.drawable.side_bar_icon_mess);
		messageItem.setText("消息");
		messageItem.setGroup(1);
		messageItem.setId(4);
		addItem(messageItem);
	}

	@Override
	public void onItemClick(SideBarItem paramSideBarItem) {
		int group = paramSideBarItem.getGroup();
		int id = paramSideBarItem.getId();
		
		// Tapping the item already selected opens nothing. It only closes the side bar.
		if (curGroupIndex != group || curItemIndex != id) {
			// The activity's stack is cleared before the new view is shown, even when an id
			// matches no case and nothing is shown.
			activity.getStack().clear();
			switch (group) {
			case 0:
				onMeClick(id);
				break;
			case 1:
				onFriendClick(id);
				break;
			case 2:
				onOtherClick(id);
				break;
			}
		} 
		
		curGroupIndex = group;
		curItemIndex = id;
		layout.hideSideBar();
	}

	private boolean onMeClick(int id) {
		UserDetail detail = new UserDetail(activity);
		activity.showView(flipper, detail);
		return false;
	}
	
	private boolean onFriendClick(int id) {
		switch (id) {
		case 0:
			FindFriends findFriends = new FindFriends(activity);
			activity.showView(flipper, findFriends);
			break;
		case 1:
			WeiboInfo weiboInfo = new WeiboInfo(activity);
			activity.showView(flipper, weiboInfo);
			break;
		case 2:
			MyFriends myFriends = new MyFriends(activity);
			activity.showView(flipper, myFriends);
			break;
		case 3:
			TFunction tFunction = new TFunction(activity);
			activity.showView(flipper, tFunction);
			break;
		case 4:
			TSysMessage tSysMessage = new TSysMessage(activity);
			activity.showView(flipper, tSysMessage);
			break;
		}
		return false;
	}
	
	private boolean onOtherClick(int id) {
		switch (id) {
		case 0:
			Setting setting = new Setting(activity);
			activity.showView(flipper, setting);
			break;
		case 1:
			TInviteFriend tInviteFriend = new TInviteFriend(activity);
			activity.showView(flipper, tInviteFriend);
			break;
		case 2:
			TSynWeibo tSynWeibo = new TSynWeibo(activity);
			activity.showView(flipper, tSynWeibo);
			break;
		case 3:
			TComplaint tComplaint = new TComplaint(activity);
			activity.showView(flipper, tComplaint);
			break;
		}
		return false;
	}

	@Override
	public View getContentView(ViewGroup paramViewGroup) {
		return flipper;
	}


	@Override
	public String getGroupTitle(int groupIndex) {
		// Group indexes outside 0 to 4 throw IndexOutOfBoundsException.
		return groupTitles.get(groupIndex);
	}

	@Override
	public void onSideBarStateChange(boolean paramBoolean) {
		// True locks the side bar's scrolling and false releases it, after the base class has
		// handled the change.
		super.onSideBarStateChange(paramBoolean);
		Log.e("paramBoolean:" + paramBoolean);
		if(paramBoolean) {
			layout.lockScroll();
		} else {
			layout.releaseScroll();
		}
	}
}
