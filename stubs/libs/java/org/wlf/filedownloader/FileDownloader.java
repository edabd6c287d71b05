// Small stand-in for FileDownloader's FileDownloader (start and status listeners only), written from this project's callers.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Runs each start on a fixed pool sized by the configured task count, and every status reaches the
 * registered listeners on the main thread. Unlike the FileDownloader library, which can pause and
 * resume a download, this stub has no pause call. As a result, onFileDownloadStatusPaused is never
 * reported, and every start fetches the file from byte 0, replacing any earlier copy.
 */
public final class FileDownloader {
    private static final String TAG = "FileDownloader";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<OnFileDownloadStatusListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static FileDownloadConfiguration config;
    private static ExecutorService pool;

    private FileDownloader() {
    }

    public static synchronized void init(FileDownloadConfiguration configuration) {
        if (pool != null) pool.shutdown(); // running downloads finish on the old pool
        config = configuration;
        pool = Executors.newFixedThreadPool(Math.max(1, configuration.taskSize));
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (!LISTENERS.contains(listener)) LISTENERS.add(listener);
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        LISTENERS.remove(listener);
    }

    /** Downloads url into the configured directory, named after the URL's last path segment. */
    public static synchronized void start(final String url) {
        final FileDownloadConfiguration cfg = config;
        report(cfg, "waiting " + url, l -> l.onFileDownloadStatusWaiting(new DownloadFileInfo(url, 0, 0)));
        pool.execute(() -> {
            for (int attempt = 0; ; attempt++) {
                try {
                    download(cfg, url);
                    return;
                } catch (IOException e) {
                    final DownloadFileInfo info = new DownloadFileInfo(url, 0, 0);
                    if (attempt < cfg.retryTimes) {
                        final int retry = attempt + 1;
                        report(cfg, "retrying " + retry + " " + url + ": " + e, l -> l.onFileDownloadStatusRetrying(info, retry));
                    } else {
                        final FileDownloadStatusFailReason reason = new FileDownloadStatusFailReason(String.valueOf(e.getMessage()));
                        report(cfg, "failed " + url + ": " + e, l -> l.onFileDownloadStatusFailed(url, info, reason));
                        return;
                    }
                }
            }
        });
    }

    private static void download(FileDownloadConfiguration cfg, String url) throws IOException {
        report(cfg, "preparing " + url, l -> l.onFileDownloadStatusPreparing(new DownloadFileInfo(url, 0, 0)));
        String path = new URL(url).getPath();
        File dir = new File(cfg.downloadDir);
        dir.mkdirs();
        File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(cfg.connectTimeout);
            int code = conn.getResponseCode();
            if (code != 200) throw new IOException(("HTTP " + code + " " + Objects.toString(conn.getResponseMessage(), "")).trim());
            final long total = conn.getContentLengthLong();
            report(cfg, "prepared " + url + " size " + total, l -> l.onFileDownloadStatusPrepared(new DownloadFileInfo(url, total, 0)));
            long done = 0;
            long began = System.currentTimeMillis();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    final DownloadFileInfo info = new DownloadFileInfo(url, total, done);
                    final float kbPerSec = done / 1024f / Math.max(1, System.currentTimeMillis() - began) * 1000f;
                    final long secondsLeft = (long) ((total - done) / 1024f / Math.max(kbPerSec, 0.001f));
                    report(cfg, null, l -> l.onFileDownloadStatusDownloading(info, kbPerSec, secondsLeft));
                }
            }
            final DownloadFileInfo info = new DownloadFileInfo(url, total, done);
            report(cfg, "completed " + url + " -> " + file, l -> l.onFileDownloadStatusCompleted(info));
        } finally {
            conn.disconnect();
        }
    }

    /** Logs in debug mode and calls every registered listener on the main thread. */
    private static void report(FileDownloadConfiguration cfg, String log, Consumer<OnFileDownloadStatusListener> call) {
        if (cfg.debug && log != null) Log.d(TAG, log);
        MAIN.post(() -> {
            for (OnFileDownloadStatusListener l : LISTENERS) call.accept(l);
        });
    }
}
