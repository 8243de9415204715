/*
 * Keeps side-bar items in a two-level map, keyed first by group and then by id, and links them to
 * a SideBarLayout. Subclasses supply group titles and the content view. The layout reports clicks
 * through transferClick, which looks up the item and passes it to onItemClick.
 * notifyDataSetChanged either asks the layout to rebuild everything or, given one item, rebuilds
 * only that item's view according to its type.
 */
package com.elvator.haoyoujie.widget;

import android.view.View;
import android.view.ViewGroup;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.Log;

import java.util.HashMap;

public abstract class SideBarAdapter {

	/**
	 * 如果需要添加其他类型的条目，必须继承SideBarItem并创建与之对应的type值，
	 * 注意要避免值相同，否则将导致条目变形。
	 * 
	 */
	public static class SideBarItem {
		/**
		 * Together with group, this forms the item's key, so adding a second item with the same
		 * group and id replaces the first.
		 */
		private int id;
		private int group;
		private int type;
		private int iconRes;
		private String msg;
		private String text;
		private boolean hide;

		public int getGroup() {
			return group;
		}

		public int getIconRes() {
			return iconRes;
		}

		public int getId() {
			return id;
		}

		public String getMsg() {
			return msg;
		}

		public String getText() {
			return text;
		}

		public int getType() {
			return type;
		}

		public boolean isHide() {
			return hide;
		}

		public void setGroup(int group) {
			this.group = group;
		}

		public void setHide(boolean hide) {
			this.hide = hide;
		}

		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

	/**
	 * Outer key is the group and inner key is the item id. Being HashMaps, neither level keeps
	 * items in insertion order.
	 */
	private HashMap<Integer, HashMap<Integer, SideBarItem>> items;

	private SideBarLayout layout;

	public SideBarAdapter(SideBarLayout sideBarLayout) {
		layout = sideBarLayout;
		items = new HashMap<Integer, HashMap<Integer, SideBarItem>>();
	}

	/**
	 * 添加一个条目，按group和id存放
	 * 
	 * @param item
	 */
	public void addItem(SideBarItem item) {
		// A group's inner map is created only when that group gets its first item.
		if (!items.containsKey(item.group)) {
			items.put(item.group, new HashMap<Integer, SideBarItem>());
		}
		items.get(item.group).put(item.id, item);
	}

	/**
	 * 返回内容的标题的高度
	 */
	public int getContentTitleHeight() {
		return layout.getResources().getDrawable(R.drawable.title_bg)
				.getIntrinsicHeight();
	}

	/**
	 * Counts the distinct group values added so far. Each of these groups holds at least one item,
	 * since no method here removes items.
	 */
	public int getGroupCount() {
		return items.size();
	}

	/**
	 * 返回指定组的标题
	 */
	public abstract String getGroupTitle(int groupIndex);

	/**
	 * Returns null when either the group or the id is unknown.
	 */
	public SideBarItem getItem(int group, int id) {
		if (!items.containsKey(group))
			return null;
		return items.get(group).get(id);
	}

	/**
	 * An unknown group counts as zero items rather than failing.
	 */
	public int getItemCount(int groupIndex) {
		if (!items.containsKey(groupIndex))
			return 0;
		return items.get(groupIndex).size();
	}

	/**
	 * 重新创建内容视图
	 */
	public void notifyDataSetChanged() {
		layout.remake();
	}

	/**
	 * 当某一项条目数据改变的时候，单独对此条目进行更新
	 * 
	 * @param item
	 */
	public void notifyDataSetChanged(SideBarItem item) {
		// No update takes place when the layout has no view for this group and id.
		ViewGroup view = (ViewGroup) layout.getItemView(item.group, item.id);
		if (view != null) {
			// Only types 0 and 1 are rebuilt here, and any other type leaves the view untouched.
			switch (item.getType()) {
			case 0: // common item
				layout.remakeCommonItem(view, item);
				break;
			case 1: // space item
				Log.e("remakeSpaceItem");
				layout.remakeSpaceItem(view, item);
				break;
			}
		}
	}

	/**
	 * Empty hook that subclasses override to react to a click on an item.
	 */
	public void onItemClick(SideBarItem item) {
	}

	/**
	 * Empty hook that subclasses override to hear when the side bar changes state.
	 */
	public void onSideBarStateChange(boolean sideBarState) {
	}

	/**
	 * Clicks whose group and id match no stored item are dropped silently.
	 */
	void transferClick(int group, int id) {
		SideBarItem item = getItem(group, id);
		if (item != null)
			onItemClick(item);
	}

	public abstract View getContentView(ViewGroup parent);

}
