/*
 * Immutable settings shared by the stat package: constants for the log tag, storage names and size
 * cap, and per-app fields that go into the uploads along with the two endpoints and the executor.
 * StatConfigBuilder collects the values through chained setters; any left unset stay null or
 * false. The built object is handed to StatPrefs.init and read everywhere as StatPrefs.config.
 */
package com.talmetec.sdk.core.stat;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class StatConfig {

    public static final String TAG = "GlobalExtStatistic";//日志tag
    /**
     * 10 485 760 bytes; appendAction compares the archive folder size against this.
     */
    public static final int MAX_TOTAL_SIZE =10 * 1024 * 1024;//缓存动作文件上限
    /**
     * Resolved with getFileStreamPath, so the pool file sits in the app's private files directory.
     */
    public static final String FILE_NAME = "das_action_file.data";//缓存动作文件名
    /**
     * Archives are stored in this folder, each named by the millisecond it was made.
     */
    public static final String FOLDER_NAME = "actions";/*缓存动作文件夹名*/


    public final String proName;
    /**
     * packet, version and uuid are sent with both action and uu uploads; proName and channel only
     * with uu uploads.
     */
    public final String packet;
    public final String version;
    public final String channel;
    public final String uuid;

    /**
     * 统计地址
     */
    public final String uuUrl;

    /**
     * 动作地址
     */
    public final String actionUrl;

    /**
     * 调试模式：输出日志并缩短上传间隔
     */
    public final boolean debug;

    /**
     * Sent as "CodeVersion" in both upload kinds.
     */
    public final String codeVersion;

    /**
     * 上传的线程
     */
    public final Executor executor;

    private StatConfig(String proName, String packet, String version, String channel, String uuid, String uuUrl, String actionUrl, boolean debug, Executor executor, String codeVersion) {
        this.proName = proName;
        this.packet = packet;
        this.version = version;
        this.channel = channel;
        this.uuid = uuid;
        this.uuUrl = uuUrl;
        this.actionUrl = actionUrl;
        this.debug = debug;
        this.codeVersion = codeVersion;
        // With no executor given, a single-thread executor runs the queued uploads one at a time,
        // in the order they were submitted.
        this.executor =executor==null? Executors.newSingleThreadExecutor() :executor;
    }

    /**
     * Every build makes a new StatConfig, so each config built without an executor gets its own
     * worker thread.
     */
    public static class StatConfigBuilder {
        private String proName;
        private String packet;
        private String version;
        private String channel;
        private String uuid;
        private String uuUrl;
        private String actionUrl;
        private boolean debug;
        private Executor executor;
        private String codeVersion;

        public StatConfigBuilder setCodeVersion(String codeVersion) {
            this.codeVersion = codeVersion;
            return this;
        }

        public StatConfigBuilder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public StatConfigBuilder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public StatConfigBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * 构造app配置
         */
        public StatConfig build(){
            return new StatConfig(proName,packet,version,channel,uuid,uuUrl,actionUrl,debug,executor,codeVersion);
        }


        public StatConfigBuilder setUuUrl(String uuUrl) {
            this.uuUrl = uuUrl;
            return this;
        }

        public StatConfigBuilder setActionUrl(String actionUrl) {
            this.actionUrl = actionUrl;
            return this;
        }

        public StatConfigBuilder setProName(String proName) {
            this.proName = proName;
            return this;
        }

        public StatConfigBuilder setPacket(String packet) {
            this.packet = packet;
            return this;
        }

        public StatConfigBuilder setVersion(String version) {
            this.version = version;
            return this;
        }
    }
}
