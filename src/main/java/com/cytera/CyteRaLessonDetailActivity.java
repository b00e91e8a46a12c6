/*
 * Lays out one picture per item of CyteRaConstants.selectedContentList, each read from the .assets
 * folder under the app's obb directory, and gives every picture a tap that calls playAudio with
 * its position. playAudio reads the audioMode preference again on every call, so a mode changed on
 * another screen applies to the next tap. Only one MediaPlayer exists at a time: playAudio
 * releases the previous player before it makes the next, and onDestroy releases the last one.
 */
package com.cytera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cytera.model.CyteRaActivityContent;
import com.cytera.util.CyteRaConstants;
import com.cytera.util.CyteRaUtil;

import java.io.File;
import java.util.List;

/**
 * Shows the pictures of the lesson or exercise held in CyteRaConstants.selectedContentList, read
 * from the unzipped expansion file, and plays an item's audio when its picture is tapped.
 */
public class CyteRaLessonDetailActivity extends Activity {
	private String DEBUG_TAG = CyteRaLessonDetailActivity.class.getSimpleName();
	private List<CyteRaActivityContent> mContentList;
	private File mAssetsFolder;
	private MediaPlayer mMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_detail);
		((TextView) findViewById(R.id.tour_header_title)).setText(getIntent().getStringExtra("activityContentHeader"));
		findViewById(R.id.tour_home).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chapter screen finished itself when it opened this one, so it is started again.
				startActivity(new Intent(getApplicationContext(), CyteRaMockUpActivity.class));
				finish();
			}
		});
		mContentList = CyteRaConstants.selectedContentList;
		// The same folder that CyteRaControllerActivity unzips the expansion file into.
		mAssetsFolder = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + getPackageName() + File.separator + ".assets");
		LinearLayout contentLayout = (LinearLayout) ((ScrollView) findViewById(R.id.lesson_detail_scroll_view)).getChildAt(0);
		// Pictures are added in list order, so a child's index in the layout equals its list
		// position.
		for (int i = 0; i < mContentList.size(); i++) {
			final int position = i;
			ImageView imageView = new ImageView(this);
			imageView.setAdjustViewBounds(true);
			// BitmapFactory.decodeFile yields null for a missing or undecodable file, and that
			// leaves the picture blank.
			imageView.setImageBitmap(BitmapFactory.decodeFile(new File(mAssetsFolder, mContentList.get(i).getmContentImage()).getAbsolutePath()));
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playAudio(position);
				}
			});
			contentLayout.addView(imageView);
		}
	}

	/**
	 * Plays the item's audio unless the saved mode is MUTE. In CONTINUOUS the next item's audio
	 * starts when this one ends, until the end of the list.
	 */
	public void playAudio(final int position) {
		// An unset mode comes back as "", which matches neither check below and so plays like ON.
		final String audioMode = CyteRaUtil.getSharedValue(getApplicationContext(), "audioMode");
		if (CyteRaConstants.AUDIO_MODE.MUTE.name().equals(audioMode))
			return;
		releasePlayer();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(new File(mAssetsFolder, mContentList.get(position).getmContentAudio()).getAbsolutePath());
			// prepare is synchronous, so a missing or unplayable audio file throws here and is
			// only logged, with nothing started.
			mMediaPlayer.prepare();
			// The listener is set only when a next item exists. In a two-item list, item 0 chains
			// to item 1, and item 1's player gets no listener, so the chain ends there.
			if (CyteRaConstants.AUDIO_MODE.CONTINUOUS.name().equals(audioMode) && position + 1 < mContentList.size()) {
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Each step runs playAudio again, which rereads the mode. If MUTE is saved
						// mid-chain, the chain stops before the next item. If ON is saved, the
						// next item plays but nothing chains after it.
						playAudio(position + 1);
					}
				});
			}
			mMediaPlayer.start();
		} catch (Exception ex) {
			Log.e(DEBUG_TAG, ex.getMessage(), ex);
		}
	}

	private void releasePlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releasePlayer();
	}
}
