/*
 * ViewGroup with absolute positioning. onMeasure measures children against the parent's specs and
 * takes the default size for itself. onLayout puts every child that is not GONE with its top-left
 * corner at its left and top margins and gives it its measured size. The LayoutParams overrides
 * make children carry FixedLayout.LayoutParams, whose margins serve as the position.
 */
package com.lanvatix.engine.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places each child at its left and top margins with its layout width and height.
 */
public class FixedLayout extends ViewGroup
{
	public static class LayoutParams extends ViewGroup.MarginLayoutParams
	{
		public LayoutParams(int width, int height)
		{
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source)
		{
			super(source);
		}

		public LayoutParams(Context c, AttributeSet attrs)
		{
			super(c, attrs);
		}
	}

	public FixedLayout(Context context)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			// GONE children are skipped, while INVISIBLE ones still get laid out.
			if (child.getVisibility() == GONE)
				continue;
			// The generate and check overrides make children added through addView carry
			// FixedLayout.LayoutParams, so the cast holds.
			MarginLayoutParams p = (MarginLayoutParams)child.getLayoutParams();
			// Right and bottom margins and the parent's bounds are ignored; size comes only from
			// measurement.
			child.layout(p.leftMargin, p.topMargin, p.leftMargin + child.getMeasuredWidth(), p.topMargin + child.getMeasuredHeight());
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		// A child added without params wraps its content at 0,0.
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
	{
		return p instanceof LayoutParams;
	}
}
