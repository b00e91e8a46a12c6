/*
 * Static helpers that hold no state except one shared wake lock, so powerLock and powerUnlock act
 * on the same lock whichever screen calls them. Preferences are stored as strings in the default
 * SharedPreferences, which is how the audio mode is saved and later read back to choose its icon.
 */
package com.cytera.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.cytera.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CyteRaUtil {

	private static PowerManager.WakeLock mWakeLock;

	public static void saveInSharedPreference(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored before this method returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * @return the stored value, or "" when nothing is stored under the key
	 */
	public static String getSharedValue(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

	/**
	 * The icon of the saved audio mode; no saved mode counts as ON.
	 */
	public static int getAudioIcon(Context context) {
		String audioMode = getSharedValue(context, "audioMode");
		if (CyteRaConstants.AUDIO_MODE.MUTE.name().equals(audioMode))
			return R.drawable.tour_audio_mute;
		if (CyteRaConstants.AUDIO_MODE.CONTINUOUS.name().equals(audioMode))
			return R.drawable.tour_audio_cont;
		return R.drawable.tour_audio_on;
	}

	/**
	 * Decodes a drawable at the largest power-of-two reduction that still covers the requested
	 * size, so a large picture does not take the full memory of its pixels.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = 1;
		// The sample doubles while the halved size still meets both targets. A 1000x800 picture
		// asked for at 200x200 goes 1, then 2 (500x400), then 4 (250x200), and stops there because
		// 1000/8 is 125, under 200.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		// This must be reset, or the second decode would also return bounds only and no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Unpacks every entry of the zip file into the output folder. The archive is read from its
	 * start, so padding after its end is never reached. On failure the output folder is removed,
	 * as its callers take an existing one for a finished unzip.
	 */
	public static void unZipIt(String zipFile, String outputFolder) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File newFile = new File(outputFolder, entry.getName());
				if (entry.isDirectory()) {
					newFile.mkdirs();
					continue;
				}
				// A file entry need not follow an entry for its directory, so the parent folders
				// are made for every file.
				newFile.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(newFile);
				try {
					int len;
					// read returns -1 at the end of the current entry, which ends this loop before
					// getNextEntry moves on to the next one.
					while ((len = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
				} finally {
					fos.close();
				}
			}
		} catch (IOException e) {
			delete(new File(outputFolder));
			throw e;
		} finally {
			zis.close();
		}
	}

	/**
	 * Children are removed depth-first because File.delete fails on a non-empty directory.
	 * listFiles gives null for a plain file or a missing path, and that ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	/**
	 * Keeps the processor running (the screen may go off) until powerUnlock.
	 */
	public static void powerLock(Context context) {
		if (mWakeLock == null) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cytera:download");
		}
		// Android wake locks are reference counted by default. This check keeps the count at one,
		// so a single powerUnlock frees the lock however many times powerLock ran.
		if (!mWakeLock.isHeld())
			mWakeLock.acquire();
	}

	/**
	 * Releases the lock of powerLock; does nothing when it is not held.
	 */
	public static void powerUnlock() {
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
	}
}
