/*
 * Extends ScrollView to pass each scroll-position change, after the base class has handled it, to
 * one optional listener along with the new and old offsets.
 */
package com.ixrator.ui.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll changes to an OnScrollViewListener.
 */
public class ExampleScrollView extends ScrollView {

	public interface OnScrollViewListener {
		void onScrollChanged(ExampleScrollView v, int l, int t, int oldl, int oldt);
	}

	private OnScrollViewListener onScrollViewListener;

	public ExampleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollViewListener(OnScrollViewListener onScrollViewListener) {
		this.onScrollViewListener = onScrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, changes are simply not reported.
		if (onScrollViewListener != null)
			onScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
	}
}
