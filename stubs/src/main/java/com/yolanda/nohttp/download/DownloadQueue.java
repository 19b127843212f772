/*
 * Stand-in for NoHttp's download queue (the NoHttp library is not served by any registry here):
 * downloads each request to its folder with HttpURLConnection on worker threads and delivers the
 * listener's callbacks on the main thread, with the progress in percent.
 */
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.HttpConnection;
import com.yolanda.nohttp.error.ArgumentError;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.StorageReadWriteError;
import com.yolanda.nohttp.error.StorageSpaceNotEnoughError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * add() runs each download on one of two daemon worker threads and posts every listener call to
 * the main thread, turning any thrown exception into a NoHttp error for onDownloadError.
 * download() fixes the request's start status once and reports an existing finished file at once.
 * Otherwise it fetches into the .nohttp temp file, appending only when the server answers 206 to a
 * Range header, and renames that file at the end. Progress is count * 100 / allCount, posted only
 * when the percent changes: resuming at 300 bytes with Content-Length 700 gives allCount 1000, so
 * the first posted percent is at least 30.
 */
public class DownloadQueue {

    private static final int THREAD_COUNT = 2;

    private final ExecutorService mPool = HttpConnection.newPool(THREAD_COUNT);

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(what, request, listener);
                } catch (final Exception e) {
                    HttpConnection.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadError(what, HttpConnection.toError(e));
                        }
                    });
                }
            }
        });
    }

    private void download(final int what, DownloadRequest request, final DownloadListener listener) throws Exception {
        if (request.isCanceled()) {
            postCancel(what, listener);
            return;
        }
        if (request.mFileFolder == null || request.mFileFolder.length() == 0
                || request.mFileName == null || request.mFileName.length() == 0) {
            throw new ArgumentError("Folder and file name are needed");
        }
        int status = request.begin();
        final File file = request.getFile();
        if (status == DownloadRequest.STATUS_FINISH) {
            postFinish(what, file, listener);
            return;
        }
        File folder = file.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new StorageReadWriteError("Can't create folder " + folder);
        }
        if (file.exists() && !file.delete()) {
            throw new StorageReadWriteError("Can't delete old file " + file);
        }
        File tempFile = request.getTempFile();
        long rangeSize = status == DownloadRequest.STATUS_RESUME ? tempFile.length() : 0;
        Map<String, String> headers = new HashMap<>();
        if (rangeSize > 0) {
            headers.put("Range", "bytes=" + rangeSize + "-");
        }
        HttpURLConnection connection = HttpConnection.open(request.mUrl, request.mMethod, headers,
                HttpConnection.DEFAULT_TIMEOUT, HttpConnection.DEFAULT_TIMEOUT, null);
        try {
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new ServerError("HTTP " + code + " " + request.mUrl);
            }
            // A server that ignores Range sends the whole file again.
            final boolean isResume = rangeSize > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!isResume) {
                rangeSize = 0;
            }
            long length = connection.getContentLength();
            final long allCount = length < 0 ? 0 : rangeSize + length;
            if (length > 0 && folder.getUsableSpace() < length) {
                throw new StorageSpaceNotEnoughError("Need " + length + " bytes in " + folder);
            }
            final long startSize = rangeSize;
            final Headers responseHeaders = new Headers(connection.getHeaderFields());
            HttpConnection.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(what, isResume, startSize, responseHeaders, allCount);
                }
            });

            InputStream in = connection.getInputStream();
            OutputStream out = openFile(tempFile, isResume);
            long count = rangeSize;
            int lastProgress = -1;
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (request.isCanceled()) {
                        postCancel(what, listener);
                        return;
                    }
                    write(out, buffer, read, tempFile);
                    count += read;
                    if (allCount > 0) {
                        final int progress = (int) (count * 100 / allCount);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            HttpConnection.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(what, progress, allCount);
                                }
                            });
                        }
                    }
                }
            } finally {
                in.close();
                out.close();
            }
        } finally {
            connection.disconnect();
        }
        if (!tempFile.renameTo(file)) {
            throw new StorageReadWriteError("Can't rename " + tempFile + " to " + file);
        }
        postFinish(what, file, listener);
    }

    private static OutputStream openFile(File file, boolean append) throws StorageReadWriteError {
        try {
            return new FileOutputStream(file, append);
        } catch (IOException e) {
            throw new StorageReadWriteError("Can't write " + file + ": " + e.getMessage());
        }
    }

    private static void write(OutputStream out, byte[] buffer, int length, File file) throws StorageReadWriteError {
        try {
            out.write(buffer, 0, length);
        } catch (IOException e) {
            throw new StorageReadWriteError("Can't write " + file + ": " + e.getMessage());
        }
    }

    private static void postFinish(final int what, final File file, final DownloadListener listener) {
        HttpConnection.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(what, file.getAbsolutePath());
            }
        });
    }

    private static void postCancel(final int what, final DownloadListener listener) {
        HttpConnection.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel(what);
            }
        });
    }
}
