// Small stand-in for FileDownloader's DownloadFileInfo, written from this project's callers.
package org.wlf.filedownloader;

/** A snapshot of one download's sizes at the moment a status is reported. */
public class DownloadFileInfo {
    private final long fileSize;
    private final long downloadedSize;

    DownloadFileInfo(long fileSize, long downloadedSize) {
        this.fileSize = fileSize;
        this.downloadedSize = downloadedSize;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }
}
