/*
 * Shows a prompt that cannot be cancelled, asking the user to install a newer APK. If the APK is
 * not already on disk, it first downloads it in the background and then opens the system package
 * installer. onResume fills info once from the launching intent's extras and shows the prompt. The
 * prompt's button either installs a copy already in Consts.DOWNLOAD_DIR or starts ForceUpdateTask.
 * The task writes a loading_ temp file, renames it into Consts.DOWNLOAD_DIR and reports progress
 * through showProgressDialog, which builds one dialog and keeps it in mProgressDialog. When the
 * task ends, the installer opens if the final file exists; otherwise the activity finishes.
 */
package com.valsaro.weshop.module.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.cache.FileUtils;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.font.InflaterContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/*
 强制更新的Dialog
 */
public class ForceUpdateDialogActivity extends Activity {

    /**
     * Built once from the intent in onResume; ForceUpdateTask later reads its downloadUrl and sets
     * its file field from the background thread.
     */
    UpdateInfo info;
    /**
     * Created on the first showProgressDialog call and reused afterwards; onResume skips showing
     * the prompt again only while this dialog is visible.
     */
    Dialog mProgressDialog;
    /**
     * These three views are looked up when mProgressDialog is built, so they stay null until the
     * first showProgressDialog call.
     */
    ProgressBar mProgressBar = null;
    TextView mTvTitle = null;
    Button mBtSure = null;

    @Override
    protected void onResume() {
        super.onResume();
        // The null check on info stops the extras from being read again on later resumes, such as
        // when the user comes back from the installer.
        if (getIntent() != null && info == null) {
            info = new UpdateInfo();
            info.updateTitle = getIntent().getStringExtra("title");
            info.downloadUrl = getIntent().getStringExtra("url");
            info.updateLog = getIntent().getStringExtra("message");
        }

        // Each resume shows a new prompt unless the progress dialog is visible, so leaving the
        // installer without updating brings the prompt back.
        if (info != null) {
            if (mProgressDialog == null || !mProgressDialog.isShowing())
                showNewVersionDialog(info);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
    }

    public void showNewVersionDialog(final UpdateInfo info) {
        AlertDialog.Builder builder = null;
        // The two-argument builder that takes a theme exists only from API 11, so older devices
        // get the default theme.
        if (Build.VERSION.SDK_INT >= 11) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.mn_wsd_update_view, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_msg);
        tv.setText(info.updateLog);
        builder.setTitle(info.updateTitle).setView(view).setPositiveButton("确认下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name keeps the last slash, so ".../d/app.apk" gives "/app.apk";
                // doInBackground and onPostExecute derive it the same way, so all three look up
                // the same file.
                String fileName = info.downloadUrl.substring(info.downloadUrl.lastIndexOf("/"), info.downloadUrl.length());
                if (FileUtils.isFileExists(Consts.DOWNLOAD_DIR, fileName)) {
                    File file = new File(Consts.DOWNLOAD_DIR + File.separator + fileName);
                    try {
                        // Runs chmod 705 and then 604 on the file; a failure of either is only
                        // logged, and the install intent is still sent.
                        String chmod = "chmod";
                        String firstMode = "705";
                        String filePath = file.getPath();
                        String[] firstChmod = {chmod, firstMode, filePath};
                        Runtime.getRuntime().exec(firstChmod);

                        String secondMode = "604";
                        String absolutePath = file.getAbsolutePath();
                        String[] secondChmod = {chmod, secondMode, absolutePath};
                        Runtime.getRuntime().exec(secondChmod);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK starts the installer in its own task, and the file
                    // URI with the APK MIME type lets the system pick a package installer.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                } else {
                    // The thread-pool executor runs the task at once, instead of queuing it behind
                    // other AsyncTasks on the serial default executor.
                    new ForceUpdateTask(ForceUpdateDialogActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info.downloadUrl);
                }
            }
        });
        Dialog dialog = builder.create();
        // Back and outside touches cannot dismiss the prompt, so its download button is the only
        // way forward.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every view this activity inflates, both dialogs included, uses the context returned by
        // InflaterContextWrapper.wrap.
        super.attachBaseContext(InflaterContextWrapper.wrap(newBase));
    }

    /**
     * Downloads the APK URL passed as its single argument; the UpdateInfo result is always null,
     * and onPostExecute reads the activity's info instead.
     */
    class ForceUpdateTask extends AsyncTask<String, Integer, UpdateInfo> {

        final ForceUpdateDialogActivity activity;

        ForceUpdateTask(ForceUpdateDialogActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Passing 0 creates and shows the progress dialog before any background work begins.
            activity.showProgressDialog(0);
        }

        @Override
        protected UpdateInfo doInBackground(String... Paths) {
            String path = Paths[0];
            // For ".../d/app.apk" this gives tempName "/loading_app.apk" and fileName "/app.apk",
            // both keeping the leading slash.
            String tempName = path.substring(path.lastIndexOf("/"), path.lastIndexOf("/") + 1) + "loading_" + path.substring(path.lastIndexOf("/") + 1, path.length());
            String fileName = path.substring(path.lastIndexOf("/"), path.length());
            if (path != null) {
                // Codes published here reach showProgressDialog: -2 for a failed download or
                // rename, and -3 when the final file already exists, which changes nothing on
                // screen.
                if (!FileUtils.isFileExists(Consts.DOWNLOAD_DIR, fileName)) {
                    File file = downLoadFile(path, tempName);
                    if (file != null && file.exists()) {
                        // Without external storage the temp file lies under getFilesDir(), and
                        // nothing has made the folder that it moves to yet.
                        new File(Consts.DOWNLOAD_DIR).mkdirs();
                        if (file.renameTo(new File(Consts.DOWNLOAD_DIR + File.separator + fileName))) {
                            File apkFile = new File(Consts.DOWNLOAD_DIR + File.separator + fileName);
                            activity.info.file = fileName;
                        } else {
                            publishProgress(-2);
                        }
                    } else {
                        publishProgress(-2);
                    }
                } else {
                    publishProgress(-3);
                }
            }
            return null;
        }

        /**
         * Returns the fully written temp file, or null after a malformed URL, an I/O error or a
         * read shorter than the announced length.
         */
        protected File downLoadFile(String path, String tempName) {
            File temp = null;
            FileOutputStream fos = null;
            InputStream ins = null;
            int total_length = 0;
            long read_length = 0;
            File localFile = null;
            try {
                // Uses the app's SD card folder when storage is available and that folder exists
                // or can be created; otherwise it uses the internal files directory.
                if (FileUtils.isSDCardAvailableNow()) {
                    String sdcardPath = FileUtils.getAppSdcardPath();
                    if (sdcardPath == null || "".equals(sdcardPath)) {
                        localFile = WeShopApplication.getApp().getFilesDir();
                    } else {
                        localFile = new File(sdcardPath);
                        if (!localFile.exists()) {
                            if (!localFile.mkdir()) {
                                localFile = WeShopApplication.getApp().getFilesDir();
                            }
                        }

                    }
                } else {
                    localFile = WeShopApplication.getApp().getFilesDir();
                }
                // When a file of this name exists, FileUtils.deleteFile is called with
                // Consts.DOWNLOAD_DIR and the name and temp is rebuilt; FileOutputStream truncates
                // anything still at the path.
                temp = new File(localFile.getAbsolutePath() + "/" + tempName);
                if (temp.exists()) {
                    FileUtils.deleteFile(Consts.DOWNLOAD_DIR, tempName);
                    temp = new File(localFile.getAbsolutePath() + "/" + tempName);
                }
                URL url = new URL(path);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setInstanceFollowRedirects(true);
                fos = new FileOutputStream(temp);
                byte[] buffer = new byte[1024];
                int len;
                int process = 0;
                con.connect();
                // Any status other than 200 publishes -1, and the body is never read.
                if (con.getResponseCode() == 200) {
                    // HttpURLConnection returns -1 here when the server sends no length.
                    total_length = con.getContentLength();// 文件的总长度
                    ins = con.getInputStream();
                    while (ins != null && (len = ins.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        // read_length is a long, so read_length * 100 cannot overflow int, which
                        // it would beyond about 21 MB.
                        read_length = read_length + len;
                        // With 1 KB chunks of a 100 KB file, the first chunk publishes 1 (process
                        // 1), 2% is skipped because 2-1 is not above 1, and from 3% on every
                        // percent publishes.
                        if (process == 0 || ((int) (read_length * 100 / total_length) - 1) > process) {
                            process++;
                            publishProgress((int) (read_length * 100 / total_length));
                        }
                    }
                    if (ins != null) {
                        ins.close();
                    }
                } else {
                    publishProgress(-1);
                }
                con.disconnect();
                fos.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                temp = null;
                FileUtils.deleteFile(Consts.DOWNLOAD_DIR, tempName);
                return temp;
            } catch (IOException e) {
                e.printStackTrace();
                temp = null;
                FileUtils.deleteFile(Consts.DOWNLOAD_DIR, tempName);
                return temp;
            } finally {
                // 未下载完整则删除临时文件
                if (read_length < total_length) {
                    // On the normal path this runs before the return below, so a short read
                    // returns null; an unknown length of -1 never triggers it.
                    FileUtils.deleteFile(Consts.DOWNLOAD_DIR, tempName);
                    temp = null;
                }
            }
            return temp;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Each published value, whether a percentage or a negative code, is applied on the UI
            // thread.
            activity.showProgressDialog(values[0]);
        }

        @Override
        protected void onPostExecute(UpdateInfo info) {
            // Success is decided by the file check below, not by the null task result.
            activity.showProgressDialog(100);
            activity.mProgressDialog.dismiss();
            // An APK left by an earlier run also leads straight to the installer, because the name
            // is derived the same way.
            String fileName = activity.info.downloadUrl.substring(activity.info.downloadUrl.lastIndexOf("/"), activity.info.downloadUrl.length());
            if (FileUtils.isFileExists(Consts.DOWNLOAD_DIR, fileName)) {
                File file = new File(Consts.DOWNLOAD_DIR + File.separator + fileName);
                try {
                    String chmod = "chmod";
                    String firstMode = "705";
                    String filePath = file.getPath();
                    String[] firstChmod = {chmod, firstMode, filePath};
                    Runtime.getRuntime().exec(firstChmod);

                    String secondMode = "604";
                    String absolutePath = file.getAbsolutePath();
                    String[] secondChmod = {chmod, secondMode, absolutePath};
                    Runtime.getRuntime().exec(secondChmod);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                activity.startActivity(intent);
            } else {
                // No final file means the download or rename failed, so the activity closes.
                activity.finish();
            }

        }

    }

    /**
     * Values 0 to 100 are percentages, -1 marks a non-200 response and -2 a failed download; once
     * the dialog exists, any other value leaves it unchanged.
     */
    final void showProgressDialog(int result) {
        if (mProgressDialog == null) {
            // Built once at full width with 12dp side padding and no cancel; its button dismisses
            // it and finishes the activity.
            mProgressDialog = new Dialog(this, R.style.progress_dialog);
            Window dialogWindow = mProgressDialog.getWindow();
            int padding = AppUtils.dpToPx(this, 12.0F);
            dialogWindow.getDecorView().setPadding(padding, 0, padding, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            View view = LayoutInflater.from(this).inflate(R.layout.mn_wsd_force_update_dialog, null);
            mProgressBar = (ProgressBar) view.findViewById(R.id.pb_dialog);
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            mBtSure = (Button) view.findViewById(R.id.bt_update);
            mBtSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProgressDialog.dismiss();
                    finish();
                }
            });
            mProgressDialog.setContentView(view);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // On creation only 0 and -1 are handled; onPreExecute always creates it with 0.
            if (result == 0) {
                mTvTitle.setText("下载最新版本...");
                mBtSure.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
            if (result == -1) {
                mTvTitle.setText("网络超时...");
                mBtSure.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }

        } else {
            // A 0 matches both this branch and the percentage branch below, so the title ends as
            // the percentage text showing 0%.
            if (result == 0) {
                mTvTitle.setText("下载最新版本...");
                mBtSure.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
            if (result == -1) {
                mTvTitle.setText("网络超时,请稍后重试");
                mBtSure.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
            if (result == -2) {
                mTvTitle.setText("下载失败");
                mBtSure.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
            if (result >= 0 && result <= 100) {
                mTvTitle.setText("下载最新版本... " + result + "%");
                mProgressBar.setProgress(result);
            }
        }

    }

}
