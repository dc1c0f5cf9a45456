/*
 * Reports itself focused at all times, so text with marquee ellipsizing keeps scrolling even while
 * another view holds focus.
 */
package cn.jalvidex.merchant.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终滚动显示的文字（跑马灯）
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
