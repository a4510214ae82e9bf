package com.lanvatix.engine.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.lanvatix.engine.form.FixedLayout;
import com.lanvatix.engine.form.MVFormManager;
import com.lanvatix.engine.form.MapTokenFilter;
import com.lanvatix.engine.parser.TBXML;

/**
 * The view of a form: holds the form's controls, takes its position and size from FORM_INFO,
 * can block touches while a popup it opened is alive, and can dim a region.
 */
public class MVCtlForm extends FixedLayout
{
	protected MVFormManager m_oFormMngr;
	protected boolean m_isBlockEvent = false;
	protected RectF m_rectDim = null;
	private Paint m_oDimPaint = new Paint();

	public MVCtlForm(Context context, MVFormManager formMngr)
	{
		super(context);
		m_oFormMngr = formMngr;
		// Alpha 128 of 255 makes the dim about half transparent.
		m_oDimPaint.setColor(Color.argb(128, 0, 0, 0));
		setWillNotDraw(false);
	}

	/** FORM_INFO left, top, width and height become both original form rects; bgcolor the background. */
	public void initWithXMLAttribute(TBXML reader, TBXML.TBXMLElement element)
	{
		if (element == null)
			return;
		// Missing or blank values stay 0. Any other value must parse as a float or the call
		// throws.
		float[] lay = new float[MapTokenFilter.FILTER_LAY_ATTR.length];
		for (int i = 0; i < lay.length; i++)
		{
			String value = reader.valueOfAttributeForElement(MapTokenFilter.FILTER_LAY_ATTR[i], element);
			if (value != null && value.trim().length() > 0)
				lay[i] = Float.parseFloat(value.trim());
		}
		// FILTER_LAY_ATTR order: width, height, left, top
		m_oFormMngr.m_rectOrgVertForm.set(lay[2], lay[3], lay[2] + lay[0], lay[3] + lay[1]);
		// Both modes start from one rect. For example, width 360, height 600, left 0 and top 40
		// give (0, 40, 360, 640).
		m_oFormMngr.m_rectOrgHorzForm.set(m_oFormMngr.m_rectOrgVertForm);
		String bgcolor = reader.valueOfAttributeForElement("bgcolor", element);
		// Color.parseColor throws IllegalArgumentException for a color it cannot read.
		if (bgcolor != null && bgcolor.length() > 0)
			setBackgroundColor(Color.parseColor(bgcolor));
	}

	/** Takes the size of the form manager's current rect. */
	public void initAfterCreate()
	{
		setFormRect(m_oFormMngr.m_rectForm);
	}

	/** Takes oChildRc when given, else the manager's original rect of that mode. */
	public void changeLayoutMode(int nMode, RectF oChildRc)
	{
		RectF rc = oChildRc;
		if (rc == null)
			rc = (nMode == MVFormManager.LTYPE_HORIZON) ? m_oFormMngr.m_rectOrgHorzForm : m_oFormMngr.m_rectOrgVertForm;
		setFormRect(rc);
	}

	/** Places the form at rc's left and top with rc's size. */
	private void setFormRect(RectF rc)
	{
		// Float sizes are truncated, so a width of 359.8 becomes 359.
		LayoutParams p = new LayoutParams((int)rc.width(), (int)rc.height());
		p.leftMargin = (int)rc.left;
		p.topMargin = (int)rc.top;
		setLayoutParams(p);
	}

	public void setBlockEvent(boolean isBlock)
	{
		m_isBlockEvent = isBlock;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// While blocked, every touch is taken from the children and goes to this form's
		// onTouchEvent.
		return m_isBlockEvent || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// While blocked, this form consumes every touch.
		return m_isBlockEvent || super.onTouchEvent(ev);
	}

	/** Dims rect with half-transparent black; null removes the dim. */
	public void setDim(RectF rect, String sVersion)
	{
		m_rectDim = rect;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		// Drawn after the children, so the dim lies over them.
		if (m_rectDim != null)
			canvas.drawRect(m_rectDim, m_oDimPaint);
	}
}
