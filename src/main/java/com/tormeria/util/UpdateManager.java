/*
 * Drives a self-update from the Activity it was built with. The prompt's positive button starts
 * download, which shows a progress dialog and streams the apk to a file on a ThreadPoolUtil
 * thread. The worker then switches back with runOnUiThread to dismiss the progress and either hand
 * the file to install or show the failure toast. install wraps the file in a FileProvider content
 * Uri on Android N and later, or in a plain file Uri before that, and launches the package
 * installer.
 */
package com.tormeria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * Offers a new version and, when accepted, downloads its apk and opens the installer.
 */
public class UpdateManager {
    /** The FileProvider authority declared in the manifest (also used by AddShopActivity). */
    private static final String FILE_PROVIDER = "com.example.chosehead";

    private final Activity activity;
    private final String description;
    private final String downloadUrl;

    public UpdateManager(Activity activity, String description, String downloadUrl) {
        this.activity = activity;
        this.description = description;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Shows the prompt; with cancelable the user may also choose 以后再说.
     */
    public void updatePrompt(boolean cancelable) {
        // When not cancelable, back and outside taps cannot close the dialog, so only 立即更新
        // dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(description)
                .setCancelable(cancelable)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                });
        if (cancelable) {
            // A null listener just dismisses the dialog.
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void download() {
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage("正在下载新版本...");
        // The user cannot dismiss it; it closes only in the UI-thread callback, which runs on
        // success and failure alike.
        progress.setCancelable(false);
        progress.show();
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // file_paths.xml serves external storage only: without it the download fails
                final File apk = new File(activity.getExternalCacheDir(), "update.apk");
                boolean ok = false;
                try {
                    // execute() blocks until the response arrives, which is why it runs inside the
                    // pool task.
                    Response response = OkHttpUtils.get().url(downloadUrl).build().execute();
                    try {
                        if (response.isSuccessful()) {
                            InputStream in = response.body().byteStream();
                            // Overwrites any update.apk left by an earlier download.
                            OutputStream out = new FileOutputStream(apk);
                            try {
                                byte[] buf = new byte[8192];
                                int n;
                                while ((n = in.read(buf)) != -1) {
                                    out.write(buf, 0, n);
                                }
                                // Set only after the whole body is copied; a failure mid-copy
                                // leaves ok false even though a partial file exists.
                                ok = true;
                            } finally {
                                out.close();
                            }
                        }
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    Log.e("update", e);
                }
                // A final copy, because the anonymous Runnable cannot read the reassigned ok.
                final boolean done = ok;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (done) {
                            install(apk);
                        } else {
                            ToastUtil.show("下载失败,请稍后重试");
                        }
                    }
                });
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getUriForFile throws IllegalArgumentException when the file is not under a path
                // the provider serves; that exception is caught below.
                uri = FileProvider.getUriForFile(activity, FILE_PROVIDER, apk);
                // Lets the installer read the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
        } catch (IllegalArgumentException e) {
            ToastUtil.show("安装失败");
            return;
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
