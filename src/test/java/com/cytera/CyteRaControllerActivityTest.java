/*
 * Robolectric tests of the splash screen, CyteRaControllerActivity. With no mounted storage, it
 * asks for an SD card. With a complete expansion file in the obb folder, it unzips that file once
 * into .assets and moves on to the tour or the lesson list. A corrupt file makes it close, and a
 * short file leaves it showing a download status. The storage state is set through
 * ShadowEnvironment before each launch, and the downloader callbacks are called on the activity
 * directly to move the progress panel.
 */
package com.cytera;

import static android.os.Environment.MEDIA_MOUNTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytera.util.CyteRaUtil;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CyteRaControllerActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The expansion file as Play delivers it: a zip of one picture, at the size the app checks. */
	private static File putExpansionFile() throws Exception {
		File file = new File(StartApp.obbFolder(), "main.11.com.cytera.obb");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("images/alif.png"));
		// The entry holds three bytes, so the unzipped picture's length shows that this entry was
		// written out.
		zip.write(new byte[] {1, 2, 3});
		zip.close();
		RandomAccessFile padded = new RandomAccessFile(file, "rw");
		// Padding after the zip's end brings the file to that size without changing the entry.
		padded.setLength(65622392L);
		padded.close();
		return file;
	}

	@Test
	public void withoutSdCardTheSplashAsksForOne() throws Exception {
		// No storage state is set, so the splash only shows its picture and a toast asking for a
		// card.
		CyteRaControllerActivity splash = (CyteRaControllerActivity) StartApp.launch();
		assertNotNull(((BitmapDrawable) ((ImageView) splash.findViewById(R.id.splash_imageView)).getDrawable()).getBitmap());
		assertEquals(app.getString(R.string.user_info_for_sd_card), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expansionFileIsUnzippedOnceThenTheTourOrTheLessonListOpens() throws Exception {
		ShadowEnvironment.setExternalStorageState(MEDIA_MOUNTED);
		putExpansionFile();
		// The first launch unzips the file and, since no tour has been seen yet, ends on the tour.
		assertTrue(StartApp.launch() instanceof CyteRaTourActvity);
		File picture = new File(StartApp.obbFolder(), ".assets/images/alif.png");
		// The length is 3, the same number of bytes that was written into the entry.
		assertEquals(3, picture.length());

		// With .assets in place nothing is unzipped again; a seen tour is skipped.
		picture.delete();
		CyteRaUtil.saveInSharedPreference(app, "tourPageViewedKey", "tourPageViewedKey");
		assertTrue(StartApp.launch() instanceof CyteRaActivity);
		// The picture stays deleted, which shows that the existing .assets folder was taken as a
		// finished unzip.
		assertFalse(picture.exists());
	}

	@Test
	public void expansionFileThatWillNotUnzipClosesTheSplashAndLeavesNothingHalfDone() throws Exception {
		ShadowEnvironment.setExternalStorageState(MEDIA_MOUNTED);
		RandomAccessFile broken = new RandomAccessFile(putExpansionFile(), "rw");
		broken.seek(45); // the picture's compressed data, after its 30-byte header and 15-byte name
		broken.write(0xFF); // a deflate block of the reserved type
		broken.close();
		CyteRaControllerActivity splash = (CyteRaControllerActivity) StartApp.launch();
		// A failed unzip makes the splash finish itself.
		assertTrue(splash.isFinishing());
		assertEquals(app.getString(R.string.state_failed), ShadowToast.getTextOfLatestToast());
		// unZipIt removed the partly written .assets folder, so the next launch will not take it
		// as done.
		assertFalse(new File(StartApp.obbFolder(), ".assets").exists());
	}

	@Test
	public void missingOrIncompleteExpansionFileIsAskedForAndRefusedAsUnlicensed() throws Exception {
		ShadowEnvironment.setExternalStorageState(MEDIA_MOUNTED);
		File partial = new File(StartApp.obbFolder(), "main.11.com.cytera.obb");
		// A 100-byte file is well short of the size the app checks for, so it is not taken as
		// delivered.
		Files.write(partial.toPath(), new byte[100]);
		CyteRaControllerActivity splash = (CyteRaControllerActivity) StartApp.launch();
		assertEquals(app.getString(R.string.state_failed_unlicensed),
				((TextView) splash.findViewById(R.id.download_progress_status_text)).getText().toString());
		// The short file is left as it was, still 100 bytes.
		assertEquals(100, partial.length());
	}

	@Test
	public void downloadCallbacksShowProgressThenUnzipAndMoveOnOnce() throws Exception {
		ShadowEnvironment.setExternalStorageState(MEDIA_MOUNTED);
		CyteRaControllerActivity splash = (CyteRaControllerActivity) StartApp.launch();
		ProgressBar bar = (ProgressBar) splash.findViewById(R.id.download_progress_bar);

		// Entering the downloading state shows the progress panel and takes the wake lock, so the
		// download keeps going with the screen off.
		splash.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.download_layout).getVisibility());
		assertEquals(0, bar.getProgress());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		splash.onDownloadProgress(new DownloadProgressInfo(65622392L, 32811196L));
		// 32811196 is half of 65622392, so the bar reads 50.
		assertEquals(50, bar.getProgress());

		// The file must be in place before COMPLETED arrives, because completion goes straight on
		// to the unzip.
		putExpansionFile();
		splash.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		// COMPLETED is sent twice to show that the unzip runs only once however often completion
		// is reported.
		splash.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertEquals(100, bar.getProgress());
		assertEquals(View.GONE, splash.findViewById(R.id.download_layout).getVisibility());
		// Each unzip shows one ProgressDialog, so counting those dialogs counts the unzips.
		int unzips = 0;
		for (Object dialog : ShadowDialog.getShownDialogs())
			unzips += dialog instanceof ProgressDialog ? 1 : 0;
		assertEquals(1, unzips);
		assertTrue(StartApp.follow(splash) instanceof CyteRaTourActvity);
		// Moving on from the splash releases the wake lock taken for the download.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
