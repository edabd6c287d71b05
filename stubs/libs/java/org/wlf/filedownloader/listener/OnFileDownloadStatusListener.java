// Small stand-in for FileDownloader's OnFileDownloadStatusListener, written from this project's callers.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnFileDownloadStatusListener {
    void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo);
    void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo);
    void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo);
    void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime);
    void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo);
    void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);
    void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason);
    void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes);

    /**
     * Carries only a message here, while the library's fail reason also has a type to read through
     * getType.
     */
    class FileDownloadStatusFailReason extends Exception {
        public FileDownloadStatusFailReason(String message) {
            super(message);
        }
    }
}
