/*
 * Stand-in for Google Play's APK expansion downloader library, which no package registry serves
 * (it needs Play's licensing). Only the members that the app calls; a download is always refused
 * as an unlicensed copy.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    /**
     * The client's end: connect binds to the download service and hands its messenger to the
     * client; the stub's own messenger delivers the service's state changes to the client.
     */
    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
        return new IStub() {
            private boolean mBound;
            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Only state changes are forwarded; the library also relays progress to
                    // onDownloadProgress.
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
                        client.onDownloadStateChanged(msg.arg1);
                }
            });
            private final ServiceConnection mConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                public void onServiceDisconnected(ComponentName name) {
                }
            };

            public void connect(Context c) {
                mBound = c.bindService(new Intent(c, downloaderService), mConnection, Context.BIND_AUTO_CREATE);
            }

            public void disconnect(Context c) {
                if (mBound) {
                    c.unbindService(mConnection);
                    mBound = false;
                }
            }

            public Messenger getMessenger() {
                return mMessenger;
            }
        };
    }

    /** Asks the download service for the download. */
    public static void startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) {
        // Always starts the service and returns nothing, unlike the library, which first checks
        // whether a download is needed and returns an int result.
        context.startService(new Intent(context, serviceClass));
    }
}
