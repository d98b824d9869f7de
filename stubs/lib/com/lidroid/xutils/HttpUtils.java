// Stand-in for xUtils' HttpUtils, a library no registry here serves: downloads a URL into a file
// with okhttp on a worker thread (making the file's folder when missing) and reports progress and
// the result on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * autoResume is not honoured: the file is always written from its start. The returned handle
     * cancels the download.
     */
    public HttpHandler<File> download(final String url, final String target, boolean autoResume,
                                      final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                file.getParentFile().mkdirs();
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new HttpException(response.code() + " " + response.message(), null);
                    }
                    final long total = response.body().contentLength();
                    long current = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file)) {
                        for (int n; !handler.isCancelled() && (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            current += n;
                            final long done = current;
                            // Progress is posted after every read of up to 8 KiB, with no time
                            // limit between updates, whereas xUtils' RequestCallBack limits
                            // onLoading to its rate, 1000 ms by default.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!handler.isCancelled())
                                        callBack.onLoading(total, done, false);
                                }
                            });
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!handler.isCancelled())
                                callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (final Exception e) {
                    final HttpException error = e instanceof HttpException
                            ? (HttpException) e : new HttpException(e.toString(), e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!handler.isCancelled())
                                callBack.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        }).start();
        return handler;
    }
}
