/*
 * Reports an APK download's progress and outcome to UpdateActivity. The untyped onPostExecute and
 * onProgressUpdate overrides cast their arguments and forward them to typed methods, which update
 * the progress dialog or post a message code to the activity's handler.
 */
package com.alratec.flashlight;

import android.util.Log;

import com.alratec.flashlight.http.FileDownloadTask;

class UpdateDownloadTask extends FileDownloadTask {

    final UpdateActivity activity;

    UpdateDownloadTask(UpdateActivity activity) {
        this.activity = activity;
    }


    protected void onDownloadFinished(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            Log.e("download", "download success");
            // Codes 3 and 2 are handled by UpdateMessageHandler, which shows the retry and failure
            // dialogs.
            activity.handler.sendEmptyMessage(3);
        } else {
            Log.e("download", "download failed");
            activity.handler.sendEmptyMessage(2);
        }
    }

    // values[0] is the downloaded amount, values[1] the total
    protected void onDownloadProgress(Integer... values) {
        super.onProgressUpdate(values);
        int progress = values[0];
        int max = values[1];
        activity.progressDialog.setMax(max);
        activity.progressDialog.setProgress(progress);
        // The long multiply keeps progress above about 21 million from overflowing int; 512 of
        // 2048 gives 25.
        activity.progressDialog.setMessage("下载中：" + ((progress * 100L) / max) + "%");
    }

    @Override
    protected void onPostExecute(Object result) {
        onDownloadFinished((Boolean) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        onDownloadProgress((Integer[]) values);
    }
}
