package com.alratec.flashlight;

import android.support.annotation.NonNull;

import com.alratec.flashlight.http.EmptyHttpRequestListener;
import com.alratec.flashlight.http.HttpJSONData;
import com.alratec.flashlight.utils.DeviceInfo;

import org.json.JSONObject;

class UpdateCheckCallback extends EmptyHttpRequestListener {

    final long checkTime;

    final MainActivity activity;

    UpdateCheckCallback(MainActivity activity, long checkTime) {
        this.activity = activity;
        this.checkTime = checkTime;
    }

    @Override
    public void onResult(@NonNull HttpJSONData data) {
        if (data.getStatus() == 200) {
            FlashLightApplication.preferences.setLastVersionCheckTime(checkTime);
            int versionCode = DeviceInfo.getVersionCode(FlashLightApplication.getInstance());
            FlashLightApplication.preferences.setLastVersion(versionCode);
            JSONObject jsonObject = data.getResult();
            if (jsonObject != null) {
                final String type = jsonObject.optString("type");
                switch (type) {
                    case "text":
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        String message = dataJson.optString("message");
                        activity.createDialog(activity.getString(R.string.app_name),
                                message, activity.getString(R.string.close), null,
                                null).show();
                        break;
                    case "upgrade":
                        JSONObject dataJson2 = jsonObject.optJSONObject("data");
                        String message2 = dataJson2.optString("message");
                        boolean isForce = dataJson2.optBoolean("force");
                        int version = dataJson2.optInt("version");
                        String downloadurl = dataJson2.optString("downloadurl");
                        if (version > versionCode) {
                            if (!isForce) {
                                UpdateDownloadClickListener listener1 = new UpdateDownloadClickListener(this, downloadurl);
                                activity.createDialog(activity.getString(R.string.new_version_ready),
                                        message2, activity.getString(R.string.update_ignore_btn),
                                        activity.getString(R.string.text_download), listener1).show();
                            } else {
                                activity.downloadApp(downloadurl);
                            }
                        }
                        break;
                    case "html":
                        JSONObject dataJson3 = jsonObject.optJSONObject("data");
                        String message3 = dataJson3.optString("message");
                        final String url = dataJson3.optString("url");
                        HtmlDialogClickListener listener2 = new HtmlDialogClickListener(this, url);
                        activity.createDialog(activity.getString(R.string.app_name),
                                message3, activity.getString(R.string.close), activity.getString(R.string.detail),
                                listener2).show();
                        break;
                }
                FlashLightApplication.preferences.setLastVersionStatus(type);
            }
        } else {
            FlashLightApplication.preferences.setLastVersionStatus("failed");
        }
    }
}
