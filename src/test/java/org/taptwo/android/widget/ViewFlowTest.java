package org.taptwo.android.widget;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;

@RunWith(RobolectricTestRunner.class)
public class ViewFlowTest {

	/** As PhotoAlbum pages its pictures: select, swipe, delete the last one shown. */
	@Test
	public void selectsSwipesAndKeepsSelectionWithinTheItems() {
		ViewFlow vf = new ViewFlow(RuntimeEnvironment.getApplication());
		final List<Integer> switched = new ArrayList<Integer>();
		vf.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			public void onSwitched(View view, int position) {
				switched.add(position);
			}
		});
		ArrayAdapter<String> a = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList("a", "b", "c")));
		vf.setAdapter(a);
		vf.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
		vf.layout(0, 0, 400, 200);
		vf.setSelection(2);
		assertEquals(2, vf.getSelectedItemPosition());

		swipe(vf, 300, 50); // finger moves left: next page, none after the last
		assertEquals(2, vf.getSelectedItemPosition());
		swipe(vf, 50, 300); // finger moves right: previous page
		assertEquals(1, vf.getSelectedItemPosition());
		swipe(vf, 200, 220); // too short to switch
		assertEquals(1, vf.getSelectedItemPosition());

		a.remove("c");
		a.remove("b");
		assertEquals(0, vf.getSelectedItemPosition());
		assertEquals(Arrays.asList(0, 2, 1, 1, 0), switched);
	}

	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}
}
