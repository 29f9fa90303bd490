package com.renrafen.callerlive.download;

/**
 * Parameter type of DownloadManager.init(DownloadConfig), which ignores it: the thread pool sizes
 * live in Dispatcher and DownloadManager.
 */
public class DownloadConfig {
}
