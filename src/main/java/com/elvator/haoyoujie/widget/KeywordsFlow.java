package com.elvator.haoyoujie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * 关键字飞入控件: feedKeyword collects words, go2Show places them at random spots and flies them in
 * from the right (1) or from the left (2), rubKeywords clears them. A tap on a word reaches the item
 * click listener with its TextView.
 */
public class KeywordsFlow extends FrameLayout {
	private final ArrayList<String> keywords = new ArrayList<String>();
	private final Random random = new Random();
	private long duration;
	private View.OnClickListener itemClickListener;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	public void feedKeyword(String keyword) {
		keywords.add(keyword);
	}

	public void rubKeywords() {
		keywords.clear();
		removeAllViews();
	}

	public void go2Show(int direction) {
		// Only the shown views are dropped; the fed words are kept, so a second call shows the
		// same words again.
		removeAllViews();
		int w = getWidth(), h = getHeight();
		for (String keyword : keywords) {
			TextView tv = new TextView(getContext());
			tv.setText(keyword);
			// Text sizes run from 14 to 23.
			tv.setTextSize(14 + random.nextInt(10));
			// The listener is attached as each word is made, so setting it after go2Show does not
			// reach the words already shown.
			tv.setOnClickListener(itemClickListener);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// nextInt needs a positive bound, and before layout the size is 0, which puts every
			// word at the corner. A width of 300 gives margins 0..199, keeping words in the left
			// two thirds.
			lp.leftMargin = w > 3 ? random.nextInt(w * 2 / 3) : 0;
			// A height of 600 gives top margins 0..499.
			lp.topMargin = h > 6 ? random.nextInt(h * 5 / 6) : 0;
			addView(tv, lp);
			// Each word starts a full width off screen: from the right for 1, from the left for
			// any other value.
			TranslateAnimation anim = new TranslateAnimation(direction == 1 ? w : -w, 0, 0, 0);
			// The duration is 0 until setDuration is called.
			anim.setDuration(duration);
			tv.startAnimation(anim);
		}
	}
}
