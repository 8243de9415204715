/*
 * Horizontal image pager: each URL becomes a full-page child, child i is centred in the page at x
 * = i × width, and the scroll offset picks the visible page. setList loads the current and next
 * pages, and flings load further pages as they move. Touches go through a GestureDetector:
 * onScroll drags within bounds, onFling animates one page, and without a fling ACTION_UP snaps to
 * the nearest page; computeScroll plays each animation. ScrollToScreenCallback hears every page
 * change and ViewChanged every single tap.
 */
package com.elvator.haoyoujie.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.Toast;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.ImageLoader;

import java.util.List;

/**
 * 自定义view flow
 * */
public class ViewFlow extends ViewGroup {
	/**
	 * Passed to ViewChanged on each single tap, then inverted, so taps report true, false, true
	 * and so on.
	 */
	private boolean isVisible = true;

	 /**
	  * initImage casts this to Activity, so the view must be built from an Activity context.
	  */
	 Context ctx;

	public ViewChanged getViewChanged() {
		return viewChanged;
	}

	public void setViewChanged(ViewChanged viewChanged) {
		this.viewChanged = viewChanged;
	}

	/**
	 * 布局改变回调接口
	 * 
	 */
	public interface ViewChanged {
		public void changed(boolean isVisible);
	}

	private ViewChanged viewChanged;

	private List<String> list;

	public List<String> getList() {
		return list;
	}

	/**
	 * init appends pages for the current index and the next one to any children already present.
	 */
	public void setList(List<String> list) {
		this.list = list;
		init();
	}

	/** 屏幕滑动到某一个界面的回调接口 */
	public interface ScrollToScreenCallback {

		public void callback(int currentIndex);
	}

	private ScrollToScreenCallback scrollToScreenCallback;

	public void setScrollToScreenCallback(
			ScrollToScreenCallback scrollToScreenCallback) {
		this.scrollToScreenCallback = scrollToScreenCallback;
	}

	public int getCurrentScreenIndex() {
		return currentScreenIndex;
	}

	/**
	 * Jumps with no animation; before the first layout getWidth() is 0, so the offset stays 0
	 * while the index still changes and the callback still fires.
	 */
	public void setCurrentScreenIndex(int currentScreenIndex) {
		Log.i("setCurrentScreenIndex",
				currentScreenIndex + "");
		this.currentScreenIndex = currentScreenIndex;
		scrollTo(this.currentScreenIndex * getWidth(), 0);
		if (scrollToScreenCallback != null)
			scrollToScreenCallback.callback(currentScreenIndex);

	}

	private static final String TAG = "scroller";
	/** 标记当前滑动屏幕的位置 */
	private int currentScreenIndex;
	/** 滑动类 */
	private Scroller scroller;
	/**
	 * Set when a fling starts a page animation so the following ACTION_UP does not snap over it;
	 * reset on every ACTION_UP.
	 */
	private boolean fling;
	private ImageLoader imageLoader;

	/** 手势识别 */
	private GestureDetector gestureDetector;

	/** 当点击时不处理滑动事件 */
	private boolean isClick = false;

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		imageLoader = new ImageLoader(context.getApplicationContext());
		initView(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		imageLoader = new ImageLoader(context.getApplicationContext());
		initView(context);
	}

	public void clearCache() {
		imageLoader.clearCache();
	}

	public ViewFlow(Context context) {
		super(context);
		ctx = context;
		imageLoader = new ImageLoader(context.getApplicationContext());
		initView(context);
	}

	private void initView(final Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						if (viewChanged != null) {
							viewChanged.changed(isVisible);
							isVisible = !isVisible;
						}
						isClick = true;
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						Log.i("ViewFlow",
								"onScroll");
						// Positive distanceX drags forward only while a later page exists;
						// negative drags back only while scrollX is above 0. Reads list.size(), so
						// a list must be set before touches arrive.
						if ((distanceX > 0 && currentScreenIndex < list.size()-1 && currentScreenIndex >= 0)
								|| (distanceX < 0 && getScrollX() > 0)) {
							scrollBy((int) distanceX, 0);
						}
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						Log.d(TAG, "min velocity >>>"
								+ ViewConfiguration.get(context)
										.getScaledMinimumFlingVelocity()
								+ " current velocity>>" + velocityX+",index:"+currentScreenIndex);
						
						if(velocityX>0&&currentScreenIndex==0){
							Toast.makeText(ctx, R.string.gallery_first, Toast.LENGTH_SHORT).show();
						}else if(velocityX<0&&currentScreenIndex==list.size()-1){
							Toast.makeText(ctx, R.string.gallery_last, Toast.LENGTH_SHORT).show();
						}
						
						// Any nonzero velocity clears the image cache, even at an edge where no
						// page change follows; positive velocity means the previous page.
						if (Math.abs(velocityX) != 0) {
							imageLoader.clearCache();
							if (velocityX > 0 && currentScreenIndex > 0) {
								Log.d(TAG, ">>>>fling to left");
								fling = true;
								// Preloads the page two steps away so the one after the move is
								// ready, unless it was already added; initImage ignores
								// out-of-range indexes.
								if (currentScreenIndex - 2 >= getChildCount()) {
									initImage(currentScreenIndex - 2);
								}
								scrollToScreen(currentScreenIndex - 1);
							} else if (velocityX < 0
									&& currentScreenIndex < (list.size() - 1)) {
								Log.d(TAG, ">>>>fling to right");
								fling = true;
								// From index 0 with two children this adds page 2 as the third
								// child, keeping child order equal to list order.
								if (currentScreenIndex + 2 >= getChildCount()) {
									initImage(currentScreenIndex + 2);
								}
								scrollToScreen(currentScreenIndex + 1);
							}
						}
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return false;
					}

				});
	}

	/**
	 * With index 0 this loads pages 0 and 1; initImage skips indexes outside the list.
	 */
	public void init() {
		initImage(currentScreenIndex);
		initImage(currentScreenIndex + 1);
	}

	/**
	 * The page is always appended, so where it is laid out depends on how many children exist, not
	 * on index.
	 */
	public void initImage(int index) {
		if (index < 0 || index >= list.size() ) {
			return;
		}
		String url=list.get(index);
		if(url==null){
			return;
		}
		RelativeLayout relativeLayout=new RelativeLayout(ctx);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		ImageView imageView = new ImageView(ctx);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams lparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lparams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
		relativeLayout.addView(imageView,lparams);
		imageLoader.DisplayImage(list.get(index), (Activity) ctx, imageView);
		addView(relativeLayout);
	}

	/**
	 * 摆放子view
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.d(TAG, ">>left: " + l + " top: " + t + " right: " + r + " bottom:" + b);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setVisibility(VISIBLE);
			child.measure(r - l, b - t);

			Log.e("", "top:" + t + ", botom:" + b);
			float content_with =child.getMeasuredWidth();
			float content_height = child.getMeasuredHeight();
			
			// With width 480 and a child measured 400 wide, child 1 spans 520 to 920; every child
			// is also forced VISIBLE.
			int left = getWidth() * i + 0
			+ (int)(getWidth()- content_with)/2;
			
			int right = getWidth() + getWidth() * i
			-(int)(getWidth()- content_with)/2;
			
			// Vertical centring works the same way: height 800 and child height 600 give top 100,
			// bottom 700.
			int top= (int)((getHeight() - content_height)/2) ;
			int bottom = (int)(getHeight()- (getHeight() - content_height)/2);
			child.layout(left, top, right, bottom);
		}
	}
	/**
	 * After removing a child, steps back a page when scrollX is past the last valid offset
	 * computed from the remaining child count.
	 */
	public void remove(int i){
		// Example: three pages 480 wide viewed on the last at scrollX 960; after removal last is
		// 480, so it animates back a page. The callback and invalidate run even when i is out of
		// range.
		if(i<getChildCount()){
			this.removeViewAt(i);
			View child=getChildAt(0);
			if(child!=null){
				float content_with =child.getMeasuredWidth();
				int last=(getChildCount()-1)*getWidth();
				
				if(getScrollX()>last){
					scrollToScreen(currentScreenIndex-1);
				}
			}
		}
		if (scrollToScreenCallback != null)
			scrollToScreenCallback.callback(currentScreenIndex);
		invalidate();
	}
	/**
	 * Adds no view; it only reports the current index and redraws.
	 */
	public void add(){
		if (scrollToScreenCallback != null)
			scrollToScreenCallback.callback(currentScreenIndex);
		invalidate();
	}
	/**
	 * 做滑动
	 */
	@Override
	public void computeScroll() {
		// While the animation runs, each frame moves to the scroller's x and posts another redraw
		// until it finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}

	}

	/**
	 * 处理滑动事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Once a single tap has set isClick, events whose y, scaled by dip2px, lies in 0 to 45
		// return false before the action switch.
		if (isClick) {
			float y = event.getY();
			int p = dip2px(ctx, y);
			if (p >= 0 && p <= 45) {
				return false;
			}
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:

			if (!fling) {
				snapToDestination();
			}
			fling = false;
			break;
		}
		return true;
	}

    public int dip2px(Context context, float dipValue) { 
        final float scale = context.getResources().getDisplayMetrics().density; 
        // Adds 0.5 to round: density 1.5 and 30 give 45.
        return (int) (dipValue * scale + 0.5f); 
   }
	
	/**
	 * 滑到指定的屏幕
	 * 
	 */
	public void scrollToScreen(int whichScreen) {
		if (getFocusedChild() != null && whichScreen != currentScreenIndex
				&& getFocusedChild() == getChildAt(currentScreenIndex)) {
			getFocusedChild().clearFocus();
		}
		final int newX = whichScreen * getWidth();
		final int delta = newX - getScrollX();
		// Duration is twice the distance in ms, so 480 px takes 960 ms; the index and callback
		// update when the animation starts, not when it ends.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		currentScreenIndex = whichScreen;

		if (scrollToScreenCallback != null)
			scrollToScreenCallback.callback(currentScreenIndex);

		invalidate();

	}

	private void snapToDestination() {
		// Rounds to the nearest page: width 480 and scrollX 700 give (700 + 240) / 480 = 1,
		// scrollX 740 gives 2.
		final int whichScreen = (getScrollX() + (getWidth() / 2)) / getWidth();
		scrollToScreen(whichScreen);
	}

}
