package com.elvator.haoyoujie.widget.wheelview;

/**
 * The items of a WheelView: the numbers from minValue to maxValue, item 0 being minValue.
 */
public class NumericWheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		return String.valueOf(minValue + index);
	}
}
