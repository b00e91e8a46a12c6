/*
 * Stand-in for Google Play's APK expansion downloader library, which no package registry serves
 * (it needs Play's licensing). Only the members that the app calls; a download is always refused
 * as an unlicensed copy.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    int STATE_DOWNLOADING = 1;
    int STATE_COMPLETED = 2;
    int STATE_FAILED_UNLICENSED = 3;

    /** The service's messenger, once the client is bound to the download service. */
    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
