/*
 * Turns message codes posted to UpdateActivity's handler into actions: 0 starts downloading the
 * activity's apkUrl, 1 and 2 show the failure dialog with different texts, 3 shows the retry
 * dialog, and other codes are ignored.
 */
package com.alratec.flashlight;

import android.os.Handler;
import android.os.Message;

class UpdateMessageHandler extends Handler {

    final UpdateActivity activity;

    UpdateMessageHandler(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.startDownload(activity.apkUrl);
                break;
            case 1:
                activity.showUpdateFailedDialog("下载地址错误");
                break;
            case 2:
                activity.showUpdateFailedDialog("连接失败，请检查网络设置");
                break;
            case 3:
                activity.showRetryDialog();
                break;
        }
    }
}
