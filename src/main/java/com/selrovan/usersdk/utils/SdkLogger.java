/*
 * Records SDK init and login events as JSON objects. It either sends each one at once or, when
 * offline, appends it to a text file in external storage for a later upload. logInit and logLogin
 * build the entry with buildLogJson and choose a path by NetworkUtils.isNetworkConnected. Offline
 * entries are written with a trailing comma, so they build up as a comma-joined list. uploadLog
 * later reads the whole file on a background thread, wraps it in brackets and passes it to
 * AccountReporter.sendSdcardLog.
 */
package com.selrovan.usersdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.account.AccountReporter;
import com.selrovan.usersdk.model.Account;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * sd卡log上传log
 */
public class SdkLogger {
    /**
     * logFile lives in this directory, and appendToLog creates both the directory and the file on
     * first use.
     */
    private static String logDir = Environment.getExternalStorageDirectory()
            + "/YYH_SDK/Log";
    private static String logFile = logDir+"/log.txt";
    /**
     * Each entry holds the event type, the current time in milliseconds as a string, device
     * identifiers from DeviceUtils and app identifiers from GlobalUtils. logInit passes an empty
     * userName.
     */
    private static String buildLogJson(Context context, String logType, String userName) {
        return "{\"logType\":\"" + logType+"\",\"time\":\""+System.currentTimeMillis()+"\"" +
                ",\"sdkType\":\""+ GlobalUtils.getSDKType()+"\"" +
                ",\"userName\":\""+userName+"\"" +
                ",\"imei\":\""+DeviceUtils.getImei(context)+"\"" +
                ",\"puid\":\""+DeviceUtils.getPuid()+"\"" +
                ",\"mac\":\""+DeviceUtils.getMac(context)+"\"" +
                ",\"appid\":\""+GlobalUtils.getAppid()+"\"" +
                ",\"packageName\":\""+context.getPackageName()+"\"" +
                ",\"sdkVersion\":\"7.6.0\"}";
    }
    public static void deleteLogFile() {
        try {
            File file = new File(logFile);
            if (file.exists()){
                // The boolean result of delete is ignored, so a failed delete goes unnoticed.
                file.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void logInit(Activity context) {
        String log = buildLogJson(context, "init", "");
        if (NetworkUtils.isNetworkConnected(context)) {
            // Online entries are sent on their own and are never written to the file.
            AccountReporter.uploadLoginLog(context, log);
        } else {
            appendToLog(log+",");
        }
    }
    public static void uploadLog(final Context context) {
        if (NetworkUtils.isNetworkConnected(context)) {
            // Reading and sending happen off the calling thread. When offline, nothing is read and
            // the file is left as it is.
            new Thread(){
                @Override
                public void run() {
                    String log = readLogFile();
                    // A missing or empty file gives null, so nothing is sent.
                    if (!TextUtils.isEmpty(log)){
                        AccountReporter.sendSdcardLog(context,log);
                    }
                }
            }.start();

        }

    }
    public static void appendToLog(String log) {
        FileOutputStream outputStream = null;
        File logDirFile=new File(logDir);
        // The missing directory and file are created first. If the file cannot be created, the
        // entry is dropped.
        if (!logDirFile.exists()) {
            logDirFile.mkdirs();
        }
        File file = new File(logFile);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        // A null log writes zero bytes, though the file has still been created above.
        byte[] bytes = log!=null?log.getBytes(Charset.forName("UTF-8")):new byte[0];
        try {
            // The file is opened in append mode so that earlier offline entries are kept.
            outputStream = new FileOutputStream(file, true);
            outputStream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static void logLogin(Activity context) {
        Account account = AccountManager.getAccount();
        // Without a current account, no login entry is made at all.
        if (account!=null){
            String log = buildLogJson(context,"login",account.userName);
            if (NetworkUtils.isNetworkConnected(context)) {
                AccountReporter.uploadLoginLog(context, log);
            } else {
                appendToLog(log+",");

            }
        }

    }

    /**
     * Locks on the class, so two upload threads cannot run this read at the same time.
     */
    private static synchronized String readLogFile() {
        byte[] bytes=null;
        String result = null;
        File file = new File(logFile);
        // A missing file reports length 0, which gives an empty buffer and a null result.
        if (file.length() > Integer.MAX_VALUE) {
            Logger.warn("File " + file.getPath() + " is too big (" + file.length() + " bytes) to fit in memory.");
        } else {
            int n = 0;
            int max = (int) file.length();
            byte[] buf = new byte[max];
            InputStream in = null;
            int len = max;
            try {
                in = new FileInputStream(file);
                // read may return fewer bytes than asked for, so the loop continues until the
                // buffer is full or the stream ends.
                while (len > 0) {
                    int count = in.read(buf, n, len);
                    if (count < 0) {
                        break;
                    }
                    len -= count;
                    n += count;
                }

            } catch (IOException e) {
                e.printStackTrace();
                // A read error deletes the file and drops its entries, but the bytes read so far
                // are still returned.
                deleteLogFile();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // If the stream ended early, only the n bytes read are kept. For example, max 100 with
            // 60 bytes read leaves len 40 and a 60-byte copy.
            bytes = len == 0 ? buf : Arrays.copyOf(buf, n);
        }
        // Wraps the file's comma-joined entries in square brackets. An empty read returns null
        // rather than "[]".
        if (bytes!=null && bytes.length>0)result= "["+new String(bytes,Charset.forName("UTF-8"))+"]";
        return result;
    }
}
