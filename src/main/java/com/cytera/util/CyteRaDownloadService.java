package com.cytera.util;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's expansion file download service, handed to the downloader.
 */
public class CyteRaDownloadService extends DownloaderService {
}
