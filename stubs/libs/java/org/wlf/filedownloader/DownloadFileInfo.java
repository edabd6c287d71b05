// Small stand-in for FileDownloader's DownloadFileInfo, written from this project's callers.
package org.wlf.filedownloader;

/** One download's URL and its sizes at the moment a status is reported. */
public class DownloadFileInfo {
    private final String url;
    private final long fileSize;
    private final long downloadedSize;

    DownloadFileInfo(String url, long fileSize, long downloadedSize) {
        this.url = url;
        this.fileSize = fileSize;
        this.downloadedSize = downloadedSize;
    }

    public String getUrl() {
        return url;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }
}
