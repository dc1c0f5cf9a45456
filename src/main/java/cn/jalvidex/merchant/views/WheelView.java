/*
 * Draws five rows from a WheelAdapter around a highlighted middle row, which shows the current
 * item with its label, and turns vertical drags into item changes. setCurrentItem clamps to the
 * adapter's range and tells the listener only when the item really changes. An adapter must be set
 * before an item is chosen or the wheel is dragged.
 */
package cn.jalvidex.merchant.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.adapter.WheelAdapter;

/**
 * 滚轮：显示适配器的数据，中间一项为当前项，上下拖动切换
 */
public class WheelView extends View {

	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private String label = "";
	private OnWheelChangedListener listener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable background;
	private final Drawable centerDrawable;
	private float lastY;
	private float scrollOffset = 0;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		background = context.getResources().getDrawable(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		paint.setTextAlign(Paint.Align.CENTER);
		setTextSize(24);
	}

	public void setTextSize(int textSize) {
		paint.setTextSize(textSize);
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Re-clamps the kept index against the new adapter, which fires the listener if the new
		// adapter is shorter than that index.
		setCurrentItem(currentItem);
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With 30 items, index 40 becomes 29 and -1 becomes 0.
		int newItem = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		int oldItem = currentItem;
		currentItem = newItem;
		if (oldItem != newItem && listener != null) {
			listener.onChanged(this, oldItem, newItem);
		}
		invalidate();
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		this.listener = listener;
	}

	private int getItemHeight() {
		// Each row is twice the text size, so 32 gives 64.
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 2 : adapter.getMaximumLength();
		// One text size per character of the widest item and the label, plus one spare: size 32
		// with four-digit years and the label 年 gives 192.
		int width = (int) (paint.getTextSize() * (length + label.length() + 1));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int itemHeight = getItemHeight();
		background.setBounds(0, 0, width, height);
		background.draw(canvas);
		centerDrawable.setBounds(0, (height - itemHeight) / 2, width, (height + itemHeight) / 2);
		centerDrawable.draw(canvas);
		if (adapter == null) {
			return;
		}
		// Offset that centers the glyphs vertically on the middle row.
		float baseline = height / 2f - (paint.descent() + paint.ascent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			// Rows before the first item or after the last come back null from the adapter and are
			// skipped.
			String item = adapter.getItem(currentItem + i);
			if (item != null) {
				paint.setColor(i == 0 ? Color.parseColor("#222222") : Color.parseColor("#999999"));
				String text = i == 0 ? item + label : item;
				canvas.drawText(text, width / 2f, baseline + i * itemHeight + scrollOffset, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Each half row dragged steps one item and moves the offset by a whole row, so the
			// text keeps moving without a jump: with 64-pixel rows, an offset of 40 becomes -24
			// and the previous item is selected.
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// 向下拖动显示前面的项，向上拖动显示后面的项
			while (scrollOffset > itemHeight / 2f && currentItem > 0) {
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollOffset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At either end no further step happens, so the offset is held within half a row.
			scrollOffset = Math.max(-itemHeight / 2f, Math.min(scrollOffset, itemHeight / 2f));
			invalidate();
			break;
		default:
			// Lifting or cancelling the touch snaps the text back onto the current item.
			scrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
