/*
 * A Robolectric test that reaches the lesson detail screen the way a user does, from the lesson
 * list through the chapter grid. First it lays out the unzipped pictures in the obb folder's
 * .assets and registers their audio with ShadowMediaPlayer. A create listener collects every
 * MediaPlayer the screen makes, so the number of players shows how many items were played. Looper
 * time is then advanced so that each one-second clip ends and fires its completion.
 */
package com.cytera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cytera.util.CyteRaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CyteRaLessonDetailActivityTest {

	@Test
	public void lessonShowsItsPicturesAndPlaysAsTheAudioModeSays() throws Exception {
		// Marks external storage as mounted, because the screen reads its files from there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// activity1's lesson1 (Alif, Ba), as the unzipped expansion file holds it
		File assets = new File(StartApp.obbFolder(), ".assets");
		String[] audio = new String[2];
		String[] names = {"alif", "ba"};
		for (int i = 0; i < names.length; i++) {
			new File(assets, "images").mkdirs();
			// Each item's picture is a copy of the lesson1 drawable, a real PNG, so decodeFile
			// returns a bitmap for it.
			Files.copy(new File("src/main/res/drawable/lesson1.png").toPath(), new File(assets, "images/" + names[i] + ".png").toPath());
			audio[i] = new File(assets, "audio/" + names[i] + ".mp3").getAbsolutePath();
			// The audio files are never written. ShadowMediaPlayer treats a registered path as a
			// 1000 ms clip with no preparation delay, so prepare succeeds.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio[i]), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		CyteRaMockUpActivity chapter = CyteRaMockUpActivityTest.openChapter(0);
		((GridView) chapter.findViewById(R.id.activity_lesson_list_grid)).performItemClick(null, 0, 0);
		// Cell 0 of activity1's grid is lesson1. The intent that its tap started is given to the
		// new screen, so the header extra arrives just as it does in the app.
		CyteRaLessonDetailActivity lesson = Robolectric.buildActivity(CyteRaLessonDetailActivity.class,
				shadowOf(chapter).getNextStartedActivity()).setup().get();
		assertEquals("Lesson 1", ((TextView) lesson.findViewById(R.id.tour_header_title)).getText().toString());
		LinearLayout pictures = (LinearLayout) ((ScrollView) lesson.findViewById(R.id.lesson_detail_scroll_view)).getChildAt(0);
		// There are two pictures, one for each item of lesson1.
		assertEquals(2, pictures.getChildCount());
		assertNotNull(((BitmapDrawable) ((ImageView) pictures.getChildAt(1)).getDrawable()).getBitmap());

		// ON (nothing saved): the tapped item alone
		pictures.getChildAt(1).performClick();
		// With ON, only the tapped item plays: one player, using item 1's file.
		assertEquals(1, players.size());
		assertEquals(DataSource.toDataSource(audio[1]), players.get(0).getDataSource());
		assertTrue(players.get(0).isReallyPlaying());
		// Two seconds outlast the one-second clip, yet no player follows, because ON sets no
		// completion listener.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, players.size());

		CyteRaUtil.saveInSharedPreference(lesson, "audioMode", "MUTE");
		pictures.getChildAt(0).performClick();
		// With MUTE, playAudio returns before it creates a player.
		assertEquals(1, players.size());

		// CONTINUOUS: the next item's audio follows, to the end of the list
		CyteRaUtil.saveInSharedPreference(lesson, "audioMode", "CONTINUOUS");
		pictures.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Each idle lets one clip end. The first idle ends item 0 and starts item 1; the second
		// ends item 1, which is last and so starts nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// There are three players in all: the earlier ON one, then items 0 and 1 in order.
		assertEquals(3, players.size());
		assertEquals(DataSource.toDataSource(audio[0]), players.get(1).getDataSource());
		assertEquals(DataSource.toDataSource(audio[1]), players.get(2).getDataSource());

		lesson.findViewById(R.id.tour_home).performClick();
		// Home starts the chapter screen again and closes this one.
		assertEquals(CyteRaMockUpActivity.class.getName(), shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());
		assertTrue(lesson.isFinishing());
	}
}
