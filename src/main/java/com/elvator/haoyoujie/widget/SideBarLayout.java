/*
 * Lays out two children side by side, a generated side menu and a content view, and slides between
 * them by animating this view's horizontal scroll. setAdapter and remake build the menu from a
 * SideBarAdapter's groups and items, then take the content view from the same adapter. showSideBar
 * and hideSideBar start a Scroller animation that computeScroll applies frame by frame. While lock
 * is true, touches on the exposed right quarter below the top band are intercepted, and a leftward
 * swipe hides the menu. Row clicks go back to the adapter as a group and item index pair.
 */
package com.elvator.haoyoujie.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.SideBarAdapter.SideBarItem;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.ToolUtils;

import java.util.ArrayList;

/**
 * Requires exactly two children, index 0 the menu and index 1 the content; scrollX 0 shows the
 * menu and scrollX equal to sideBarWidth shows only the content.
 */
public class SideBarLayout extends FrameLayout {
	private SideBarAdapter adapter;

	/**
	 * Animates scrollX between 0 and sideBarWidth with a linear interpolator; show and hide
	 * requests are ignored until it finishes.
	 */
	private Scroller scroller;
	
	/**
	 * Starts true because scrollX is 0 when the view is created; it changes only in showSideBar
	 * and hideSideBar.
	 */
	private boolean sideBarShown;
	
	// 侧边栏宽度-快要要展开时才要初始化
	private int sideBarWidth;

	// 打开侧边栏的真实宽度
	private int sideBarOpenWidth;

	// 侧边栏顶部标题高度
	private int contentTitleHeight;

	// items
	private ArrayList<ArrayList<View>> items;
	/**
	 * Shared by every menu row; it reads the int[] tag {group, item} that getItemView sets on each
	 * row.
	 */
	private OnClickListener ocListener;
	/**
	 * Set in init as multiples of the dp_1 dimension; the multiply happens before the int cast, so
	 * a 1.5 px dp_1 gives dp_1 = 1 but dp_10 = 15.
	 */
	private int dp_1;
	private int dp_10;
	private int dp_5;
	private int dp_32;
	private int dp_40;

	/**
	 * Starts true; both touch interception and swipe-to-hide run only while it is true, and
	 * releaseScroll turns them off.
	 */
	private boolean lock = true;
	
	public SideBarLayout(Context context) {
		super(context);
		init(context);
	}

	public SideBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SideBarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void lockScroll() {
		lock = true;
	}

	public void releaseScroll() {
		lock = false;
	}

	/**
	 * Feeds every event to the velocity tracker before normal dispatch, creating the tracker if
	 * onTouchEvent recycled it on the last ACTION_UP.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Lives from the first event after an ACTION_UP until the next ACTION_UP that reaches
	 * onTouchEvent, which clears, recycles and nulls it.
	 */
	private VelocityTracker mVelocityTracker;
	/**
	 * Static, like dragScrollMinDist, so each instance's init overwrites the value all instances
	 * read.
	 */
	private static int mMaximumVelocity;

	// screen width
	private int sWidth = 0;
	/**
	 * Height of the top band, 55 dp in pixels, where touches are never intercepted;
	 * TitleLayout.getHeight returns the same 55 dp.
	 */
	private int sHeight = 0;

	/**
	 * The context must be an Activity because the screen width comes from its window manager; any
	 * other context fails the cast.
	 */
	private void init(Context context) {
		// acquire screen width
		sWidth = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		sHeight = ToolUtils.dip2px(context, 55.0F);
		items = new ArrayList<ArrayList<View>>();

		// Clicks reach the adapter only when the tag holds exactly two ints and an adapter is set;
		// anything else is ignored.
		ocListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("", "Onclick......:");
				int[] ways = (int[]) v.getTag();
				if (ways != null && ways.length == 2 && adapter != null) {
					adapter.transferClick(ways[0], ways[1]);
				}
			}
		};

		dp_1 = (int) getResources().getDimension(R.dimen.dp_1);
		dp_10 = (int) (10 * getResources().getDimension(R.dimen.dp_1));
		dp_5 = (int) (5 * getResources().getDimension(R.dimen.dp_1));
		dp_32 = (int) (32 * getResources().getDimension(R.dimen.dp_1));
		dp_40 = (int) (40 * getResources().getDimension(R.dimen.dp_1));

		sideBarShown = true;
		scroller = new Scroller(context, new LinearInterpolator());

		final ViewConfiguration configuration = ViewConfiguration.get(context);
		dragScrollMinDist = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

	}

	private static final int MIN_FLING_VEL = 300; // 弹起速度。。。
	private static int dragScrollMinDist;

	/**
	 * Called from measure, layout, draw, show and hide, so none of them run before setAdapter has
	 * added both children.
	 */
	private void ensureChildCount() {
		if (getChildCount() != 2) {
			throw new IllegalStateException(this.getClass().getSimpleName()
					+ " must have 2 child view.");
		}
	}

	/**
	 * With lock true, a touch right of three quarters of the screen width and below the top band
	 * goes to onTouchEvent. For a 1080 px screen that means x above 810, the strip where the
	 * content shows while the menu is open.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// get touch x
		float pressX = ev.getX();
		float pressY = ev.getY();

		// if the x-pressed is bigger than 3/4 width and below the title
		// move
		if (lock && pressX > sWidth * 0.75 && pressY > sHeight) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private float lastX;
	private float lastY;

	/**
	 * Returns true for every event so it keeps the whole gesture; only ACTION_DOWN and ACTION_UP
	 * are acted on.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int act = event.getAction();

		switch (act) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			// Velocity is in pixels per 600 ms and capped at the system maximum fling velocity.
			velocityTracker.computeCurrentVelocity(600, mMaximumVelocity);
			float dx = velocityTracker.getXVelocity();
			float dy = velocityTracker.getYVelocity();
			float currentX = event.getX();
			float dis = currentX - lastX;
			Log.e("dis", dis + ":" + dragScrollMinDist);
			// A release at x = 700 after a press at x = 900 gives dis = -200, which hides the menu
			// if the horizontal speed is at least the touch slop.
			if (lock && dis <= -100 && Math.abs(dx) >= dragScrollMinDist) {
				hideSideBar();
			}
			Log.e("onTouchEvent", "x:" + dx + ",y:" + dy);
			// dispatchTouchEvent always adds the event first, so the tracker used above is
			// non-null here; it is released now and a new one is made on the next event.
			if (mVelocityTracker != null) {
				mVelocityTracker.clear();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * For a width of 1080 the menu takes 0 to 810 and the content 810 to 1890, so the content is
	 * as wide as this view and only its first 270 px show while scrollX is 0.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.e("", "onLayout");
		ensureChildCount();
		// left - always sidebar
		int height = bottom - top;
		int width = right - left;

		// the sidebar
		sideBarWidth = (int) (0.75f * width);
		// the main 1/4 side is shown
		sideBarOpenWidth = (int) (width - sideBarWidth);

		View sideBar = getChildAt(0);
		View content = getChildAt(1);

		// sidebar at left
		sideBar.layout(0, 0, sideBarWidth, height);
		content.layout(sideBarWidth, 0, sideBarWidth + width, height);

	}

	/**
	 * Ignored while an animation is running, so the flag never disagrees with the scroll under
	 * way.
	 */
	public final void hideSideBar() {
		ensureChildCount();

		if (scroller.isFinished()) {
			sideBarShown = false;
			switchSideBar();
		}
	}

	public boolean isSideBarShown() {
		return sideBarShown;
	}

	/**
	 * Like hideSideBar, does nothing while the scroller is still running.
	 */
	public final void showSideBar() {
		ensureChildCount();

		if (scroller.isFinished()) {
			sideBarShown = true;
			switchSideBar();
		}
	}

	/**
	 * Starts the scroll for the current flag, clears focus inside the layout, tells the adapter
	 * the new state, and invalidates so computeScroll begins stepping the animation.
	 */
	private void switchSideBar() {
		Log.e("switchSideBar", sideBarShown + "");
		if (sideBarShown) {
			CommonFunction.hideInputMethod(getContext(), this);
			// Opening scrolls from sideBarWidth back to 0 in 100 ms; closing scrolls from 0 to
			// sideBarWidth in 200 ms.
			scroller.startScroll(sideBarWidth, 0, -1 * sideBarWidth, 0, 100);
		} else {
			scroller.startScroll(0, 0, sideBarWidth, 0, 200);
		}

		View fchild = this.getFocusedChild();
		if (fchild != null) {
			fchild.clearFocus();
		}

		// Needs an adapter; setAdapter must have been called first.
		adapter.onSideBarStateChange(sideBarShown);
		// refresh
		this.invalidate();

	}

	/**
	 * Each frame applies the scroller's current position and requests another redraw until the
	 * animation ends.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	// refresh all adapters
	public void remake() {
		// Order matters: contentTitleHeight must be read before the menu is built, and the menu
		// must be added first so it becomes child 0.
		removeAllViews();
		contentTitleHeight = adapter.getContentTitleHeight();
		addView(getSideBarList());
		addView(adapter.getContentView(this));
	}

	/**
	 * The parent measure runs first so getMeasuredWidth is known for sizing the menu.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.e("", "onMeasure");
		ensureChildCount();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		View sideBar = getChildAt(0);

		// The side bar is measured at exactly 3/4 of this view's measured width, the same share
		// onLayout gives it.
		sideBar.measure(MeasureSpec.makeMeasureSpec((int) (0.75f * getMeasuredWidth()),
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize,
				heightMode));
		View content = getChildAt(1);
		// The content gets this view's own width spec, matching onLayout, which gives it a full
		// view width off to the right of the menu.
		content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
						heightSize, heightMode));

		// refresh
		this.invalidate();

	}

	/**
	 * Draws only the two children, menu first and then content, with the same drawing time.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		ensureChildCount();

		long drawingTime = getDrawingTime();

		drawChild(canvas, getChildAt(0), drawingTime);
		drawChild(canvas, getChildAt(1), drawingTime);

	}

	/**
	 * Builds a vertical column: a header of contentTitleHeight with the app name, then a scroll
	 * view holding group titles and item rows. It also rebuilds items, one list per group.
	 */
	private View getSideBarList() {
		Log.e("", "获取坐标菜单" + contentTitleHeight);
		Context context = getContext();
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);

		// show logo
		LinearLayout logoView = new LinearLayout(context);
		logoView.setLayoutParams(new LinearLayout.LayoutParams(-1, contentTitleHeight));
		logoView.setBackgroundResource(R.drawable.sidebar_logo_back);
		logoView.setFocusableInTouchMode(false);
		logoView.setFocusable(false);
		logoView.setClickable(true);
		view.addView(logoView);

		TextView logoText = new TextView(context);
		logoText.setText("好友街");
		logoText.setTextColor(getResources().getColorStateList(
						R.color.text_green));
		logoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		logoText.setPadding(dp_10, 0, dp_10, 0);
		TextPaint tp = logoText.getPaint();
		tp.setFakeBoldText(true);

		// layout
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		lp1.weight = 1;
		logoText.setLayoutParams(lp1);
		logoView.addView(logoText);

		// list item
		ScrollView scrollView = new ScrollView(context);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setBackgroundResource(R.drawable.sidebar_back);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		view.addView(scrollView);

		LinearLayout itemView = new LinearLayout(context);
		itemView.setOrientation(LinearLayout.VERTICAL);
		itemView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		scrollView.addView(itemView);

		// Cleared so a repeated remake does not keep lists from the old menu.
		items.clear();

		// proces
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {

			String title = adapter.getGroupTitle(i);

			//If the size of the label is 0, then the label doesn't show. 
			if (title != null && title.length() > 0) {
				itemView.addView(getGroupTitleView(context, title));
			}

			// Gets the row containers of this group; getItemView(int, int) later looks them up by
			// position.
			ArrayList<View> findViews = new ArrayList<View>();

			int itemcount = adapter.getItemCount(i);
			for (int index = 0; index < itemcount; index++) {
				View item = getItemView(context, findViews, i, index);
				itemView.addView(item);
			}

			items.add(findViews);
		}
		return view;
	}

	/**
	 * Wraps each row in a vertical holder so a separator can sit under it. Type 1 gets the profile
	 * row, type 2 gets no row and an empty holder, and any other type gets the icon, text and
	 * counter row.
	 */
	private View getItemView(Context context, ArrayList<View> findViews,
			int groupIndex, int itemIndex) {
		SideBarItem sb = adapter.getItem(groupIndex, itemIndex);

		LinearLayout tempView = new LinearLayout(context);
		tempView.setOrientation(LinearLayout.VERTICAL);
		tempView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

		View container = null;

		switch (sb.getType()) {
		case 1:
			container = getSpaceItem(context, sb);
			break;
		case 2:
			break;
		default:
			container = getCommomItem(context, sb);
		}

		if (container != null) {
			// This pair is what ocListener passes to adapter.transferClick.
			int[] ways = { groupIndex, itemIndex };
			container.setTag(ways);
			container.setOnClickListener(ocListener);
			container.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
			tempView.addView(container);
			findViews.add(container);
			// A hidden item keeps its holder and 1 px separator; only the row is set to GONE.
			if (sb.isHide()) {
				container.setVisibility(View.GONE);
			} else {
				container.setVisibility(View.VISIBLE);
			}
			if (sb.getType() != 2) {
				View seperator = new View(context);
				seperator.setBackgroundResource(R.drawable.sidebar_seperator);
				seperator.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
				tempView.addView(seperator);
			}
		}

		return tempView;
	}

	/**
	 * Looks up by position in the list getSideBarList stored for the group; an index out of range
	 * returns null. Entries exist only for items that produced a row.
	 */
	public View getItemView(int groupIndex, int itemIndex) {
		View findView = null;
		if (groupIndex >= 0 && groupIndex < items.size()) {
			ArrayList<View> findViews = items.get(groupIndex);
			if (findViews != null && itemIndex >= 0
					&& itemIndex < findViews.size()) {
				findView = findViews.get(itemIndex);
			}
		}
		return findView;
	}

	/**
	 * Child order is fixed (icon 0, text 1, counter 2) because remakeCommonItem reads the children
	 * by index.
	 */
	private View getCommomItem(Context context, SideBarItem sb) {
		LinearLayout item = new LinearLayout(context);
		item.setPadding(dp_10, dp_10, dp_10, dp_10);
		item.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.side_bar_item_back));

		ImageView logo = new ImageView(context);
		logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		logo.setAdjustViewBounds(false);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp_32,
				dp_32);
		lp.gravity = Gravity.CENTER_VERTICAL;
		logo.setLayoutParams(lp);
		item.addView(logo);

		TextView itemView = new TextView(context);
		itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		itemView.setPadding(dp_10, 0, dp_10, 0);
		itemView.setTextColor(getResources().getColorStateList(
				R.drawable.side_bar_item));
		// layout
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		lp1.weight = 1;
		itemView.setLayoutParams(lp1);
		item.addView(itemView);

		// 消息计数
		TextView msgView = new TextView(context);
		msgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		msgView.setTextColor(getResources().getColor(R.color.white));
		msgView.setBackgroundResource(R.drawable.side_bar_counter_back);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.CENTER_VERTICAL;
		msgView.setGravity(Gravity.CENTER);
		msgView.setLayoutParams(lp2);
		msgView.setPadding(dp_5, 0, dp_5, 0);
		item.addView(msgView);

		remakeCommonItem(item, sb);
		return item;
	}

	/**
	 * Refreshes an existing common row in place from the item; the container must be one built by
	 * getCommomItem.
	 */
	public void remakeCommonItem(ViewGroup container, SideBarItem sb) {
		ImageView headIcon = (ImageView) container.getChildAt(0);
		TextView text = (TextView) container.getChildAt(1);
		TextView msg = (TextView) container.getChildAt(2);

		headIcon.setImageResource(sb.getIconRes());
		text.setText(sb.getText());

		String counterText = sb.getMsg();

		// The counter is shown only for a non-empty message; null or "" hides it and frees its
		// space.
		if (counterText != null && counterText.length() > 0) {
			msg.setText(counterText);
			msg.setVisibility(View.VISIBLE);
		} else {
			msg.setVisibility(View.GONE);
		}

	}

	/**
	 * Same three-child order as the common row, with a 40 dp head image; the third view stays only
	 * to keep the indexes remakeSpaceItem expects.
	 */
	private View getSpaceItem(Context context, SideBarItem sb) {
		LinearLayout item = new LinearLayout(context);
		item.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.side_bar_item_back));
		item.setPadding(dp_10, dp_10, dp_10, dp_10);

		ImageView headIcon = new ImageView(context);
		headIcon.setLayoutParams(new LinearLayout.LayoutParams(dp_40, dp_40));
		item.addView(headIcon);

		TextView nicName = new TextView(context);
		nicName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		nicName.setPadding(dp_10, 0, dp_10, 0);
		nicName.setTextColor(getResources().getColorStateList(
				R.drawable.side_bar_item));
		// layout
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		lp1.weight = 1;
		nicName.setLayoutParams(lp1);

		item.addView(nicName);

		// 中间空白
		TextView emptyView = new TextView(context);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		emptyView.setTextColor(getResources().getColor(R.color.white));
		emptyView.setBackgroundResource(R.drawable.side_bar_counter_back);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.CENTER_VERTICAL;
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setLayoutParams(lp2);
		emptyView.setPadding(dp_5, 0, dp_5, 0);
		item.addView(emptyView);

		remakeSpaceItem(item, sb);
		return item;
	}

	/**
	 * Reads the head path and nickname from UserData rather than from the item; only the item's
	 * type picks this row.
	 */
	public void remakeSpaceItem(ViewGroup container, SideBarItem sb) {
		ImageView headIcon = (ImageView) container.getChildAt(0);
		TextView nickName = (TextView) container.getChildAt(1);
		TextView empty = (TextView) container.getChildAt(2);
		empty.setVisibility(View.GONE);

		// The head path is appended to a fixed prefix, and FileUtils.setBackground loads that
		// address into the icon, with R.drawable.imag_icon also passed.
		String headUrl = "http://open.sample-host.example/api/"
				+ UserData.getInstance().head;
		Log.e("user Head", headUrl);
		FileUtils.setBackground(getContext(), headIcon, headUrl,
				R.drawable.imag_icon);
		nickName.setText(UserData.getInstance().nick);
	}

	/**
	 * A group header holds the title text and a dp_1 high separator below it.
	 */
	private View getGroupTitleView(Context context, String title) {
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

		TextView titleView = new TextView(context);
		titleView.setBackgroundResource(R.drawable.sidebar_titlt_back);
		titleView.setPadding(dp_10, dp_5, dp_10, dp_5);

		titleView.setText(title);
		titleView.setTextColor(context.getResources().getColor(
				R.color.side_bar_title));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

		titleView.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		container.addView(titleView);

		View seperator = new View(context);
		seperator.setBackgroundResource(R.drawable.sidebar_seperator);
		seperator.setLayoutParams(new LinearLayout.LayoutParams(-1, dp_1));
		container.addView(seperator);

		return container;
	}

	/**
	 * Must be called before the first measure, since measuring and layout throw until remake has
	 * added both children.
	 */
	public void setAdapter(SideBarAdapter adapter) {
		this.adapter = adapter;
		remake();
	}

}
