/*
 * Shows a non-cancelable progress dialog while an APK update is handled, using the "url" extra
 * that MainActivity.downloadApp puts in the intent. onCreate sends message 0 to
 * UpdateMessageHandler when a URL is present, and 1 when it is missing or empty. startDownload,
 * showRetryDialog and showUpdateFailedDialog are package-private, so UpdateMessageHandler and
 * UpdateDownloadTask, which are both given this activity, can reach them. Both result dialogs
 * first dismiss the progress dialog and cannot be cancelled, so the user leaves them only through
 * their single button.
 */
package com.alratec.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Window;

public class UpdateActivity extends Activity {


    /**
     * Created in onCreate; the retry and failure dialogs call isShowing on it, so they must run
     * after onCreate.
     */
    ProgressDialog progressDialog;
    String apkUrl;
    Handler handler = new UpdateMessageHandler(this);

    private String channelJson;
    /**
     * Horizontal style and not cancelable, so back or an outside touch cannot dismiss it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIcon(R.drawable.ic_error_outline_red_500_48dp);
        progressDialog.setTitle("程序更新中");
        progressDialog.setMessage("请稍后。。");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }


    /**
     * Each call builds a new UpdateDownloadTask for this activity and executes it with the URL.
     */
    final void startDownload(String url) {
        UpdateDownloadTask updateDownloadTask = new UpdateDownloadTask(this);
        updateDownloadTask.execute(url);
    }

    /**
     * Builds, shows and returns a non-cancelable alert with the warning icon and one button.
     */
    public static Dialog showAlertDialog(@NonNull Context context,
                                         int title, String message,
                                         CharSequence ok, DialogInterface.OnClickListener onClickListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(ok, onClickListener)
                .setMessage(message).create();
        dialog.show();
        return dialog;
    }

    final void showRetryDialog() {
        InstallClickListener installClickListener = new InstallClickListener(this);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


        // Offers a single button handled by InstallClickListener, in place of the progress dialog.
        showConfirmDialog(this,
                R.string.update_found,
                getString(R.string.update_ok_hint),
                getString(R.string.action_ok),
                installClickListener);
    }

    final void showUpdateFailedDialog(String hint) {

        CloseClickListener closeClickListener = new CloseClickListener(this);
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        showAlertDialog(this, R.string.update_failed, hint, getString(R.string.action_ok),
                closeClickListener);

    }

    /**
     * Like showAlertDialog but without the icon, and as an instance method.
     */
    public Dialog showConfirmDialog(@NonNull Context context,
                                    int title, String message,
                                    CharSequence ok, DialogInterface.OnClickListener onClickListener) {


        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(ok, onClickListener)
                .setMessage(message)
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update);
        showProgressDialog();
        final Intent intent = getIntent();
        // With no intent no message is sent, and the progress dialog stays shown.
        if (intent != null) {
            apkUrl = intent.getStringExtra("url");
            // TextUtils.isEmpty already covers null, so a missing or empty URL both send 1.
            if (apkUrl == null || TextUtils.isEmpty(apkUrl)) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(0);
            }
        }

        // Wraps the channel stored by FlashLightApplication.initChannel in the same JSON shape
        // that initChannel passes to ApkChannelReader.
        channelJson = "{\"channel\": \"" + FlashLightApplication.preferences.getChannel() + "\"}";
    }
}
