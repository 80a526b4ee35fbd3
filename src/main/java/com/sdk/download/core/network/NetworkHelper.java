/*
 * Blocking HTTP helpers (GET, text and JSON POST, gzip POST) share 15-second timeouts and return
 * null or false on failure; alongside them sit a Wi-Fi check and a download queue. addTask wraps
 * each request in a DownloadTask, records it in the static tasks list under the write lock and
 * submits it to PriorityExecutor. The task's run() writes into a temporary file, posts state
 * changes to the listener on the main thread, renames the file on success and retries itself up to
 * three tries. Tasks leave the list only from the posted complete, error or cancel callback.
 * setConfig must run before the HTTP methods, which read config.debug on each 200 response.
 */
package com.sdk.download.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.welvetor.utils.FileUtils;
import com.welvetor.utils.IoUtils;
import com.welvetor.utils.Md5Utils;
import com.welvetor.utils.PriorityExecutor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.GZIPOutputStream;

/**
 * 网络工具类
 */
public class NetworkHelper {

    /**
     * Tasks queued and not yet removed by a terminal callback; addTask, cancelTask and
     * removeFromQueue each touch it only while holding the write lock, since removal runs on the
     * main thread.
     */
    private static final List<DownloadTask> tasks = new ArrayList<>();
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Listener callbacks are posted here so they run on the main thread whatever thread the task
     * runs on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read by the HTTP methods for the debug flag; null until setConfig is called.
     */
    private static NetworkConfig config;

    public static void setConfig(NetworkConfig networkConfig) {
        config = networkConfig;
    }

    /**
     * http-get请求
     */
    public static String httpGet(String url) {
        // Returns the body only for a 200 response; any other code or exception ends in null.
        // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL getUrl = new URL(url);
            connection = (HttpURLConnection) getUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(new String(line.getBytes(), "UTF-8"));
                }
                String result = response.toString();
                // Needs setConfig to have been called; with config null this line throws and the
                // catch below turns the response into null.
                if (config.debug) {
                    Log.d("NetworkHelper", result);
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(reader);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * http-post请求text文本
     */
    public static boolean httpPostText(String url, String text) {
        // Sends the text as UTF-8 and reports only whether the server answered 200; the body is
        // read just for debug logging and then dropped.
        HttpURLConnection connection = null;
        DataOutputStream writer = null;
        BufferedReader reader = null;
        try {
            URL getUrl = new URL(url);
            connection = (HttpURLConnection) getUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            connection.connect();
            writer = new DataOutputStream(connection.getOutputStream());
            writer.write(text.getBytes("UTF-8"));
            writer.flush();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(new String(line.getBytes(), "UTF-8"));
                }
                String result = response.toString();
                if (config.debug) {
                    Log.d("NetworkHelper", result);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(writer);
            IoUtils.close(reader);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * http-post请求json对象
     */
    public static String httpPostJson(String url, String json) {
        // Same flow as httpPostText but with a JSON content type, and it returns the response body
        // on 200, or null otherwise.
        HttpURLConnection connection = null;
        DataOutputStream writer = null;
        BufferedReader reader = null;
        try {
            URL getUrl = new URL(url);
            connection = (HttpURLConnection) getUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.connect();
            writer = new DataOutputStream(connection.getOutputStream());
            writer.write(json.getBytes("UTF-8"));
            writer.flush();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(new String(line.getBytes(), "UTF-8"));
                }
                String result = response.toString();
                if (config.debug) {
                    Log.d("NetworkHelper", result);
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(writer);
            IoUtils.close(reader);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * http-post上传压缩数据
     */
    public static boolean httpPostGzip(String url, byte[] json) {
        // Returns true only on a 200 response; the byte array is sent gzip-compressed and the
        // reply body is read just for logging.
        HttpURLConnection connection = null;
        DataOutputStream writer = null;
        ByteArrayOutputStream byteOutput = null;
        BufferedReader reader = null;
        try {
            // The whole payload is compressed into memory before the connection opens; closing the
            // GZIPOutputStream writes the gzip trailer, so toByteArray must come after that close.
            byteOutput = new ByteArrayOutputStream();
            try {
                GZIPOutputStream os = new GZIPOutputStream(byteOutput);
                os.write(json);
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            URL realUrl = new URL(url);
            connection = (HttpURLConnection) realUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestProperty("Content-Type", "multipart/form-data");
            connection.setRequestProperty("Content-Encoding", "gzip");
            connection.connect();
            writer = new DataOutputStream(connection.getOutputStream());
            byte[] data = byteOutput.toByteArray();
            writer.write(data);
            writer.flush();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(new String(line.getBytes(), "UTF-8"));
                }
                String result = response.toString();
                if (config.debug) {
                    Log.d("NetworkHelper", result);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(byteOutput);
            IoUtils.close(writer);
            IoUtils.close(reader);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * 当前wifi是否已连接
     */
    public static boolean isWifiConnected(Context context) {
        // Returns true only when the active network is available, connected and of Wi-Fi type; a
        // null manager or no active network gives false.
        Context appContext = context.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    /**
     * 是否断点续传
     */
    private static boolean supportsRange(String url) {
        // Probes with an open-ended range from byte 0: a 206 Partial Content reply means the
        // server honours Range, while 200, any other code or an IOException gives false. Only the
        // status is read before disconnecting.
        HttpURLConnection connection = null;
        try {
            connection = openRangeConnection(url, 0);
            int code = connection.getResponseCode();
            return code == HttpURLConnection.HTTP_PARTIAL;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * Builds a GET for everything from byte start onward, e.g. start 400 gives "bytes=400-"; the
     * connection is not yet connected, so headers can still be added.
     */
    private static HttpURLConnection openRangeConnection(String url, long start) throws IOException {
        HttpURLConnection connection = openGetConnection(url);
        String range = "bytes=" + start + "-";
        connection.setRequestProperty("Range", range);
        return connection;
    }

    /**
     * Returns an unconnected GET with 15-second timeouts; the first getResponseCode or
     * getInputStream call opens it.
     */
    private static HttpURLConnection openGetConnection(String url) throws IOException {
        URL getUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();
        connection.setRequestMethod("GET");
        connection.setReadTimeout(15000);
        connection.setConnectTimeout(15000);
        return connection;
    }

    /**
     * 添加下载任务
     */
    public static boolean addTask(DownloadRequest request) {
        // Returns false for a null request, an empty url or path, or when an equal task (same url
        // and path) is already listed without force; a forced request is queued even beside an
        // equal one. Otherwise true, even if submission threw.
        if (request == null || TextUtils.isEmpty(request.url) || TextUtils.isEmpty(request.path)) {
            return false;
        }
        DownloadTask task = new DownloadTask(request);
        lock.writeLock().lock();
        try {
            if (tasks.contains(task) && !request.force) {
                return false;
            }
            // The new task is in state 0, so this posts onStart before the task is submitted.
            task.notifyListener();
            PriorityExecutor.getInstance().submit(task, task.request.highPriority);
            tasks.add(task);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock();
        }
        return true;
    }

    /**
     * 取消下载任务
     */
    public static boolean cancelTask(DownloadRequest request) {
        // Cancels only the first listed task whose request has the same url and path; with no
        // match nothing happens, and true is still returned for any request passing the checks.
        if (request == null || TextUtils.isEmpty(request.url) || TextUtils.isEmpty(request.path)) {
            return false;
        }
        lock.writeLock().lock();
        try {
            for (DownloadTask task : tasks) {
                if (task.request.equals(request)) {
                    task.cancel();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.writeLock().unlock();
        }
        return true;
    }

    /**
     * Describes one download; url and path identify it for equals, and tag and listener are held
     * weakly so a request does not keep them alive.
     */
    public static class DownloadRequest {

        public String url;
        public String path;
        /**
         * Compared with equals against Md5Utils.getFileMd5 of the finished file when
         * verifyChecksum is set.
         */
        public String checksum;
        public boolean highPriority;
        /**
         * Lets addTask queue a duplicate and makes each try write a fresh timestamped temp file,
         * so no earlier partial file is resumed.
         */
        public boolean force;
        public boolean verifyChecksum = false;

        private WeakReference<Object> tag;
        private WeakReference<DownloadListener> listener;

        /**
         * With no listener set, no callbacks are posted for this request.
         */
        public DownloadRequest() {
        }

        public DownloadRequest(Object tag, DownloadListener listener) {
            if (tag != null) {
                this.tag = new WeakReference<>(tag);
            }
            if (listener != null) {
                this.listener = new WeakReference<>(listener);
            }
        }

        @Override
        public boolean equals(Object o) {
            // Two requests match when url and path are both equal; checksum, priority, force and
            // listener are ignored.
            return o instanceof DownloadRequest && url.equals(((DownloadRequest) o).url) && path.equals(((DownloadRequest) o).path);
        }
    }

    /**
     * Runs one request on an executor thread and reports through notifyListener; state is 0
     * queued, 1 downloading, 2 complete, 3 failed and 4 cancelled, and is volatile so a cancel
     * from another thread is seen by the read loop.
     */
    private static class DownloadTask implements Runnable {

        /**
         * Counts failed tries; run() recurses while it stays below 3.
         */
        private int retryCount;
        private volatile int state;
        /**
         * Percent from 0 to 100, or -1 when the server gives no content length.
         */
        private double progress;
        // The temp file that run() writes to; a forced download names a new one on each try.
        private volatile String temp;

        private DownloadRequest request;

        public DownloadTask(DownloadRequest request) {
            this.progress = 0;
            this.retryCount = 0;
            this.request = request;
            this.state = 0;
        }

        /**
         * Runs on the main thread from the posted callback and takes the same write lock as
         * addTask and cancelTask.
         */
        private void removeFromQueue() {
            lock.writeLock().lock();
            try {
                tasks.remove(this);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.writeLock().unlock();
            }
        }

        /**
         * Does nothing if no listener was given or it has been collected.
         */
        private void notifyListener() {
            if (request.listener == null) {
                return;
            }
            final DownloadListener listener = request.listener.get();
            if (listener == null) {
                return;
            }
            // State and progress are copied now because the task keeps changing them; the posted
            // runnable reports the values at posting time, not whatever they are when the main
            // thread runs it.
            final int state = this.state;
            final double progress = this.progress;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case 0:
                            listener.onStart(request);
                            break;
                        case 1:
                            listener.onProgress(request, progress);
                            break;
                        case 2:
                            listener.onComplete(request);
                            // Terminal states remove the task from the list after the callback, so
                            // an equal request can then be added again.
                            removeFromQueue();
                            break;
                        case 3:
                            listener.onError(request);
                            removeFromQueue();
                            break;
                        case 4:
                            listener.onCancel(request);
                            removeFromQueue();
                            break;
                    }
                }
            });
        }

        /**
         * Sets state 4 first so the read loop in run() stops at its next check and a task not yet
         * started returns at once. For a forced request the temp name is the one run() chose, null
         * before the first try; otherwise it is the fixed path + ".temp".
         */
        public void cancel() {
            this.state = 4;
            String path = request.path;
            String temp = request.force ? this.temp : path + ".temp";
            try {
                if (temp != null) {
                    FileUtils.createFile(temp);
                    // Deleting the temp file means a later download of the same request starts
                    // from byte 0 instead of resuming.
                    new File(temp).delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            notifyListener();
        }

        @Override
        public boolean equals(Object o) {
            // Tasks are equal when their requests are, which is how tasks.contains and
            // tasks.remove find them.
            return o instanceof DownloadTask && this.request.equals(((DownloadTask) o).request);
        }

        @Override
        public void run() {
            // A task cancelled before this try started ends here; cancel() has already posted
            // onCancel.
            if (state == 4) {
                return;
            }
            // Each try, including a retry, resets progress and posts onProgress with 0.
            state = 1;
            progress = 0;
            notifyListener();
            FileOutputStream fos = null;
            InputStream input = null;
            HttpURLConnection connection = null;
            try {
                // Asked on every try, costing one extra request before the download itself.
                boolean supportsRange = supportsRange(request.url);
                String path = request.path;
                // A normal request reuses path + ".temp" so a later try can resume it; a forced
                // one gets path plus the current time in milliseconds.
                temp = path + (request.force ? "." + System.currentTimeMillis() : ".temp");
                FileUtils.createFile(temp);
                File file = new File(temp);
                // Appends only when ranges work; otherwise the stream truncates the file, so
                // fileLength below reads 0 and the download starts over. With ranges, fileLength
                // is the bytes already on disk and becomes the start of the Range header.
                fos = new FileOutputStream(temp, supportsRange);
                long fileLength = file.length();
                if (supportsRange) {
                    connection = openRangeConnection(request.url, fileLength);
                } else {
                    connection = openGetConnection(request.url);
                }
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    // With a range request this is the remaining byte count, not the full file
                    // size; -1 means unknown.
                    long length = connection.getContentLength();
                    input = connection.getInputStream();
                    long curRead = 0;
                    byte[] buffer = new byte[4096];
                    int readLen = 0;
                    double curProgress;
                    while (state != 4 && (readLen = input.read(buffer)) != -1) {
                        if (length == -1) {
                            curProgress = -1;
                        } else {
                            curRead += readLen;
                            // Adding fileLength to both sides gives progress over the whole file:
                            // with 400 bytes on disk, a content length of 600 and 300 read so far,
                            // cur is 700, total 1000 and progress 70.
                            double total = length + fileLength;
                            double cur = curRead + fileLength;
                            curProgress = cur * 100 / total;
                        }
                        // Listeners hear only changes, so repeated -1 values or equal percentages
                        // post nothing.
                        if (progress != curProgress) {
                            progress = curProgress;
                            notifyListener();
                        }
                        fos.write(buffer, 0, readLen);
                    }
                    // loop left before end of stream: the task was cancelled
                    if (readLen != -1) {
                        // Returning inside try still runs the finally block but skips the retry
                        // check below, so a cancelled task neither retries nor renames its temp
                        // file.
                        return;
                    }
                    if (request.verifyChecksum) {
                        if (!Md5Utils.getFileMd5(file).equals(request.checksum)) {
                            // A file that fails the check is dropped and the download tried again.
                            file.delete();
                            throw new IOException("checksum mismatch: " + request.url);
                        }
                    }
                    // The file moves to its final path only after the stream ended and any
                    // checksum passed.
                    FileUtils.renameFile(temp, path);
                    state = 2;
                    progress = 100;
                    notifyListener();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures are not reported here; the retry check below decides whether to try
                // again or post onError.
                state = 3;
            } finally {
                IoUtils.close(input);
                IoUtils.close(fos);
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // A response other than 200 or 206 leaves state at 1 and so also counts as a failed
            // try. With retryCount starting at 0, the first two failures recurse and the third
            // posts onError, so at most three tries run, all on the same thread.
            if (state != 2 && state != 4) {
                if (++retryCount < 3) {
                    run();
                } else {
                    state = 3;
                    notifyListener();
                }
            }
        }
    }

    public static class NetworkConfig {

        public String name;
        public String cacheDir;
        /**
         * When true, the HTTP methods log each 200 response body.
         */
        public boolean debug;
        public int threadCount;
        public Context context;
    }

    /**
     * Every callback is posted to the main thread through mainHandler.
     */
    public interface DownloadListener {

        void onStart(DownloadRequest request);

        /**
         * progress runs from 0 to 100, or is -1 when the total size is unknown.
         */
        void onProgress(DownloadRequest request, double progress);

        void onComplete(DownloadRequest request);

        void onError(DownloadRequest request);

        void onCancel(DownloadRequest request);

    }

}
