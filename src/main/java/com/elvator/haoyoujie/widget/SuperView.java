/*
 * Base view for screens that toggle the side menu. Each instance tags itself with the shared TAG
 * object and keeps its context as a SuperActivity, so the context must be one. The resource
 * constructor inflates the given layout to fill the view, then calls initialComponent. That method
 * wires the R.id.btnSB button to NewHyjActivity.switchSideBar and shows a toast when
 * NetUtil.checkNet reports no network.
 */
package com.elvator.haoyoujie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvator.haoyoujie.ui.NewHyjActivity;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.SuperActivity;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.NetUtil;

public class SuperView extends LinearLayout implements View.OnClickListener {
	/**
	 * One shared object, so any SuperView can be recognized by getTag() == SuperView.TAG.
	 */
	public static final Object TAG = new Object();
	protected LayoutInflater vInflater;
	protected SuperActivity vActivity;

	public SuperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTag(TAG);
		vActivity = (SuperActivity) context;
	}

	public SuperView(Context context) {
		super(context);
		setTag(TAG);
		vActivity = (SuperActivity) context;
	}

	public void setActivity(SuperActivity vActivity) {
		this.vActivity = vActivity;
	}

	/**
	 * initialComponent runs inside the constructor, so a subclass override runs before that
	 * subclass's field initializers.
	 */
	public SuperView(Context context, int resourceId) {
		super(context);
		setTag(TAG);
		vActivity = (SuperActivity) context;
		this.vInflater = LayoutInflater.from(context);
		View child = this.vInflater.inflate(resourceId, null);
		addView(child, new LinearLayout.LayoutParams(-1, -1));
		initialComponent(context);
	}

	/**
	 * The inflated layout must contain an ImageButton with id btnSB, or the listener call fails.
	 */
	protected void initialComponent(Context context) {
		// 监听是否触摸切换事件
		ImageButton btn = (ImageButton) findViewById(R.id.btnSB);
		btn.setOnClickListener(this);
		if (!NetUtil.checkNet(getContext())) {
			Toast.makeText(getContext(), "无法连接到网络，请检查网络配置", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.e("SuperView onAttachedToWindow");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.e("SuperView onDetachedFromWindow");
	}

	@Override
	public void onClick(View v) {
		NewHyjActivity.switchSideBar();
	}
}
