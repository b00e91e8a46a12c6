/*
 * Robolectric tests of the chapter screen, CyteRaMockUpActivity: its grid of lessons followed by
 * exercises, the audio mode panel, and the add-bookmark control. openChapter, which the lesson
 * detail test also uses, taps a cell on the lesson list and builds the chapter screen from the
 * intent that the tap started, so the statics are set just as they are in the app. Before each
 * test the cached ORMLite helper is cleared, as in the lesson list tests.
 */
package com.cytera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cytera.model.CyteRaBookmark;
import com.cytera.util.CyteRaConstants;
import com.cytera.util.CyteRaUtil;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CyteRaMockUpActivityTest {

	/** Opens the chapter of a lesson list cell, as a tap on it does. */
	static CyteRaMockUpActivity openChapter(int cell) {
		CyteRaActivity lessons = Robolectric.buildActivity(CyteRaActivity.class).setup().get();
		((GridView) lessons.findViewById(R.id.lesson_list_grid)).performItemClick(null, cell, cell);
		// The intent from the tap is used rather than a new one, so any extras the lesson list
		// added reach the chapter screen.
		return Robolectric.buildActivity(CyteRaMockUpActivity.class, shadowOf(lessons).getNextStartedActivity()).setup().get();
	}

	// Each test has a new app and database; ORMLite's shared helper would keep the last test's.
	@Before
	public void openANewDatabase() {
		OpenHelperManager.setHelper(null);
	}

	/**
	 * Returns the drawable resource id an image was created from, which is how cell backgrounds
	 * and icons are compared.
	 */
	private static int shownResource(View view, int imageId) {
		return shadowOf(((ImageView) view.findViewById(imageId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void gridShowsLessonsThenExercisesAndOpensTheirContent() {
		// activity2: one lesson, then two exercises
		CyteRaMockUpActivity chapter = openChapter(1);
		// The header is the chapter string followed by the one-based chapter number.
		assertEquals("Chapter 2", ((TextView) chapter.findViewById(R.id.tour_header_title)).getText().toString());
		GridView grid = (GridView) chapter.findViewById(R.id.activity_lesson_list_grid);
		ListAdapter cells = grid.getAdapter();
		// Every lesson comes before any exercise, and each cell has its own numbered background.
		int[] backgrounds = {R.drawable.activitylesson1, R.drawable.exercise1, R.drawable.exercise2};
		assertEquals(backgrounds.length, cells.getCount());
		for (int i = 0; i < backgrounds.length; i++)
			assertEquals(backgrounds[i], shownResource(cells.getView(i, null, grid), R.id.lession_list_item));

		// Cell 1 is activity2's first exercise. Its tap sets the statics that the detail screen
		// reads and puts the exercise's title in the activityContentHeader extra.
		grid.performItemClick(null, 1, 1);
		Intent content = shadowOf(chapter).getNextStartedActivity();
		assertEquals(CyteRaLessonDetailActivity.class.getName(), content.getComponent().getClassName());
		assertEquals("Exercise 1", content.getStringExtra("activityContentHeader"));
		assertEquals("Jim Ha", CyteRaConstants.selectedContentListName);
		grid.performItemClick(null, 0, 0);
		assertEquals("Lesson 1", shadowOf(chapter).getNextStartedActivity().getStringExtra("activityContentHeader"));
		// Lesson 1 of activity2 holds two items.
		assertEquals(2, CyteRaConstants.selectedContentList.size());

		chapter.findViewById(R.id.tour_home).performClick();
		// Home opens the lesson list again, which had finished itself when it opened this chapter.
		assertEquals(CyteRaActivity.class.getName(), shadowOf(chapter).getNextStartedActivity().getComponent().getClassName());
		// onKeyDown returns true for back, meaning the screen handles that key itself.
		assertTrue(chapter.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void audioPanelSavesTheChosenModeAndShowsItsIcon() {
		CyteRaMockUpActivity chapter = openChapter(0);
		View header = chapter.findViewById(R.id.mock_up_header);
		// With no mode saved, the icon is ON's, as getAudioIcon treats an empty value as ON.
		assertEquals(R.drawable.tour_audio_on, shownResource(header, R.id.tour_audio));
		int[][] choices = {
				{R.id.tour_audio_mute_image_view, R.drawable.tour_audio_mute},
				{R.id.tour_audio_cont_image_view, R.drawable.tour_audio_cont},
				{R.id.tour_audio_on_image_view, R.drawable.tour_audio_on}};
		// Each mode is picked in turn, ending on ON, so every choice differs from the one before
		// and must change both the saved value and the icon.
		String[] modes = {"MUTE", "CONTINUOUS", "ON"};
		for (int i = 0; i < modes.length; i++) {
			// The audio button swaps the content for the mode panel, and picking a mode swaps them
			// back.
			chapter.findViewById(R.id.tour_audio).performClick();
			assertEquals(View.VISIBLE, chapter.findViewById(R.id.audio_control_layout).getVisibility());
			assertEquals(View.GONE, chapter.findViewById(R.id.activity_content_layout).getVisibility());
			chapter.findViewById(choices[i][0]).performClick();
			assertEquals(modes[i], CyteRaUtil.getSharedValue(chapter, "audioMode"));
			// The toast shows the mode's enum name followed by the word "selected".
			assertEquals(modes[i] + " selected", ShadowToast.getTextOfLatestToast());
			assertEquals(choices[i][1], shownResource(header, R.id.tour_audio));
			assertEquals(View.GONE, chapter.findViewById(R.id.audio_control_layout).getVisibility());
			assertEquals(View.VISIBLE, chapter.findViewById(R.id.activity_content_layout).getVisibility());
		}
	}

	@Test
	public void addBookmarkKeepsOneChapterBookmarkAndTintsTheFavourite() {
		CyteRaMockUpActivity chapter = openChapter(0);
		// The favourite is untinted before any bookmark exists.
		assertNull(((ImageView) chapter.findViewById(R.id.tour_fav)).getColorFilter());
		chapter.findViewById(R.id.tour_add_fav).performClick();
		// A second tap still leaves one row, so a chapter keeps a single whole-chapter bookmark.
		chapter.findViewById(R.id.tour_add_fav).performClick();
		List<CyteRaBookmark> saved = chapter.getHelper().getBookmarkDao().queryForAll();
		assertEquals(1, saved.size());
		assertEquals("activity1", saved.get(0).getmActivityName());

		chapter.findViewById(R.id.tour_fav).performClick();
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		// Reopening chapter 0 shows its favourite tinted because it is bookmarked; chapter 1 is
		// not bookmarked and stays untinted.
		assertNotNull(((ImageView) openChapter(0).findViewById(R.id.tour_fav)).getColorFilter());
		assertNull(((ImageView) openChapter(1).findViewById(R.id.tour_fav)).getColorFilter());
	}
}
