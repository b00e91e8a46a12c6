/*
 * Runs the app end to end under Robolectric as a manual start rather than a check. start mounts
 * storage and optionally places an expansion file. launch binds every manifest service and creates
 * the launcher activity. follow then keeps idling the main looper and opening started activities
 * until nothing more happens. The services map built in launch lets started-service intents be
 * delivered by hand, since the shadow application only records them. THREADS_BEFORE_APP is
 * captured at class load, so follow can tell the app's threads from the runner's.
 */
package com.cytera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Starts the app as a user would, under Robolectric: `mvn -B -q test -Dtest=StartApp [-Dobb=FILE]`.
 * It does the device's part and no more: mounts the SD card, copies FILE (if given) into the
 * app's obb folder, launches the manifest's launcher activity, runs the services and each
 * activity that it starts, and prints the activity in front once nothing more happens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	// The threads that run before the app does; any other live one is the app's.
	private static final Set<Thread> THREADS_BEFORE_APP = new HashSet<Thread>(Thread.getAllStackTraces().keySet());

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String obb = System.getProperty("obb");
		if (obb != null && obb.length() > 0) {
			File source = new File(obb);
			// The copy keeps the source's file name, and Files.copy throws if a file of that name
			// is already in the folder.
			Files.copy(source.toPath(), new File(obbFolder(), source.getName()).toPath());
		}
		Activity front = launch();
		System.out.println("In front: " + front.getClass().getSimpleName() + (front.isFinishing() ? " (closing)" : ""));
		// Prints the tour's title, or failing that the download status text; an activity with
		// neither prints only its name.
		TextView text = (TextView) front.findViewById(R.id.tour_header_title);
		if (text == null)
			text = (TextView) front.findViewById(R.id.download_progress_status_text);
		if (text != null)
			System.out.println("Text: " + text.getText());
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}

	/** The folder where the app looks for its expansion file, made if missing. */
	public static File obbFolder() {
		Application app = RuntimeEnvironment.getApplication();
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
		folder.mkdirs();
		return folder;
	}

	/** Launches the launcher activity and returns the activity in front once all is settled. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each service of the manifest is made ready to be bound, as Android makes it on a bind.
		Map<String, Service> services = new HashMap<String, Service>();
		for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			// Each service is created once and onBind is called with a null intent. The binder it
			// returns is what every later bindService for that component receives, so all clients
			// share this one instance.
			Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), service.onBind(null));
			services.put(info.name, service);
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
		// A service that onCreate starts has run its start by the time the activity starts.
		Intent started;
		// The queue of started services is drained after create and before start, so a service
		// started from onCreate has handled its command before onStart and onResume. An intent for
		// a class that is not in the map makes services.get return null and throws.
		while ((started = shadowOf(app).getNextStartedService()) != null)
			services.get(started.getComponent().getClassName()).onStartCommand(started, 0, 1);
		controller.start().postCreate(null).resume().visible();
		return follow(controller.get());
	}

	/**
	 * Runs the main looper and opens each activity that is started, until no activity is pending,
	 * the looper is idle and every thread that the app started has ended.
	 */
	public static Activity follow(Activity front) throws Exception {
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// A started activity is fully set up and becomes the front. The loop then goes round
			// again without checking threads, because the new activity may post or start more
			// work.
			if (next != null) {
				front = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				continue;
			}
			boolean busy = false;
			// A thread keeps the loop waiting only while it is alive and not a daemon; daemon
			// threads never hold it open.
			for (Thread thread : Thread.getAllStackTraces().keySet())
				busy |= thread.isAlive() && !thread.isDaemon() && !THREADS_BEFORE_APP.contains(thread);
			if (!busy && shadowOf(Looper.getMainLooper()).isIdle())
				return front;
			// The 50 ms sleep gives background threads time to progress before the next idle;
			// follow never returns while an app thread keeps running.
			Thread.sleep(50);
		}
	}
}
