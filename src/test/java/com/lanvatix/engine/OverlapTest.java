/*
 * Exercises MVOverlapHandler, which stacks overlay forms above a main form inside a 480 by 800
 * frame and slides each new one in from the right edge. Each test builds forms through form(),
 * which records destroy callbacks in the shared events list. It adds them with slideIn(), which
 * advances the main looper a second so the slide finishes. Tests then drive closing by index, back
 * presses, the cache, touch drags and flings, and a left menu under the main form, checking
 * positions and the order of events.
 */
package com.lanvatix.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanvatix.engine.form.FixedLayout;
import com.lanvatix.engine.overlap.MVOverlapHandler;
import com.lanvatix.engine.overlap.MVOverlapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Overlapped screens. */
@RunWith(RobolectricTestRunner.class)
public class OverlapTest
{
	Activity activity;
	FixedLayout container;
	MVOverlapHandler handler;
	/**
	 * Shared by every destroy and menu listener, so a test can read back the order in which forms
	 * closed or the menu toggled.
	 */
	final List<String> events = new ArrayList<String>();

	/**
	 * Each test starts from a fresh container and handler with a 480 by 800 frame and a main form
	 * at stack index 0, which is why stack sizes count one more than the forms slid in.
	 */
	@Before
	public void setUp()
	{
		activity = TestApp.activity();
		container = new FixedLayout(activity);
		activity.setContentView(container);
		handler = new MVOverlapHandler(activity, container);
		handler.setFrameSize(480, 800);
		handler.setMainMVOverlapView(new MVOverlapView(activity));
	}

	/**
	 * Builds a full-height overlay of the given width; cashKey serves both as the name in destroy
	 * events and as the key getCashedView looks up.
	 */
	private MVOverlapView form(int width, String name)
	{
		MVOverlapView form = new MVOverlapView(activity);
		form.setView(new View(activity), width, 800);
		form.cashKey = name;
		form.setOnDestroyListener(new MVOverlapView.OnDestroyListener() {
			public boolean onDestroy(MVOverlapView v) { events.add("destroy " + v.cashKey); return true; }
		});
		return form;
	}

	/**
	 * Adds the form, checks that it starts off-screen at x 480, the frame width, then advances the
	 * main looper by a second so the slide completes before isViewSlideDone is checked.
	 */
	private MVOverlapView slideIn(int width, String name)
	{
		MVOverlapView form = form(width, name);
		handler.addViewInSlider(form);
		assertEquals(480, form.getXPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(handler.isViewSlideDone);
		return form;
	}

	/**
	 * All events share y 100 and the current uptime, so only x differs between them.
	 */
	private static MotionEvent event(int action, float x)
	{
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 100, 0);
	}

	@Test
	public void stacksSlidesInAndGoesBack() throws Exception
	{
		MVOverlapView first = slideIn(300, "first");
		// A 300-wide form comes to rest flush with the right edge: 480 - 300 = 180.
		assertEquals(180, first.getXPosition());
		// the edge strips are drawn from the leftslide and rightslide drawables
		View left = first.getChildAt(0), right = first.getChildAt(1);
		// Reads a private field by reflection, so renaming m_drawableBack in the strip's class
		// breaks this test.
		Field drawable = left.getClass().getDeclaredField("m_drawableBack");
		drawable.setAccessible(true);
		assertNotNull(drawable.get(left));
		assertNotNull(drawable.get(right));
		assertEquals(-19, ((FixedLayout.LayoutParams)left.getLayoutParams()).leftMargin);
		assertEquals(299, ((FixedLayout.LayoutParams)right.getLayoutParams()).leftMargin);
		// The 200-wide form rests at 480 - 200 = 280, and the form beneath is pushed to 280 - 300
		// = -20, which is also kept as its fixed left position.
		MVOverlapView second = slideIn(200, "second");
		assertEquals(280, second.getXPosition());
		assertEquals(-20, first.getXPosition());
		assertEquals(-20, first.nFixedLeftPos);
		// Three entries: the main form, first and second.
		assertEquals(3, handler.getStackObject().size());

		// closing the top form moves the one under it back by the gap it leaves
		handler.removeAndRecalcLayout(2);
		assertEquals(180, first.getXPosition());
		assertEquals("[destroy second]", events.toString());
		// The first back press closes first and returns true; with only the main form left the
		// next returns false, and the container holds just one view.
		assertTrue(handler.onBackPressed());
		assertFalse(handler.onBackPressed());
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void closedViewsAreCached()
	{
		// With caching on, a back press stores the form under its cashKey instead of destroying
		// it, so no destroy event is logged.
		handler.isCashUse = true;
		MVOverlapView first = slideIn(300, "first");
		handler.onBackPressed();
		assertTrue(events.isEmpty());
		// The cached form is handed out once; the second lookup returns null because the entry was
		// taken.
		assertSame(first, handler.getCashedView("first"));
		assertNull(handler.getCashedView("first"));
		slideIn(300, "other");
		// Only other is destroyed; first was taken out of the cache earlier, so no event for it
		// appears.
		handler.removeAllOverlapView();
		assertEquals("[destroy other]", events.toString());
	}

	@Test
	public void dragAndFlingCloseTheTopForm()
	{
		slideIn(300, "first");
		MotionEvent down = event(MotionEvent.ACTION_DOWN, 200);
		// A down at x 200 falls on the top overlay, which rests at 180, so the handler takes the
		// gesture.
		assertTrue(handler.onDownBegin(down));
		assertTrue(handler.onMove(down, event(MotionEvent.ACTION_MOVE, 350)));
		// A 150-pixel drag right moves the top form from 180 to 330.
		assertEquals(330, ((MVOverlapView)handler.getStackObject().get(1)).getXPosition());
		// Released at 350 with zero velocity, the form closes, leaving only the main form.
		assertTrue(handler.onUp(event(MotionEvent.ACTION_UP, 350), 0));
		assertEquals(1, handler.getStackObject().size());

		// a short drag springs back, a fast one closes the form
		MVOverlapView second = slideIn(300, "second");
		handler.onDownBegin(down);
		handler.onMove(down, event(MotionEvent.ACTION_MOVE, 250));
		// Dragged 50 pixels to 230 and released still, the form returns to 180.
		handler.onUp(event(MotionEvent.ACTION_UP, 250), 0);
		assertEquals(180, second.getXPosition());
		handler.onDownBegin(down);
		handler.onMove(down, event(MotionEvent.ACTION_MOVE, 320));
		// Only 120 pixels, but released at velocity 900, so the form closes.
		handler.onUp(event(MotionEvent.ACTION_UP, 320), 900);
		assertEquals(1, handler.getStackObject().size());
		// destroy first comes from the close at the start of this test.
		assertEquals("[destroy first, destroy second]", events.toString());

		// the main form alone takes no gesture without a left menu
		assertFalse(handler.onDownBegin(down));
	}

	@Test
	public void slowDragReleasedWithoutFlingClosesTheTopForm()
	{
		slideIn(300, "first");
		// Every event shares one down time and is stamped 100 ms apart, so the handler's own
		// velocity tracking sees the real motion.
		long t = SystemClock.uptimeMillis();
		handler.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		// moved, then held still, so the release has no speed
		for (int i = 1; i <= 20; i++)
			handler.onTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, Math.min(200 + i * 15, 350), 100, 0));
		// x reaches 350 at i = 10 and stays there for ten more moves, so the release two seconds
		// in has no speed and the 150-pixel distance alone closes the form.
		handler.onTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 350, 100, 0));
		assertEquals(1, handler.getStackObject().size());
		assertEquals("[destroy first]", events.toString());
	}

	@Test
	public void leftMenuShowsAndHides()
	{
		View menu = new View(activity);
		// The menu is a 100-wide view in the same container as the stack.
		container.addView(menu, 100, 800);
		// The width of 100 given here is how far the main form shifts to reveal the menu.
		handler.setLeftMenuInfo(true, 100, menu);
		handler.setLeftMenuListner(new MVOverlapHandler.ILeftMenuListner() {
			public void onEventLeftMenu(boolean shown) { events.add("menu " + shown); }
		});
		MVOverlapView main = handler.getStackObject().get(0);
		// Showing moves main to x 100 and the menu to margin 0; hiding moves them to 0 and -100,
		// so the menu travels in step with the main form.
		handler.showLeftMenu();
		assertEquals(100, main.getXPosition());
		assertEquals(0, ((FixedLayout.LayoutParams)menu.getLayoutParams()).leftMargin);
		handler.hideLeftMenu();
		assertEquals(0, main.getXPosition());
		assertEquals(-100, ((FixedLayout.LayoutParams)menu.getLayoutParams()).leftMargin);

		// dragging the main form right past half the menu opens it
		MotionEvent down = event(MotionEvent.ACTION_DOWN, 10);
		assertTrue(handler.onDownBegin(down));
		handler.onMove(down, event(MotionEvent.ACTION_MOVE, 80));
		// The 70-pixel drag moves main to 70, past half the menu width (50), so the release
		// settles it at the full 100.
		assertEquals(70, main.getXPosition());
		handler.onUp(event(MotionEvent.ACTION_UP, 80), 0);
		assertEquals(100, main.getXPosition());
		// The show, the hide and the show ended by the drag each report once to the listener.
		assertEquals("[menu true, menu false, menu true]", events.toString());
	}
}
