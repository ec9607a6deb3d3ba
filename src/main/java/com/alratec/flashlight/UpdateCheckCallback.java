/*
 * Handles the server's reply to an update check started from MainActivity. On HTTP 200 it saves
 * the check time and installed version code, then shows a dialog or starts a download according to
 * the reply's type field, and saves that type as the last status. Any other HTTP status saves the
 * status failed. SettingsStore.buildCheckData reads these saved values back.
 */
package com.alratec.flashlight;

import android.support.annotation.NonNull;

import com.alratec.flashlight.http.EmptyHttpRequestListener;
import com.alratec.flashlight.http.HttpJSONData;
import com.alratec.flashlight.utils.DeviceInfo;

import org.json.JSONObject;

class UpdateCheckCallback extends EmptyHttpRequestListener {

    /**
     * Saved only after a 200 reply, so a failed check keeps the previous time.
     */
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
                // Types other than text, upgrade and html show nothing but are still saved as the
                // last status below.
                switch (type) {
                    case "text":
                        JSONObject textData = jsonObject.optJSONObject("data");
                        String message = textData.optString("message");
                        activity.createDialog(activity.getString(R.string.app_name),
                                message, activity.getString(R.string.close), null,
                                null).show();
                        break;
                    case "upgrade":
                        JSONObject upgradeData = jsonObject.optJSONObject("data");
                        String upgradeMessage = upgradeData.optString("message");
                        boolean isForce = upgradeData.optBoolean("force");
                        int version = upgradeData.optInt("version");
                        String downloadurl = upgradeData.optString("downloadurl");
                        // Only a server version above the installed one acts: 12 against installed
                        // 10 proceeds, 10 against 10 does nothing.
                        if (version > versionCode) {
                            // An optional update asks first, with an ignore button and a download
                            // button wired to UpdateDownloadClickListener; a forced one downloads
                            // at once with no dialog.
                            if (!isForce) {
                                UpdateDownloadClickListener downloadListener = new UpdateDownloadClickListener(this, downloadurl);
                                activity.createDialog(activity.getString(R.string.new_version_ready),
                                        upgradeMessage, activity.getString(R.string.update_ignore_btn),
                                        activity.getString(R.string.text_download), downloadListener).show();
                            } else {
                                activity.downloadApp(downloadurl);
                            }
                        }
                        break;
                    case "html":
                        JSONObject htmlData = jsonObject.optJSONObject("data");
                        String htmlMessage = htmlData.optString("message");
                        final String url = htmlData.optString("url");
                        HtmlDialogClickListener detailListener = new HtmlDialogClickListener(this, url);
                        activity.createDialog(activity.getString(R.string.app_name),
                                htmlMessage, activity.getString(R.string.close), activity.getString(R.string.detail),
                                detailListener).show();
                        break;
                }
                // Saved for every reply with a JSON body, so upgrade is recorded even when no
                // newer version was offered.
                FlashLightApplication.preferences.setLastVersionStatus(type);
            }
        } else {
            // Leaves the check time and last version untouched; only this status is recorded.
            FlashLightApplication.preferences.setLastVersionStatus("failed");
        }
    }
}
