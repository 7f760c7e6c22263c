/*
 * Checks for a newer APK and installs it. Start runs Check on a background thread, which fetches
 * the update descriptor from AppInfo.Url_Update, pulls the integer <Version> and the <Desc> text
 * out with Helper.Match, and compares the version with the installed versionCode. The result is
 * posted to handler, which runs on the thread that built the Updater. A newer version opens a
 * confirm dialog whose OK starts DownAsync to download the APK into the app's files directory; a
 * successful download launches the package installer. _info is written by the check and read by
 * the dialog only after the handler message.
 */
package com.cynolia.app.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cynolia.app.AppInfo;
import com.cynolia.app.domain.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 自动更新
 * */
public class Updater {
    /**
     * Used for dialogs, the files directory and starting the installer; the AlertDialog needs an
     * Activity context here.
     */
    Context _context;
    UpdateInfo _info;
    /**
     * The APK name is derived once at construction: "_apk" becomes ".apk" and the last path
     * segment ending in .apk is kept, so "a/b/x_apk" gives "x.apk". It serves as both the download
     * name and the local file name.
     */
    String _filename = Helper.Match(AppInfo.Url_Update.replaceAll("_apk", ".apk"), "[^/]+\\.apk");

    public Updater(Context context) {
        _context = context;
    }

    /**
     * 开始执行更新程序
     * */
    public void Start() {
        Start(false);
    }

    /**
     * isauto suppresses the "no update" toast, so automatic checks stay silent unless an update
     * exists; exceptions in the thread are only printed.
     */
    public void Start(final boolean isauto) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Dialogs must be shown on the handler's thread, so the worker only sends what
                    // 1 for an update and what 0 for none.
                    if (Check()) {
                        // 开始执行升级
                        handler.sendEmptyMessage(1);
                    } else {
                        if (!isauto)
                            handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 提示系统升级
     * */
    private void ShowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("APP更新");
        builder.setMessage("发现新版本: " + _info.version + "\n" + _info.desc);
        // Not cancelable, so the user has to pick OK or Cancel.
        builder.setCancelable(false);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download starts only when external storage reports mounted;
                        // otherwise a toast is shown and the dialog closes.
                        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                            Helper.TipInfo("SD卡不可用，请插入SD卡");
                            dialog.dismiss();
                        }else{
                            Down();
                        }

                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * 下载
     * */
    private void Down() {
        // Downloads from the descriptor's directory: Url_Update up to and including its last '/',
        // followed by _filename.
        String url = AppInfo.Url_Update.substring(0,AppInfo.Url_Update.lastIndexOf("/") + 1) + _filename;
        new DownAsync().execute(url);
    }

    /**
     * 安装
     * */
    private void Install() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start even when _context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Points at the same file DownAsync wrote, so both must use getFilesDir() and _filename.
        i.setDataAndType(Uri.fromFile(new File(_context.getFilesDir(), _filename)), "application/vnd.android.package-archive");
        _context.startActivity(i);
    }

    private boolean Check() {
        boolean result = false;

        _info = GetInfo();
        if (_info == null) {
            Log.i("Update", "获取更新信息失败");
        } else {
            // An update exists only when the remote version is strictly greater than the installed
            // versionCode; a failed fetch counts as no update.
            if (_info.version > Helper.VersionCode()) {
                result = true;
            }
        }

        return result;
    }

    private UpdateInfo GetInfo() {
        UpdateInfo result = null;

        try {
            String info = HttpHelper.Get(AppInfo.Url_Update);
            // A null or empty response means no info, and a non-numeric <Version> throws inside
            // the try and also yields null.
            if (info == null || info.isEmpty()) {
                Log.i("Update", "下载更新信息失败");
                return result;
            }

            Log.i("Update", "info " + info);
            result = new UpdateInfo();
            // Two-argument Match returns the last group of the first occurrence, i.e. the text
            // between the tags.
            String version = Helper.Match(info, "<Version>(.*?)</Version>");
            if (version != null) {
                result.version = Integer.parseInt(version);
            }
            result.desc = Helper.Match(info, "<Desc>(.*?)</Desc>");
        } catch (Exception e) {
            Log.i("*Update", "err " + e.getMessage());
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public String getVersionName(){
        return Helper.VersionName();
    }

    /**
     * Created in the field initializer, so it binds to the Looper of the thread that constructs
     * the Updater; that thread must have one, normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            if (message.what == 1) {
                // -----------------------------------------
                // 准备升级
                ShowDialog();
                // -----------------------------------------
            } else {
                Helper.TipInfo("暂无更新");
            }

        }
    };

    /**
     * Downloads the APK behind a horizontal 0-100 progress dialog; doInBackground returns "ok",
     * null or "err", and only "ok" leads to Install.
     */
    private class DownAsync extends AsyncTask<String, Integer, String> {

        ProgressDialog _dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            _dialog = new ProgressDialog(_context);
            _dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            _dialog.setTitle("正在下载");
            _dialog.setMessage("请稍候...");
            _dialog.setIndeterminate(false);
            _dialog.setCancelable(false);
            _dialog.setMax(100);
            _dialog.setProgress(0);
            _dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null && result.equals("ok"))
                Install();

            // The dialog is dismissed whether or not installation starts.
            _dialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            _dialog.setProgress(values[0]);
        }

        /**
         * Both cancel callbacks close the dialog so it never stays on screen.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);

            _dialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            _dialog.dismiss();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                Log.i("Update", "url " + urls[0]);

                int progress = 0;

                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A 5 s connect timeout bounds the connection attempt.
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                // Any status other than 200 ends the task with null, so nothing is installed.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.i("Update", "连接失败 " + conn.getResponseCode());
                    return null;
                }

                int length = conn.getContentLength();

                if (length != 0) {
                    File updateFile = new File(_context.getFilesDir(), _filename);
                    // An earlier copy is removed and an empty file created before streaming
                    // starts.
                    if (updateFile.exists()) {
                        updateFile.delete();
                    }

                    updateFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(updateFile);
                    InputStream is = conn.getInputStream();

                    int count = 0;
                    byte[] buf = new byte[1024];
                    do {
                        int numread = is.read(buf);
                        count += numread;

                        // read returns -1 at end of stream, which ends the loop before that chunk
                        // is written.
                        if (numread <= 0) {
                            break;
                        }

                        fos.write(buf, 0, numread);

                        // Percent is bytes so far over the reported length: 512 of 2048 bytes
                        // gives 25.
                        progress = (int) (((double) count / length) * 100);

                        publishProgress(progress);

                    } while (true);

                    fos.close();
                    // The app's own folder: no other app can replace the file, the installer may read it.
                    updateFile.setReadable(true, false);
                    conn.disconnect();

                    return "ok";

                } else {
                    return null;
                }

            } catch (Exception e) {
                Log.i("Update", "err " + e.getMessage());
                e.printStackTrace();
            }

            // Reached only after an exception; "err" is not "ok", so onPostExecute just closes the
            // dialog.
            return "err";
        }
    }


}
