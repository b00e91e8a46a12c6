/*
 * Robolectric tests of the lesson list screen, CyteRaActivity: the grid built from the content
 * CSV, the reinstall notice that an intent extra asks for, the about and share footer, and the
 * bookmarks dialog. Each test builds the screen with setup and clicks its views. It then reads
 * what the screen started, the statics in CyteRaConstants, and the latest dialog or toast.
 */
package com.cytera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytera.model.CyteRaBookmark;
import com.cytera.model.CyteRaChapter;
import com.cytera.util.CyteRaConstants;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class CyteRaActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	// Each test has a new app and database; ORMLite's shared helper would keep the last test's.
	@Before
	public void openANewDatabase() {
		OpenHelperManager.setHelper(null);
	}

	private static CyteRaActivity openLessonList() {
		// setup runs the screen through create, start and resume, so the grid, the footer and the
		// database helper exist before any click.
		return Robolectric.buildActivity(CyteRaActivity.class).setup().get();
	}

	@Test
	public void lessonCellsOpenTheirChapterWhenTheCsvHasOne() {
		CyteRaActivity lessons = openLessonList();
		GridView grid = (GridView) lessons.findViewById(R.id.lesson_list_grid);
		// The grid has 37 cells, and the last one shows lesson37, though the CSV defines only two
		// chapters.
		assertEquals(37, grid.getAdapter().getCount());
		ImageView lastCell = (ImageView) grid.getAdapter().getView(36, null, grid).findViewById(R.id.lession_list_item);
		assertEquals(R.drawable.lesson37, shadowOf(lastCell.getDrawable()).getCreatedFromResId());
		// No dialog yet, because this launch's intent does not ask for the notice.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Cell 5 has no chapter in the CSV, so its tap starts nothing. Cell 1 gives activity2 and
		// chapter id 1, so chapter ids count from 0 like the cells.
		grid.performItemClick(null, 5, 5);
		assertNull(shadowOf(lessons).getNextStartedActivity());
		grid.performItemClick(null, 1, 1);
		assertEquals(CyteRaMockUpActivity.class.getName(), shadowOf(lessons).getNextStartedActivity().getComponent().getClassName());
		assertSame(CyteRaConstants.mActivityContentMap.get("activity2"), CyteRaConstants.selectedChapter);
		assertEquals(1, CyteRaConstants.selectChapterId);
		// The list screen finishes itself when it opens a chapter.
		assertTrue(lessons.isFinishing());
	}

	@Test
	public void csvRowsAfterTheHeaderAreGroupedIntoLessonsAndExercises() {
		openLessonList();
		Map<String, CyteRaChapter> chapters = CyteRaConstants.mActivityContentMap;
		// Compared as sorted sets so that the check does not depend on the map's iteration order.
		assertEquals(new TreeSet<String>(Arrays.asList("activity1", "activity2")), new TreeSet<String>(chapters.keySet()));
		CyteRaChapter first = chapters.get("activity1");
		// Lesson and exercise keys keep CSV order, and item 1 of lesson1 is that list's second
		// row.
		assertEquals(Arrays.asList("lesson1", "lesson2"), new ArrayList<String>(first.getmLessonContentMap().keySet()));
		assertEquals(Arrays.asList("exercise1"), new ArrayList<String>(first.getmExericiseContentMap().keySet()));
		assertEquals("Ba", first.getmLessonContentMap().get("lesson1").get(1).getmContentName());
	}

	@Test
	public void theReinstallNoticeShowsWhenAsked() {
		Intent intent = new Intent(app, CyteRaActivity.class).putExtra("showChangeMessage", "showChangeMessage");
		Robolectric.buildActivity(CyteRaActivity.class, intent).setup();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("Must uninstall and install app again for changes to take effect.",
				shadowOf(notice).getMessage().toString());
	}

	@Test
	public void footerAboutAndShare() {
		CyteRaActivity lessons = openLessonList();
		// The add-bookmark control is hidden on this screen; the chapter screen is where it is
		// used.
		assertEquals(View.GONE, lessons.findViewById(R.id.tour_add_fav).getVisibility());
		lessons.findViewById(R.id.tour_learn).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's dismissal is posted to the main looper, so the looper is run before
		// isShowing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(about.isShowing());
		lessons.findViewById(R.id.tour_learn).performClick();
		// The about dialog's negative button opens the tour.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CyteRaTourActvity.class.getName(), shadowOf(lessons).getNextStartedActivity().getComponent().getClassName());

		lessons.findViewById(R.id.tour_share).performClick();
		// Sharing starts a chooser that wraps an ACTION_SEND intent, whose text is the app's link
		// string.
		Intent chooser = shadowOf(lessons).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app.getString(R.string.application_url), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void bookmarksDialogDeletesARowAndOpensAnother() {
		CyteRaActivity lessons = openLessonList();
		// getHelper returns the screen's own helper, so rows written through it are the ones the
		// dialog lists.
		RuntimeExceptionDao<CyteRaBookmark, Integer> bookmarks = lessons.getHelper().getBookmarkDao();
		bookmarks.create(new CyteRaBookmark("activity1", 0, "", 0));
		bookmarks.create(new CyteRaBookmark("activity2", 1, "", 0));
		lessons.findViewById(R.id.tour_fav).performClick();
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());

		View first = rows.getView(0, null, list);
		assertEquals("Chapter 1", ((TextView) first.findViewById(R.id.bookmark_name)).getText().toString());
		// The delete tap goes through the adapter's callback, which removes the row from both the
		// table and the dialog's list.
		first.findViewById(R.id.bookmark_delete).performClick();
		assertEquals(1, rows.getCount());
		assertEquals(1, bookmarks.queryForAll().size());

		// The one row left is activity2's, and tapping it sets the same statics that a grid tap
		// sets.
		rows.getView(0, null, list).performClick();
		assertEquals(CyteRaMockUpActivity.class.getName(), shadowOf(lessons).getNextStartedActivity().getComponent().getClassName());
		assertSame(CyteRaConstants.mActivityContentMap.get("activity2"), CyteRaConstants.selectedChapter);
		assertEquals(1, CyteRaConstants.selectChapterId);
	}
}
