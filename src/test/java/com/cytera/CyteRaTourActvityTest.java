/*
 * Robolectric tests of the tour activity that drive it with synthetic touch events, then check
 * which page its flipper shows and how the tour ends. swipe feeds one down, move and up gesture
 * through onTouchEvent. assertTourEndedInTheLessonList checks the end state that both tests share:
 * the tour has started CyteRaActivity with a showChangeMessage extra, is finishing, and has stored
 * the viewed flag in shared values. Each test builds a fresh activity with setup(), so no page
 * position or started intent carries over between tests.
 */
package com.cytera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.cytera.util.CyteRaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CyteRaTourActvityTest {

	/**
	 * The three events share one down time, are 20 ms apart and stay at y 300, so only the x
	 * travel differs. As the test shows, 400 to 100 moves to the next page and 100 to 400 moves
	 * back.
	 */
	private static void swipe(Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	private static void assertTourEndedInTheLessonList(Activity tour) {
		Intent next = shadowOf(tour).getNextStartedActivity();
		assertEquals(CyteRaActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.hasExtra("showChangeMessage"));
		assertTrue(tour.isFinishing());
		assertEquals("tourPageViewedKey", CyteRaUtil.getSharedValue(tour, "tourPageViewedKey"));
	}

	@Test
	public void swipesMoveThroughTheTenPagesAndPastTheLastOneEndTheTour() {
		CyteRaTourActvity tour = Robolectric.buildActivity(CyteRaTourActvity.class).setup().get();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tour_page_skip_string), ShadowToast.getTextOfLatestToast());
		ViewFlipper pages = (ViewFlipper) tour.findViewById(R.id.tour_page_flipper);
		assertEquals(10, pages.getChildCount());
		swipe(tour, 400, 100);
		assertEquals(1, pages.getDisplayedChild());
		swipe(tour, 100, 400);
		assertEquals(0, pages.getDisplayedChild());
		// A back swipe on the first page keeps it at 0 instead of wrapping round to the last page.
		swipe(tour, 100, 400);
		assertEquals(0, pages.getDisplayedChild());
		// Nine forward swipes from page 0 reach the last index, 9, and the tour has not started
		// any activity yet.
		for (int i = 0; i < 9; i++)
			swipe(tour, 400, 100);
		assertEquals(9, pages.getDisplayedChild());
		assertNull(shadowOf(tour).getNextStartedActivity());
		swipe(tour, 400, 100);
		assertTourEndedInTheLessonList(tour);
	}

	@Test
	public void longPressEndsTheTour() {
		CyteRaTourActvity tour = Robolectric.buildActivity(CyteRaTourActvity.class).setup().get();
		long t = SystemClock.uptimeMillis();
		tour.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		// A down event with no up, held for one second of main-looper time, is enough to end the
		// tour as a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTourEndedInTheLessonList(tour);
	}
}
