/*
 * Buffers analytics actions on internal storage and uploads them in batches. Each action becomes a
 * JSON object, Base64-encoded and appended with a trailing tab to one pool file. When that file
 * reaches the size limit, or a flush is forced, renameToArchive moves it into the archive folder
 * under a millisecond name. flush queues sendAll on the configured executor; sendAll posts each
 * archive through sendFile, which deletes it after a successful post. Reads, appends, copies and
 * deletes take the class lock, so the thread that appends and the upload thread do not interleave
 * on one file.
 */
package com.talmetec.sdk.core.stat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sdk.download.core.network.NetworkHelper;
import com.welvetor.utils.FileUtils;

public class ActionUploader {

    /**
     * A tab ends each record; Base64.DEFAULT output holds only the Base64 alphabet, padding and
     * newlines, so splitting on tabs gives back whole records.
     */
    private static final String KV_SEPARATOR = "\t";
    /**
     * 51 200 bytes; once the pool file is this large, appendAction archives it before writing the
     * next record.
     */
    private static final int LIMIT_SIZE = 50 * 1024;
    /**
     * Set by flush before the upload task is queued and cleared in that task's finally block, so a
     * throwing upload still lets later flushes run.
     */
    private static boolean sending;


    /**
     * Uploads one archive: its records are decoded and merged by parseActions, wrapped with time
     * and config fields, and posted as JSON to actionUrl. A failed post leaves the file in place
     * for the next sendAll.
     */
    static void sendFile(Context context, File file){
        if (file == null || !file.exists())
            return;
        String actions;
        // Read under the lock, so an archive that renameToArchive is still copying is read whole.
        synchronized (ActionUploader.class) {
            actions = FileUtils.readFile(file.getAbsolutePath());
        }
        // A file with no text is deleted without posting, so it is not picked up again on every
        // send.
        if(TextUtils.isEmpty(actions)){
            synchronized (ActionUploader.class) {
                FileUtils.deleteFile(file);//无效文件直接删除
            }
            return;
        }
        StatConfig config=StatPrefs.config;
        JSONArray jsonArray=parseActions(actions);
        JSONObject commonObject = new JSONObject();
        // The time is formatted in a fixed zone rather than the device zone, so every device
        // reports on the same clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String time = sdf.format(new Date());
        try {
            commonObject.put("time",time);
            commonObject.put("uuid", config.uuid);
            commonObject.put("packet", config.packet);
            commonObject.put("version", config.version);
            commonObject.put("CodeVersion", config.codeVersion);
            commonObject.put("action", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = commonObject.toString();
        boolean result = NetworkHelper.httpPostText(config.actionUrl, json);
        // Only a successful post deletes the archive and stamps the upload time that flush
        // measures its interval from.
        if(result) {
            if(config.debug) {
                Log.d(StatConfig.TAG, "send file success:" + file);
                Log.d(StatConfig.TAG, "statistic data:" + json);
            }
            synchronized (ActionUploader.class) {
                FileUtils.deleteFile(file);
                StatPrefs.setLastUploadTime(context, System.currentTimeMillis());
            }
        }else{
            if(config.debug) {
                Log.d(StatConfig.TAG, "send file failed:" + file);
                Log.d(StatConfig.TAG, "statistic data:" + json);
            }
        }

    }

    /**
     * extra must be a JSON array of action objects shaped like createAction output; elements that
     * are not objects come back null from optJSONObject and appendAction skips them. If the text
     * does not parse, nothing is appended, but flush still runs.
     */
    public static void sendBatch(Context context, String extra){
        try {
            JSONArray array=new JSONArray(extra);
            int len=array.length();
            for (int i = 0; i < len; i++) {
                appendAction(context,array.optJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        flush(context,false);
    }

    /**
     * 只追加到数据池中，flush后再发送
     * @see #flush(Context, boolean)
     */
    private static void appendAction(Context context, JSONObject data){
        // createAction returns null when a put fails, so such a record is dropped here.
        if(data==null){
            return;
        }
        String base=data.toString();
        // DEFAULT inserts line breaks into long output; Base64.decode in parseActions accepts
        // them.
        base= Base64.encodeToString(base.getBytes(),Base64.DEFAULT);
        final File file=context.getFileStreamPath(StatConfig.FILE_NAME);
        final File dir=context.getFileStreamPath(StatConfig.FOLDER_NAME);
        String path = dir.getAbsolutePath();
        long size = FileUtils.getFolderSize(path);
        // Above 10 MB of archives the whole folder is deleted and its unsent actions are lost; the
        // pool file lies outside that folder and survives.
        if(size>StatConfig.MAX_TOTAL_SIZE){//超过一定容量清空，以免太大
            synchronized (ActionUploader.class) {
                FileUtils.deleteFile(dir);
            }
        }
        // Archiving before the append keeps the pool file near 50 KB, so one upload never carries
        // much more than that.
        if(FileUtils.getFolderSize(file.getAbsolutePath())>=LIMIT_SIZE){//超过一定容量就先归档
            if(StatPrefs.config.debug){
                Log.d(StatConfig.TAG,"more than limit");
            }
            renameToArchive(context, file);
        }
        synchronized (ActionUploader.class) {
            FileUtils.appendFile(file.getAbsolutePath(), base + KV_SEPARATOR);
        }
    }

    /**
     * Records with ignore_time false pass through one entry each, keeping their own tm. Records
     * with ignore_time true are merged by id and stamped with the current time after all timed
     * entries: three records with id 5 become one entry with v "3", and records with id 200001 and
     * values "a" and "b" become one entry with v "[\"a\",\"b\"]". A record that fails to decode or
     * parse is logged and skipped.
     */
    static JSONArray parseActions(String action){
        String[] actions = action.split(KV_SEPARATOR);//制表符分隔，保存多次的累计动作
        SparseIntArray map=new SparseIntArray();
        SparseArray<JSONArray> downMap=new SparseArray<>();
        JSONArray jsonArray = new JSONArray();
        for (String ac : actions) {
            try {
                byte[] data = Base64.decode(ac, Base64.DEFAULT);
                String s = new String(data, "UTF-8");
                if (TextUtils.isEmpty(s))
                    continue;
                JSONObject jsonObject = new JSONObject(s);
                boolean ignoreTime = jsonObject.optBoolean("ignore_time", false);
                if (ignoreTime) {//合并同一id的动作
                    int id = jsonObject.optInt("i");
                    if(id>=200000){
                        JSONArray array = downMap.get(id);
                        if(array==null) {
                            array=new JSONArray();
                            downMap.put(id,array);
                        }
                        array.put(jsonObject.optString("v"));
                    }else {
                        // SparseIntArray.get returns 0 for a missing key, so the first record of
                        // an id stores 1.
                        map.put(id, map.get(id) + 1);
                    }
                } else {
                    JSONObject object = new JSONObject();
                    object.put("i", jsonObject.optInt("i"));
                    object.put("tm", jsonObject.optLong("tm"));
                    object.put("v", jsonObject.optString("v"));
                    jsonArray.put(object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int len=map.size();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject object = new JSONObject();
                object.put("i", map.keyAt(i));
                object.put("tm", System.currentTimeMillis());
                object.put("v",map.valueAt(i)+"");
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        len=downMap.size();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject object = new JSONObject();
                object.put("i", downMap.keyAt(i));
                object.put("tm", System.currentTimeMillis());
                // Appending the JSONArray to "" turns it into its JSON text, so v is always a
                // string.
                object.put("v",downMap.valueAt(i)+"");
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Returns null when a put throws; the ignore flag decides whether parseActions merges this
     * record or keeps it with its time.
     */
    public static JSONObject createAction(int action, String value, boolean ignore) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tm", System.currentTimeMillis());
            jsonObject.put("i", action);
            jsonObject.put("ignore_time", ignore);
            jsonObject.put("v", value);
        } catch (JSONException e) {
            return null;
        }
        return jsonObject;
    }


    /**
     * Only stores the record; nothing is sent until flush runs.
     */
    public static void writeAction(Context context, int action, String value, boolean ignore) {
        JSONObject jsonObject = createAction(action, value, ignore);
        appendAction(context,jsonObject);
    }

    /**
     * 距上次上传超过间隔时发送
     * @see StatReceiver#handleIntent(Context, android.content.Intent)
     * @param forceSend true <=> 立即归档当前文件并发送
     */
    public static void flush(final Context context, boolean forceSend){
        // While an upload is queued or running, a call neither archives nor queues another task.
        if(sending){
            return ;
        }
        final StatConfig config=StatPrefs.config;
        if(!forceSend){
            long lastUploadTime=StatPrefs.getLastUploadTime(context);
            long diff= System.currentTimeMillis()-lastUploadTime;
            // The interval is 60 000 ms in debug mode and 10 800 000 ms (3 hours) otherwise; a
            // stored time of 0, meaning no upload yet, makes the first check pass.
            if(diff>(config.debug?1*60*1000:3*60*60*1000)){
                forceSend=true;
            }
        }
        if(forceSend){
            if(config.debug){
                Log.d(StatConfig.TAG,"forceSend");
            }
            final File file=context.getFileStreamPath(StatConfig.FILE_NAME);
            // Without this step sendAll sends only archives made earlier, and records still in the
            // pool file wait for a later flush.
            renameToArchive(context,file);
        }
        // Set on the caller thread before execute, so a second flush arriving before the task
        // starts already sees it.
        sending=true;
        config.executor.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    sendAll(context);
                }finally {
                    sending=false;
                }

            }
        });

    }

    /**
     * Sends archives one after another on the executor thread, in listFiles order; each failed
     * file stays for a later pass.
     */
    private static void sendAll(Context context){
        final StatConfig config=StatPrefs.config;
        File file =context.getFileStreamPath(StatConfig.FOLDER_NAME);
        if (file == null || !file.exists()) {
            if(config.debug) {
                Log.d(StatConfig.TAG, "not Exist:" + file);
            }
            return;
        }
        // A plain file at the folder path is removed, so later archives can be created under that
        // path.
        if(!file.isDirectory()){
            Log.d(StatConfig.TAG,"not Dir:"+file);//移除非法文件
            FileUtils.deleteFile(file);
            return;
        }

        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            if(config.debug) {
                Log.d(StatConfig.TAG, "no file:" + file);
            }
            return;
        }
        for (File f : files) {
            sendFile(context,f);
        }
    }

    private static void renameToArchive(Context context, File file) {
        // Archive files are named by the current millisecond; a name already taken in the same
        // millisecond gets a suffix, so no archive is overwritten.
        File archive=new File(context.getFilesDir()+ File.separator+StatConfig.FOLDER_NAME+File.separator+System.currentTimeMillis());
        synchronized (ActionUploader.class) {
            while (archive.exists()) {
                archive = new File(archive.getPath() + "_");
            }
            // Copy then delete under the lock, so appendAction cannot write between the two steps
            // and have its data deleted; a failed copy keeps the file.
            if (FileUtils.copyFile(file.getAbsolutePath(), archive.getAbsolutePath())) {
                FileUtils.deleteFile(file);
            }
        }
    }

}
