// Small stand-in for xUtils 2's HttpUtils (file download only), written from this project's callers.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

public class HttpUtils {
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Downloads url into target on a worker thread; every callback runs on the main thread.
     * autoRename only matters when the reply names the file in a Content-Disposition header,
     * which this project's store server never sends, so it is ignored here.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         boolean autoRename, final RequestCallBack<File> callback) {
        main.post(callback::onStart);
        new Thread(() -> {
            File file = new File(target);
            HttpURLConnection conn = null;
            try {
                File parent = file.getParentFile();
                if (parent != null) parent.mkdirs();
                long offset = autoResume && file.isFile() ? file.length() : 0;
                conn = (HttpURLConnection) new URL(url).openConnection();
                if (offset > 0) conn.setRequestProperty("Range", "bytes=" + offset + "-");
                int code = conn.getResponseCode();
                if (code != 200 && code != 206) {
                    // 416: the partial file already reaches the end, i.e. it is complete.
                    String msg = ("HTTP " + code + " " + Objects.toString(conn.getResponseMessage(), "")).trim();
                    main.post(() -> callback.onFailure(new HttpException(code, msg), msg));
                    return;
                }
                boolean append = code == 206;
                if (!append) offset = 0;
                final long total = conn.getContentLengthLong() + offset;
                long current = offset;
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        current += n;
                        final long now = current;
                        main.post(() -> callback.onLoading(total, now, false));
                    }
                }
                main.post(() -> callback.onSuccess(new ResponseInfo<>(file)));
            } catch (IOException e) {
                String msg = String.valueOf(e.getMessage());
                main.post(() -> callback.onFailure(new HttpException(0, msg), msg));
            } finally {
                if (conn != null) conn.disconnect();
            }
        }).start();
    }
}
