/*
 * Stand-in for Google Play's APK expansion downloader library, which no package registry serves
 * (it needs Play's licensing). Only the members that the app calls; a download is always refused
 * as an unlicensed copy.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The download service. A start asks for the download; the licence check of this stand-in always
 * refuses it, and every registered client is sent STATE_FAILED_UNLICENSED.
 */
public class DownloaderService extends Service {
    static final int MSG_REGISTER_CLIENT = 1;
    private final List<Messenger> mClients = new ArrayList<Messenger>();
    // 0 until a download has been asked for
    private int mState;
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REGISTER_CLIENT) {
                mClients.add(msg.replyTo);
                if (mState != 0)
                    sendState(msg.replyTo);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
        for (Messenger client : mClients)
            sendState(client);
        return START_NOT_STICKY;
    }

    private void sendState(Messenger client) {
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
        } catch (RemoteException e) {
            Log.e(DownloaderService.class.getSimpleName(), e.getMessage(), e);
        }
    }
}
