/*
 * Shows a splash screen that makes sure the app's expansion file is on external storage, downloads
 * it if needed, and then unzips it into a hidden folder before opening the next screen. onCreate
 * checks whether the file is there. If it is, moveForward unzips it on a background thread. If it
 * is not, onCreate starts the download service. The stub links to that service between onStart and
 * onStop, and its callbacks update the progress bar and status text. On STATE_COMPLETED they call
 * moveForward once, which is guarded by isUnZipingStart, and moveForward finishes this activity
 * after starting the tour or the main screen.
 */
package com.cytera;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cytera.util.CyteRaDownloadService;
import com.cytera.util.CyteRaUtil;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.lang.ref.WeakReference;

public class CyteRaControllerActivity extends Activity implements IDownloaderClient {
	
	private String DEBUG_TAG = CyteRaControllerActivity.class.getSimpleName();
	/**
	 * Created in onCreate, connected in onStart and disconnected in onStop, so service callbacks
	 * only arrive while the activity is started.
	 */
	private IStub mDownloaderClientStub;
	/**
	 * Set in onServiceConnected and used there to register this client's messenger.
	 */
	private IDownloaderService mRemoteService;
	/**
	 * Created only by moveForward; onCreate's catch and onDestroy dismiss it only if it already
	 * exists.
	 */
	private ProgressDialog mProgressDialog;
	private ProgressBar mProgressBar;
    /**
     * Milliseconds the unzip thread sleeps before it starts extracting.
     */
    private final int SLEEP_TIME = 3000;
    /**
     * Set on the first STATE_COMPLETED so that a repeated completion callback cannot start a
     * second unzip thread.
     */
    private boolean isUnZipingStart = false;
    /**
     * Describes one expected expansion file by its main flag, version and byte size, which
     * together give its name and the size it must have.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;
        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }
    
    /**
     * expansionFilesDelivered checks every entry in this list.
     */
    private XAPKFile[] xAPKS = { new XAPKFile(
								    		true, // true signifies a main file
								            11, // the version of the APK that the file was uploaded against
								            65622392L // the length of the file in bytes
								    )
    						};
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		mProgressBar = findViewById(R.id.download_progress_bar);
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, CyteRaDownloadService.class);
		// The screen size is passed to the decoder so that the splash bitmap is sampled near
		// display size instead of full resolution.
		final int width = getWindowManager().getDefaultDisplay().getWidth();
	    final int height = getWindowManager().getDefaultDisplay().getHeight();
		ImageView splash_imageView = findViewById(R.id.splash_imageView);
		try {
			WeakReference<Bitmap> bitmapImage = new WeakReference<Bitmap>(CyteRaUtil.decodeSampledBitmapFromResource(this.getResources(), R.drawable.ahsanul_qawaid_splash, width, height));
			splash_imageView.setImageBitmap(bitmapImage.get());
			
		    // Expansion files live on external storage, so without a mounted card there is neither
		    // a check nor a download, only the toast.
		    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			    if(expansionFilesDelivered()) {
			    	Log.e(CyteRaControllerActivity.class.getSimpleName(), "File unzip.");
			    	moveForward();
			    }
			    else {
			    	Log.e(CyteRaControllerActivity.class.getSimpleName(), "Download zip.");
			    	
					Intent launchIntent = getIntent();
	                // Copying the launch action and categories lets the download notification
	                // reopen this activity the way the launcher did, and CLEAR_TOP reuses an
	                // instance already on the stack.
	                Intent intentToLaunchThisActivityFromNotification = new Intent(this, this.getClass());
	                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
	            
	                if (launchIntent.getCategories() != null) {
	                    for (String category : launchIntent.getCategories()) {
	                        intentToLaunchThisActivityFromNotification.addCategory(category);
	                    }
	                }
	            
	                // Build PendingIntent used to open this activity from Notification
	                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
	                // Request to start the download
	                DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, CyteRaDownloadService.class);
			    }
		    }
		    else {
		    	Toast.makeText(getApplicationContext(), R.string.user_info_for_sd_card, Toast.LENGTH_LONG).show();
		    }
	    }
		catch(Exception ex) {
			// moveForward runs inside this try, so a dialog may already be showing when an
			// exception lands here.
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			Log.e(DEBUG_TAG, ex.getMessage(), ex);
		}
	}

	public void moveForward() {
		// The dialog is not cancelable, so the screen stays blocked until the background thread
		// dismisses it on either path.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getResources().getString(R.string.unziping_busy_message));
		mProgressDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The expansion file sits in the standard obb folder named after the package.
					File file = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + getPackageName());
					Log.e(DEBUG_TAG, "File Path: " + file.getAbsolutePath());
					Thread.sleep(SLEEP_TIME);
					File destinationFile = new File(file.getAbsolutePath() + File.separator + ".assets");
					// An existing .assets folder is taken as already extracted, so the unzip runs
					// only when that folder is missing.
					if(!(destinationFile.exists()))
						CyteRaUtil.unZipIt(file.getAbsolutePath() + File.separator + Helpers.getExpansionAPKFileName(getApplicationContext(), true, 11), destinationFile.getAbsolutePath());
					// Dismissing the dialog and starting activities must happen on the UI thread,
					// not on the worker.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Releases the power lock that onDownloadStateChanged takes while
							// STATE_DOWNLOADING.
							CyteRaUtil.powerUnlock();
							mProgressDialog.dismiss();
							Intent intent = null;
							// A non-empty tourPageViewedKey value sends the user to
							// CyteRaActivity, while an empty one sends them to CyteRaTourActvity
							// first.
							if(CyteRaUtil.getSharedValue(getApplicationContext(), "tourPageViewedKey").length() > 0)
								intent = new Intent(getApplicationContext(), CyteRaActivity.class);
							else
								intent = new Intent(getApplicationContext(), CyteRaTourActvity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							// Finishing removes the splash from the back stack, so Back from the
							// next screen does not return here.
							finish();
						}
					});
				} catch (Exception e) {
					Log.e(DEBUG_TAG, e.getMessage(), e);
					// The failure path also runs on the UI thread and releases the lock, so the
					// dialog is never left on screen.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CyteRaUtil.powerUnlock();
							mProgressDialog.dismiss();
							Toast.makeText(getApplicationContext(), R.string.state_failed, Toast.LENGTH_LONG).show();
							// Every key is consumed here, so closing is the way out; the next start
							// unzips again.
							finish();
						}
					});
				}
			}
		}).start();
	}
    
    /**
     * Checks that every expected expansion file exists with its expected size.
     *
     * @return true if all expansion files are present, false otherwise
     */
    public boolean expansionFilesDelivered() {
        // Returns false at the first file that is missing or has the wrong size; an empty list
        // would return true.
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming every key, including Back, keeps the user on this screen until the download
        // and unzip hand off to the next activity, or a failed unzip closes it.
        return true;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Guards against a null stub, for example if onCreate failed before creating it.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
    
	public void onServiceConnected(Messenger m) {
        // Passing the stub's messenger tells the service where to send state and progress
        // callbacks.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    public void onDownloadStateChanged(int newState) {
        // On completion the bar is filled and hidden before the unzip starts.
        if(newState == IDownloaderClient.STATE_COMPLETED) {
        	Log.e(DEBUG_TAG, "Download State: " + newState);
        	mProgressBar.setProgress(100);
        	findViewById(R.id.download_layout).setVisibility(View.GONE);
        	if(!isUnZipingStart) {
        		isUnZipingStart = true;
        		moveForward();
        	}
        }
        else if(newState == IDownloaderClient.STATE_DOWNLOADING) {
        	// While downloading, the progress layout is shown, the bar is reset, and a power lock
        	// keeps the device awake until a later state releases it.
        	findViewById(R.id.download_layout).setVisibility(View.VISIBLE);
        	mProgressBar.setProgress(0);
        	CyteRaUtil.powerLock(getApplicationContext());
        }
        else {
        	// No other state (paused, failed, cancelled) has a download running to keep awake.
        	CyteRaUtil.powerUnlock();
        }
        ((TextView)findViewById(R.id.download_progress_status_text)).setText(Helpers.getDownloaderStringResourceIDFromState(newState));
    }

    public void onDownloadProgress(DownloadProgressInfo progress) {   	
    	// Progress is a float ratio scaled to percent and truncated: 32811196 of 65622392 bytes
    	// gives 0.5 × 100 = 50.
    	Log.e(DEBUG_TAG, String.valueOf((int)(((float)progress.mOverallProgress / (float)progress.mOverallTotal) * 100.0f)));
    	mProgressBar.setProgress((int)(((float)progress.mOverallProgress / (float)progress.mOverallTotal) * 100.0f));
    }
}
