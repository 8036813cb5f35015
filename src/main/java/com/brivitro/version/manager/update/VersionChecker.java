/*
 * Asks an update server whether a newer version exists and stores the answer in mUpdateInfo for
 * the download and install layers. checkVersion() and checkVersionFromZtoScan() build the same
 * request from config and gray-update strategy. They may upload app info once per version, then
 * sign and post the request. handlerBody() and parseBody() parse the response and notify
 * listeners. During a check mState is STATE_CHECK_UPDATE. It returns to STATE_RESET on a result, a
 * parse error or a network failure, which lets the next check or download() start.
 */
package com.brivitro.version.manager.update;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brivitro.version.manager.HttpService;
import com.brivitro.version.manager.VersionManagerConfig;
import com.brivitro.version.manager.storage.VersionStore;
import com.brivitro.version.manager.util.Signer;
import com.brivitro.version.manager.config.strategy.GrayUpdateStrategy;
import com.brivitro.version.manager.config.strategy.UpdateStrategy;
import com.brivitro.version.manager.model.UpdateInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查器
 */
public abstract class VersionChecker extends AbstractVersionManager {

    // 服务器返回结果
    public UpdateInfo mUpdateInfo;
    // 安装包保存路径
    public String mDownloadPath;

    public VersionChecker(Context context, VersionManagerConfig config) {
        super(context, config);
    }

    /**
     * 当前版本尚未上传过APP信息时，上传一次APP信息
     *
     * @param json 请求json
     */
    private void checkIfNeedUploadAppInfo(JSONObject json) {

        // Only the SN gray strategy puts deviceSn into the request; without it no upload is made.
        if (!json.has("deviceSn")) {
            return;
        }

        // VersionStore holds the versionCode of the last accepted upload. If it equals the
        // installed versionCode, this version was already reported.
        int lastUploadVersionCode = VersionStore.loadVersionCode(mContext);
        if (lastUploadVersionCode == mPackageInfo.versionCode) {
            // 如果已经上传了，则不重复上传
            return;
        }

        try {
            String sn = json.getString("deviceSn");
            String channelName = null;
            if (json.has("channelName")) {
                channelName = json.getString("channelName");
            }
            // Sent asynchronously next to the version check; its outcome does not affect the
            // check.
            uploadAppInfo(mConfig.getAppKey(), sn, channelName, mPackageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing first means a failed or negative response cannot leave an older update for
     * download() to use.
     */
    private void handlerBody(String body) {

        // 数据还原
        mUpdateInfo = null;

        // For a JSON error, parseBody() has already reset the state and reported the failure.
        if (!parseBody(body)) {
            return;
        }

        // An update is announced only when upgrade is true, a download URI is present and
        // HttpService.checkDownloadUrl() accepts it. Everything else is reported as no update,
        // including status false, where mUpdateInfo stays null.
        if (mUpdateInfo != null && mUpdateInfo.isUpgrade() && !TextUtils.isEmpty(mUpdateInfo.getDownloadUri()) && HttpService.checkDownloadUrl(mUpdateInfo.getDownloadUri())) {
            dispatchVersionUpdate(mUpdateInfo);
            ifNeedAutoDownload();
        } else {
            // 不升级
            dispatchVersionNotUpdate();
        }
    }

    /**
     * 判断是否需要自动下载
     */
    private void ifNeedAutoDownload() {

        if (mConfig.isHasNeedAutoDownload()) {
            // parseBody() has already reset mState, so download() passes its idle check here.
            download();
        }
    }

    private boolean parseBody(String body) {

        try {

            JSONObject json = new JSONObject(body);
            boolean status = json.getBoolean("status");
            // The state goes back to idle as soon as status is read, before listeners run.
            // Callbacks can then start download() or a new check. A missing status key throws and
            // is reset in the catch instead.
            mState = STATE_RESET;
            if (status) {

                JSONObject result = json.getJSONObject("result");

                if (result == null) {
                    return false;
                }

                boolean upgrade = result.getBoolean("upgrade");

                UpdateInfo updateInfo = new UpdateInfo();

                updateInfo.setUpgrade(upgrade);

                // Details are read only for an upgrade. A missing detail key throws JSONException
                // and fails the whole response. editionNum maps to versionName, and editionMark
                // maps to versionCode.
                if (upgrade) {
                    String downloadAddress = result.getString("downloadAddress");
                    String updateExplain = result.getString("updateExplain");
                    boolean isForce = result.getBoolean("force");
                    String versionName = result.getString("editionNum");
                    int versionCode = result.getInt("editionMark");
                    String hashCode = result.getString("hashcode");

                    updateInfo.setVersionName(versionName);
                    updateInfo.setVersionCode(versionCode);
                    updateInfo.setContent(updateExplain);
                    updateInfo.setForceUpdate(isForce);
                    updateInfo.setDownloadUri(downloadAddress);
                    updateInfo.setHashCode(hashCode);
                }

                mUpdateInfo = updateInfo;
            }

        } catch (JSONException e) {
            mState = STATE_RESET;
            e.printStackTrace();
            // 解析失败
            dispatchVersionUpdateFail(e);

            return false;
        }

        return true;
    }

    /**
     * Returns 0 for null or non-numeric text: "12" gives 12, "12a" gives 0.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private void uploadAppInfo(final String appKey, final String sn, final String channelName, final String versionName) {
        String url = String.format(Locale.CHINESE, "%s/zto/api/v1/uploadUpgrade", getBaseUrl());
        JSONObject json = new JSONObject();
        try {
            json.put("appKey", appKey);
            json.put("deviceSn", sn);
            json.put("clientType", "android");
            json.put("editionNum", versionName);
            // channelName is optional and is left out of the body when null.
            if (channelName != null) {
                json.put("channelName", channelName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The signature is computed over the same json.toString() text that is posted as the body.
        String signature = Signer.sign(json.toString());


        HttpService.post(url, signature, json.toString(), new HttpService.Callback() {
            @Override
            public void onSuccess(String json) {
                Log.e("123", "上传APP信息结果：" + json);
                try {
                    if (new JSONObject(json).getBoolean("status")) {
                        // Saved only on status true, so a failed or rejected upload is tried again
                        // on a later check.
                        VersionStore.saveVersionCode(mContext, mPackageInfo.versionCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.e("123", "上传APP信息错误：" + e.getMessage());
            }
        });

    }

    @Override
    public void checkVersion() {

        // A call during a running check or download is a no-op.
        if (mState != STATE_RESET) {
            return;
        }

        //检查版本
        mState = STATE_CHECK_UPDATE;

        // When the custom version is enabled, editionMark carries the configured code. editionNum
        // always carries the installed versionName.
        int versionCode = mConfig.isUseCustomVersion() ? mConfig.getVersionCode() : mPackageInfo.versionCode;
        String url = String.format(Locale.CHINESE, "%s/zto/api/v1/isUpgrade", getBaseUrl());
        print("检查更新: " + url);
        JSONObject json = new JSONObject();
        try {
            json.put("appKey", mConfig.getAppKey());
            json.put("clientType", "android");
            json.put("editionNum", mPackageInfo.versionName);
            json.put("editionMark", versionCode);
            json.put("countryCode", mConfig.getCountryCode());

            // 灰度更新
            UpdateStrategy strategy = mConfig.getUpdateStrategy();
            if (strategy != null) {

                // Each strategy entry is keyed by a marker class, compared by identity, and mapped
                // to one request field; other keys are skipped. TransferCenter values are sent as
                // integers through toInt().
                for (Map.Entry entry : strategy.installGrayUpdateStrategy().getStrategy().entrySet()) {
                    if (entry.getKey() == GrayUpdateStrategy.SN.class) {
                        json.put("deviceSn", entry.getValue());
                    } else if (entry.getKey() == GrayUpdateStrategy.Site.class) {
                        json.put("siteCode", entry.getValue());
                    } else if (entry.getKey() == GrayUpdateStrategy.Province.class) {
                        json.put("provinceId", entry.getValue());
                    } else if (entry.getKey() == GrayUpdateStrategy.City.class) {
                        json.put("cityId", entry.getValue());
                    } else if (entry.getKey() == GrayUpdateStrategy.Channel.class) {
                        json.put("channelName", entry.getValue());
                    } else if (entry.getKey() == GrayUpdateStrategy.User.class) {
                        json.put("businessCode", entry.getValue());
                    } else if (entry.getKey() == GrayUpdateStrategy.TransferCenter.class) {
                        json.put("transportCenter", toInt((String) entry.getValue()));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("123", "UpdateStrategy：" + json.toString());
        // Called after the strategy fields are added because it reads deviceSn and channelName
        // from this JSON.
        checkIfNeedUploadAppInfo(json);

        String signature = Signer.sign(json.toString());
        HttpService.post(url, signature, json.toString(), new HttpService.Callback() {
            @Override
            public void onSuccess(String body) {
                Log.e("123", "结果：" + body);
                handlerBody(body);
            }

            @Override
            public void onFail(Exception e) {
                // A network failure resets the state, so the check can be retried.
                mState = STATE_RESET;
                Log.e("123", "错误：" + e.getMessage());
                dispatchVersionUpdateFail(e);
            }
        });
    }

    /**
     * Same request as checkVersion(), but sent to a different base URL and path. The response
     * wraps the usual body as a string under result, and that string is unwrapped before
     * handlerBody().
     */
    @Override
    public void checkVersionFromZtoScan() {

        if (mState != STATE_RESET) {
            return;
        }

        //检查版本
        mState = STATE_CHECK_UPDATE;

        int versionCode = mConfig.isUseCustomVersion() ? mConfig.getVersionCode() : mPackageInfo.versionCode;
        String url = String.format(Locale.CHINESE, "%s/Update/CheckUpdate", getBaseUrlFromZtoScan());
        print("检查更新: " + url);
        JSONObject json = new JSONObject();
        try {
            json.put("appKey", mConfig.getAppKey());
            json.put("clientType", "android");
            json.put("editionNum", mPackageInfo.versionName);
            // Sent as text here, so 42 becomes "42", unlike the integer sent by checkVersion().
            json.put("editionMark", versionCode + "");
            json.put("countryCode", mConfig.getCountryCode());

            // 灰度更新
            UpdateStrategy strategy = mConfig.getUpdateStrategy();
            if (strategy != null) {

                for (Map.Entry entry : strategy.installGrayUpdateStrategy().getStrategy().entrySet()) {
                    if (entry.getKey() == GrayUpdateStrategy.SN.class) {
                        json.put("deviceSn", entry.getValue());
                    } else if (entry.getKey() == GrayUpdateStrategy.Site.class) {
                        json.put("siteCode", entry.getValue());
                    } else if (entry.getKey() == GrayUpdateStrategy.Province.class) {
                        json.put("provinceId", entry.getValue());
                    } else if (entry.getKey() == GrayUpdateStrategy.City.class) {
                        json.put("cityId", entry.getValue());
                    } else if (entry.getKey() == GrayUpdateStrategy.Channel.class) {
                        json.put("channelName", entry.getValue());
                    } else if (entry.getKey() == GrayUpdateStrategy.User.class) {
                        json.put("businessCode", entry.getValue());
                    } else if (entry.getKey() == GrayUpdateStrategy.TransferCenter.class) {
                        json.put("transportCenter", toInt((String) entry.getValue()));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("123", "UpdateStrategy：" + json.toString());
        checkIfNeedUploadAppInfo(json);

        String signature = Signer.sign(json.toString());
        HttpService.post(url, signature, json.toString(), new HttpService.Callback() {
            @Override
            public void onSuccess(String body) {
                Log.e("123", "结果：" + body);

                try {

                    JSONObject jsonObject = new JSONObject(body);

                    // A missing result key throws. That, or a malformed outer body, lands in the
                    // catch below, which resets the state and reports failure.
                    String result = jsonObject.getString("result");

                    if (result == null || result.isEmpty()) {
                        mState = STATE_RESET;
                        dispatchVersionUpdateFail(new Exception("解析异常，result为空"));
                        return;
                    }

                    // The inner text must itself hold status and result, since handlerBody()
                    // parses it as a full response.
                    handlerBody(result);
                } catch (Exception e) {
                    mState = STATE_RESET;
                    dispatchVersionUpdateFail(e);
                }
            }

            @Override
            public void onFail(Exception e) {
                mState = STATE_RESET;
                Log.e("123", "错误：" + e.getMessage());
                dispatchVersionUpdateFail(e);
            }
        });
    }

    protected String getBaseUrl() {
        // Dev mode always wins. Otherwise a configured URL replaces the built-in default, and an
        // empty URL counts as unset.
        return mConfig.isHasDev() ? "https://version-api-test.example" : (TextUtils.isEmpty(mConfig.getUrl()) ? "https://version-api.example" : mConfig.getUrl());
    }

    protected String getBaseUrlFromZtoScan() {
        // Same choice as getBaseUrl(), with its own pair of built-in defaults but the same
        // configured URL.
        return mConfig.isHasDev() ? "https://scan-api-test.example" : (TextUtils.isEmpty(mConfig.getUrl()) ? "https://scan-api.example" : mConfig.getUrl());
    }

    /**
     * Copies each top-level key with its value cast to String. A JSONException ends the copy and
     * returns the entries gathered so far.
     */
    public Map<String, String> getMap(JSONObject jsonObject) {
        Map<String, String> valueMap = new HashMap<>();
        try {
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            String value;
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = (String) jsonObject.get(key);
                valueMap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return valueMap;
    }

}
