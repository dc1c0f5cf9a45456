/*
 * Supplies a wheel with the integers from minValue to maxValue inclusive, each passed through the
 * String.format pattern, with index 0 holding minValue.
 */
package cn.jalvidex.merchant.adapter;

/**
 * 数字滚轮的数据：minValue 到 maxValue
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.format(format, minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// Width is taken from the first and last items only; with "%02d" over 1 to 12, both give 2
		// characters.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
