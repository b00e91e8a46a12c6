/*
 * Stand-in for Google Play's APK expansion downloader library, which no package registry serves
 * (it needs Play's licensing). Only the members that the app calls; a download is always refused
 * as an unlicensed copy.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {

    /** The client's handle on the service behind the messenger it was connected to. */
    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            public void onClientUpdated(Messenger clientMessenger) {
                Message message = Message.obtain(null, DownloaderService.MSG_REGISTER_CLIENT);
                message.replyTo = clientMessenger;
                try {
                    service.send(message);
                } catch (RemoteException e) {
                    Log.e(DownloaderServiceMarshaller.class.getSimpleName(), e.getMessage(), e);
                }
            }
        };
    }
}
