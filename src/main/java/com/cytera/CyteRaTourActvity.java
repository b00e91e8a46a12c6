/*
 * Runs a swipeable tour of pages held in a view flipper, driven by a gesture detector that
 * receives every touch on the activity. A left fling moves forward and a right fling moves back. A
 * left fling on the page at index 9, or a long press, ends the tour. Ending saves a tour-viewed
 * flag in shared preferences, opens the main activity with a "showChangeMessage" extra and
 * finishes this one. Footer children are sized to a quarter of the display width on create and
 * again as each forward page starts animating in.
 */
package com.cytera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cytera.util.CyteRaUtil;

public class CyteRaTourActvity extends Activity{
	private ViewFlipper mTourPageViewFlipper;
	/**
	 * The detector only sees events that onTouchEvent forwards to it, and only the fling and
	 * long-press callbacks act on them.
	 */
	private GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {

				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}

				public void onShowPress(MotionEvent e) {

				}

				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}

				public void onLongPress(MotionEvent e) {
					// The event argument is never read, so onFling can call this with null to end
					// the tour the same way.
					CyteRaUtil.saveInSharedPreference(
							getApplicationContext(), "tourPageViewedKey",
							"tourPageViewedKey");
					Intent successIntent = new Intent(getApplicationContext(),
							CyteRaActivity.class);
					successIntent.putExtra("showChangeMessage",
							"showChangeMessage");
					startActivity(successIntent);
					finish();

				}

				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					// Direction comes only from comparing start and end x; velocities are ignored,
					// so a fling whose start and end x are equal matches no branch.
					if (e1.getX() > e2.getX()
							&& mTourPageViewFlipper.getDisplayedChild() < 9) {
						mTourPageViewFlipper.setInAnimation(
								getApplicationContext(), R.anim.in_from_right);
						mTourPageViewFlipper.setOutAnimation(
								getApplicationContext(), R.anim.out_to_left);
						// The listener goes on the newly loaded in-animation so the incoming
						// page's footer is sized once showNext makes it the current view.
						mTourPageViewFlipper.getInAnimation()
								.setAnimationListener(
										new Animation.AnimationListener() {
											public void onAnimationStart(
													Animation animation) {
												setFooterElementSize();
											}

											public void onAnimationRepeat(
													Animation animation) {

											}

											public void onAnimationEnd(
													Animation animation) {

											}
										});
						mTourPageViewFlipper.showNext();
					} else if (e1.getX() > e2.getX()
							&& mTourPageViewFlipper.getDisplayedChild() == 9) {
						// Swiping past the last page ends the tour
						onLongPress(null);
					} else if (e1.getX() < e2.getX()
							&& mTourPageViewFlipper.getDisplayedChild() > 0) {
						mTourPageViewFlipper.setInAnimation(
								getApplicationContext(), R.anim.in_from_left);
						mTourPageViewFlipper.setOutAnimation(
								getApplicationContext(), R.anim.out_to_right);
						mTourPageViewFlipper.showPrevious();
					}
					return true;
				}

				public boolean onDown(MotionEvent e) {
					return false;
				}
			});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_page);
		mTourPageViewFlipper = findViewById(R.id.tour_page_flipper);
		Toast toast = Toast.makeText(getApplicationContext(), getResources()
				.getString(R.string.tour_page_skip_string),
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		setFooterElementSize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// Returning true claims every touch so the whole gesture stream reaches the detector.
		return true;
	}

	public void setFooterElementSize() {
		// Integer division gives each child a quarter of the width; a 1080-pixel display gives 270
		// each, and any remainder pixels are dropped.
		int footerSectionElementWidth = getWindowManager().getDefaultDisplay()
				.getWidth() / 4;
		// Only the footer of the currently displayed page is resized.
		RelativeLayout footer = mTourPageViewFlipper
				.getCurrentView().findViewById(R.id.page_footer);

		for (int i = 0, l = footer.getChildCount(); i < l; i++) {
			View footerChild = footer.getChildAt(i);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) footerChild
					.getLayoutParams();
			layoutParams.width = footerSectionElementWidth;
			footerChild.setLayoutParams(layoutParams);
		}

	}
}
