/*
 * Checks a remote upgrade server for a newer build of an app and starts a background download of
 * it. checkVersion or getInfo store the server's JSON reply from UpgradeServerManager.getInfor in
 * mVersionString. getVersionFormRemote parses that reply, caches the first entry of bd.apkList in
 * requestJson and copies its url into mUpgradeURL. update passes that URL, the local path and
 * apkName to an UpgradeTask on a new thread, guarded by the static UpgradeTask.mIsDownloading
 * flag. A successful parse must come before update, and the size, log and version getters read the
 * cached entry or reparse mVersionString.
 */
package com.valdafen.utils.upgrade.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valdafen.utils.upgrade.IApkUpgrade;
import com.valdafen.utils.upgrade.IDownloadListener;
import com.valdafen.utils.upgrade.UpgradeServerConstants;
import com.valdafen.utils.upgrade.manager.UpgradeServerManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询服务器上的最新版本信息，并在有新版本时下载升级包
 */
public class ApkUpgradeImpl implements IApkUpgrade{

    private Context mContext;
    /**
     * Task started by the latest effective update call; stopDownload signals it.
     */
    private UpgradeTask mUpgradeTask;

    /**
     * Copied into each new UpgradeTask when update starts it.
     */
    private boolean isDebug = false;
    //服务器返回的apkList中第一个apk的信息
    private JSONObject requestJson = null;


    /**
     * Leaves apkVercode null, which suits checkVersion: it queries by the context's package name
     * and bbNmuber, not by apkName and apkVercode.
     */
    public ApkUpgradeImpl(Context context,String localPath,String apkname,String number){
        mContext=context;
        mLocalPath=localPath;
        apkName=apkname;
        bbNmuber=number;
    }

    /**
     * Also stores the version code that getInfo sends with pkname when it queries the server.
     */
    public ApkUpgradeImpl(Context context,String localPath,String pkname,String vercode,String number){
        mContext=context;
        mLocalPath=localPath;
        apkName=pkname;
        apkVercode=vercode;
        bbNmuber=number;
    }

    /**
     * 设置升级服务器的URL前缀，为null时不做修改
     * @param serverUrl
     */
    public void  setServerUrl(String serverUrl){
        if(serverUrl!=null){
            UpgradeServerConstants.setSERVER_URL(serverUrl);
        }
    }

    /**
     * 设置软件是否处于debug状态，该方法决定升级系统是否在console输出调试信息
     * @param isDebug
     */
    public void setDebug(boolean isDebug){
        this.isDebug=isDebug;
    }

    private String apkName, apkVercode;

    /**
     * mVersionString holds the raw server reply; mUpgradeURL is set only inside
     * getVersionFormRemote.
     */
    private String bbNmuber, mUpgradeURL, mLocalPath, mVersionString;

    /**
     * Returns true only when the server's ver parses to an integer above the installed
     * versionCode. For example, installed 12 and ver "13" gives true; ver "12" logs both numbers
     * and gives false. An empty reply or a failed parse leaves publisherVersion at -1, and a
     * non-numeric ver throws NumberFormatException out of this method.
     */
    @Override
    public boolean checkVersion() {
        int currentVersion = getCurrentVersion();
        int publisherVersion = -1;
        mVersionString = UpgradeServerManager.getInfor(mContext.getPackageName(), bbNmuber);
        if (!mVersionString.equals("")) {
            final String vs = getVersionFormRemote();
            if (vs != null && !vs.equals("")) {
                publisherVersion = Integer.parseInt(vs);
                if (currentVersion < publisherVersion) {
                     return true;
                }
            }
        }
        // Reached only on the false path; the true path returns before logging.
        System.out.println("packageName="+mContext.getPackageName()+"/bbNumber="+bbNmuber+"/currentVersion="+currentVersion
                +"/publisherVersion="+publisherVersion);
        return false;
    }
    /**
     * Queries by apkName and apkVercode instead of the package name and discards the parsed
     * version. Its effect is to fill mUpgradeURL and requestJson for update and the getters.
     */
    public  void getInfo(){
        mVersionString = UpgradeServerManager.getInfor(apkName, apkVercode);
        if (!mVersionString.equals("")) {
            getVersionFormRemote();
        }
    }

    /**
     * The check and set of the static flag happen under this object's lock. While mIsDownloading
     * is true the call does nothing, so the listener passed in receives no callbacks.
     */
    @Override
    public synchronized void update(IDownloadListener downloadListener) {
        if (!UpgradeTask.mIsDownloading) {
            UpgradeTask.mIsDownloading = true;
            mUpgradeTask = new UpgradeTask(mContext, mUpgradeURL, mLocalPath, downloadListener,apkName);
            mUpgradeTask.setDebug(isDebug);
            new Thread(mUpgradeTask).start();
        }
    }

    /**
     * Asks the running task to stop before its next read; before any update call it does nothing.
     */
    @Override
    public void stopDownload(){
        if (mUpgradeTask != null) {
            mUpgradeTask.setIsStop(true);
        }
    }


    /**
     * Returns the host package's installed versionCode, or -1 if the package manager cannot find
     * it.
     */
    private int getCurrentVersion() {
        int vercode=-1;
        try {
            PackageInfo infor = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            vercode = infor.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            //not found pv name
            e.printStackTrace();
        }
        return vercode;
    }
    /**
     * Expects a reply shaped like {"err":0,"bd":{"apkList":[{...}]}} and keeps only the first list
     * entry. Returns null on non-zero err, an empty list or a missing field. If ver is missing
     * after url has been read, requestJson and mUpgradeURL are already updated even though null
     * comes back.
     */
    public String getVersionFormRemote(){
        try {
            JSONObject jsonAllObject = new JSONObject(mVersionString);
            final int err = jsonAllObject.getInt("err");
            if(err==0){
                JSONObject requestJson_tmp = jsonAllObject.getJSONObject("bd");
                JSONArray jArray=requestJson_tmp.getJSONArray("apkList");
                if(jArray.length()>0){

                    // Cached so the getters below can skip reparsing the whole reply.
                    requestJson = new JSONObject(jArray.get(0).toString());// only apk
                    mUpgradeURL=requestJson.getString("url");
                    return  requestJson.getString("ver");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Prefers the cached entry and reparses mVersionString only when no parse has succeeded yet.
     * Returns null on non-zero err, an empty list or a missing size field.
     */
    public String getAPKsize(){
        String size=null;
        try {
            if(requestJson !=null) {
                size=requestJson.getString("size");
                return size;
            }
            JSONObject jsonAllObject = new JSONObject(mVersionString);
            final int err = jsonAllObject.getInt("err");
            if(err==0){
                JSONObject requestJson_tmp = jsonAllObject.getJSONObject("bd");
                JSONArray jArray=requestJson_tmp.getJSONArray("apkList");
                if(jArray.length()>0){
                    size = new JSONObject(jArray.get(0).toString()).getString("size");// only apk
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Same lookup as getAPKsize, but for the verdes field.
     */
    public String getUpdateLog(){
        String updatelog=null;
        try {
            if(requestJson !=null) {
                updatelog = requestJson.getString("verdes");
                return updatelog;
            }
            JSONObject jsonAllObject = new JSONObject(mVersionString);
            final int err = jsonAllObject.getInt("err");
            if(err==0){
                JSONObject requestJson_tmp = jsonAllObject.getJSONObject("bd");
                JSONArray jArray=requestJson_tmp.getJSONArray("apkList");
                if(jArray.length()>0){
                    updatelog = new JSONObject(jArray.get(0).toString()).getString("verdes");// only apk
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updatelog;
    }

    /**
     * Same lookup for vershow, which is returned as a string, unlike ver, which checkVersion
     * parses as an integer.
     */
    public String getAPKVersion(){
        String versionShort=null;
        try {
            if(requestJson !=null) {
                versionShort = requestJson.getString("vershow");
                return versionShort;
            }
            JSONObject jsonAllObject = new JSONObject(mVersionString);
            final int err = jsonAllObject.getInt("err");
            if(err==0){
                JSONObject requestJson_tmp = jsonAllObject.getJSONObject("bd");
                JSONArray jArray=requestJson_tmp.getJSONArray("apkList");
                if(jArray.length()>0){

                    versionShort = new JSONObject(jArray.get(0).toString()).getString("vershow");// only apk
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return versionShort;
    }

}
