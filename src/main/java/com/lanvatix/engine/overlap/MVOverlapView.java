/*
 * Hosts one content view between two narrow BorderView strips inside a FixedLayout, and paints
 * one-pixel border lines along its own left and right edges. setView adds the content and calls
 * recalcLayout, which places the strips just outside and overlapping each side. The view is moved
 * horizontally by rewriting the leftMargin of its own layout params. onDestroy notifies the
 * listener and then drops references. setView must run before recalcLayout or onChangedSize, since
 * both dereference view.
 */
package com.lanvatix.engine.overlap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.lanvatix.engine.form.FixedLayout;
import com.lanvatix.engine.util.MVUtil;

public class MVOverlapView extends FixedLayout {
	/**
	 * Static and mutable, so a change affects the layout of every instance at its next
	 * recalcLayout; it is the width of each border strip.
	 */
	static public int BORDER_WIDTH = 20;
	/**
	 * Width of the image area painted inside each strip, measured from the strip's left edge.
	 */
	static public int DRAW_WIDTH = 20;

	public static interface OnDestroyListener {
		public boolean onDestroy(MVOverlapView scroll);
	};
	
	public View view;
	public Point positionAtTouchBegan = new Point();
	public int nOwnerWidth;
	public int nFormWidth;
	public int screenHeight;
	public boolean isShadow;
	
	private Paint m_oPaint;
	private int m_nBorderColor = Color.rgb(138, 138 ,138);
	public BorderView  leftBorder;
	public BorderView  rightBorder;
	private boolean m_isLeftBorderDraw = true;
	private boolean m_isRightBorderDraw = true;
	/**
	 * Last target passed to setXPositionAnimation.
	 */
	public int nAnimationEndXPos;
	public String cashKey;

	public int nFixedLeftPos;

	public OnDestroyListener  mOnDestroyListener;
	public void setOnDestroyListener(OnDestroyListener l) {
		mOnDestroyListener = l;
	}

	/**
	 * Clipping is disabled so the left strip, placed at a negative margin, is still drawn outside
	 * this view's bounds. The strips are added before the content, so with default child drawing
	 * order the content paints over the one-pixel overlap.
	 */
	public MVOverlapView(Context context) {
		super(context);

		setBackgroundColor(Color.TRANSPARENT);
		setClipChildren(false);
		setClipToPadding(false);
		leftBorder = new BorderView(context, 0);
		rightBorder = new BorderView(context, 1);
		addView(leftBorder);
		addView(rightBorder);
		m_oPaint = new Paint();
	}
	
	/**
	 * The listener runs first, while view and the borders are still set, and is then cleared so it
	 * fires only once. The null fields make onDraw and onChangedSize return early afterwards.
	 */
	public void onDestroy() {
		if (mOnDestroyListener != null) {
			mOnDestroyListener.onDestroy(this);
		}
		
		mOnDestroyListener = null;

		if(leftBorder != null)
			leftBorder.destroy();
		leftBorder = null;

        if(rightBorder != null)
			rightBorder.destroy();
        rightBorder = null;

		m_oPaint = null;
		cashKey = null;
		view = null;
		positionAtTouchBegan	= null;
		MVUtil.unbindDrawables(this);
	}
	
	public void onClose() {
	}

	public void setBorderColor (int color) {
		m_nBorderColor = color;
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void onReloaded(String sOpenData){
	}
	
	/**
	 * Each call adds v as a new child, so a second call leaves the earlier view attached.
	 */
	public void setView (View v, int nWidth, int nHeight) {
		nFormWidth = nWidth;
		screenHeight = nHeight;
		view = v;
		addView(view);
		
		recalcLayout();
	}
	
	/**
	 * With BORDER_WIDTH 20 and nFormWidth 300, the left strip covers x from -19 to 0 and the right
	 * strip starts at 299, so each overlaps the content by one column. The casts require every
	 * child to carry MarginLayoutParams.
	 */
	protected void recalcLayout() {
		ViewGroup.MarginLayoutParams lLayout = (ViewGroup.MarginLayoutParams)leftBorder.getLayoutParams();
		lLayout.leftMargin = -BORDER_WIDTH+1;
		lLayout.topMargin = 0;
	    lLayout.width = BORDER_WIDTH;
	    lLayout.height = screenHeight;
		leftBorder.setLayoutParams(lLayout);
		
		ViewGroup.MarginLayoutParams  fLayout = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		fLayout.leftMargin = 0;
		fLayout.topMargin = 0;
	    fLayout.width = nFormWidth;
	    fLayout.height = screenHeight;
		view.setLayoutParams(fLayout);

		ViewGroup.MarginLayoutParams  rLayout = (ViewGroup.MarginLayoutParams)rightBorder.getLayoutParams();
		rLayout.leftMargin = nFormWidth-1;
		rLayout.topMargin = 0;
	    rLayout.width = BORDER_WIDTH;
	    rLayout.height = screenHeight;
		rightBorder.setLayoutParams(rLayout);
	}

	/**
	 * A zero-duration AlphaAnimation with fillAfter holds the whole view at alpha 0.5 or 1.0
	 * without changing its alpha property. Each call replaces the running animation.
	 */
	public void setShowState(boolean isDeleteState ) {
		leftBorder.setShowState(isDeleteState);
		if(isDeleteState) {
			AlphaAnimation a = new AlphaAnimation(0.5f, 0.5f);
			a.setDuration(0);
			a.setFillAfter(true);
			this.startAnimation(a);
		} else {
			AlphaAnimation a = new AlphaAnimation(1.0f, 1.0f);
			a.setDuration(0);
			a.setFillAfter(true);
			this.startAnimation(a);
		}
	}

	/**
	 * dir 0 selects the left-slide image, any other value the right-slide image.
	 */
	private class BorderView extends TextView {
        private Paint m_oPaint = new Paint();
		private Drawable m_drawableBack;
		private int m_dir;		

		private int m_backColor;
		
		public void destroy() {
			m_oPaint = null;
			m_drawableBack = null;
		}

		/**
		 * Looks up the drawable by resource name in the app's own package. getIdentifier returns 0
		 * when no such name exists, and that yields null, so onDraw then draws nothing.
		 */
		public Drawable getImageDrawable(String name){
			Resources res = getContext().getResources();
			int oid = res.getIdentifier(name, "drawable", getContext().getPackageName());
			if( oid == 0)
				return null;
			return res.getDrawable(oid);
		}
		
		public BorderView(Context context, int dir) {
			super(context);

			m_dir = dir;
			if( m_dir == 0 ) {
				m_drawableBack = getImageDrawable("leftslide");
			} else {
				m_drawableBack = getImageDrawable("rightslide");
			}
			setBackgroundColor(Color.TRANSPARENT);
		}

		public void setShowState(boolean isDeleteState) {
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			if( m_drawableBack == null || m_oPaint == null )
				return ;
			
			Rect rect = new Rect();

			if( m_dir == 0 ) {
				rect.left = 0;
				rect.right = DRAW_WIDTH;
			} else {
				rect.left = 0;
				rect.right = DRAW_WIDTH;
			}
			
			rect.top = 0;
			rect.bottom = getHeight();

			canvas.save();
			
			m_oPaint.setColor(m_backColor);
			canvas.drawRect(rect, m_oPaint);
			m_drawableBack.setBounds(rect);
			m_drawableBack.draw(canvas); 
			canvas.restore();
		}
	}
	
	/**
	 * Copies the content view's current height to both strips so they follow the content after a
	 * resize. The null check makes this a no-op after onDestroy.
	 */
	public void onChangedSize() {
		if( leftBorder == null )
			return ;
		
		ViewGroup.MarginLayoutParams  fLayout = (ViewGroup.MarginLayoutParams)view.getLayoutParams();

		ViewGroup.MarginLayoutParams  lLayout = (ViewGroup.MarginLayoutParams)leftBorder.getLayoutParams();
	    lLayout.height = fLayout.height;
		leftBorder.setLayoutParams(lLayout);
		
		ViewGroup.MarginLayoutParams  rLayout = (ViewGroup.MarginLayoutParams)rightBorder.getLayoutParams();
	    rLayout.height = fLayout.height;
		rightBorder.setLayoutParams(rLayout);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
    
	@Override
    protected void onDraw ( Canvas canvas ) {
		super.onDraw ( canvas ) ;
		if (m_oPaint == null)
			return;
		
		// The color is reapplied on every draw, so setBorderColor takes effect at the next redraw.
		m_oPaint.setColor(m_nBorderColor);

        if( m_isLeftBorderDraw == true )
			canvas.drawRect(0, 0, 1, getHeight(), m_oPaint);
		if(m_isRightBorderDraw == true )
        	canvas.drawRect(getWidth()-1, 0, getWidth(), getHeight(), m_oPaint);
	}
	
	public void setLeftBorderShow(boolean isShow) {
		m_isLeftBorderDraw = isShow;
	}

	public void setRightBorderShow(boolean isShow) {
		m_isRightBorderDraw = isShow;
	}

	/**
	 * Positions this view in its parent through leftMargin, so the parent must supply
	 * MarginLayoutParams.
	 */
	public void setXPosition(int x) {
		ViewGroup.MarginLayoutParams  p = (ViewGroup.MarginLayoutParams)getLayoutParams();
		p.leftMargin = x;
		setLayoutParams(p);
	}
	
	public int getXPosition() {
		ViewGroup.MarginLayoutParams  p = (ViewGroup.MarginLayoutParams)getLayoutParams();
		return p.leftMargin;
	}
	
	public int getAniDuration() {
		return 100;
	}
	
	/**
	 * The target is recorded in nAnimationEndXPos and applied immediately through setXPosition.
	 */
	public void setXPositionAnimation(int x) {
		nAnimationEndXPos = x;
		setXPosition(nAnimationEndXPos);
	}
			
}
