/*
 * Holds the settings for one upload: an integer method, a local path, a target URL, a parameter
 * map and an optional completion listener. The constructors chain, each adding fields to the one
 * before. The setters change fields in place. The getters return the stored references.
 */
package com.allavan.sciflycam.base.feedback.um;

import java.util.HashMap;

public class EosUploadTask {

    /**
     * Not interpreted here; it stays 0 when the two-argument constructor is used.
     */
    private int mMethod;
    private String mPath;
    private String mUrl; // http url
    /**
     * Null unless given to a constructor or to setParam.
     */
    private HashMap<String, String> mParam; // parameters used to be submited
                                            // to http server
    private EosUploadListener mListener;

    public EosUploadTask(String path, String url) {
        this.mPath = path;
        this.mUrl = url;
    }

    public EosUploadTask(int method, String path, String url,
            HashMap<String, String> parms) {
        this(path, url);
        this.mMethod = method;
        this.mParam = parms;
    }

    public EosUploadTask(int method, String path, String url,
            HashMap<String, String> parms, EosUploadListener listener) {
        this(method, path, url, parms);
        this.mListener = listener;
    }

    public final void setMethod(int method) {
        mMethod = method;
    }

    public final void setPath(String path) {
        mPath = path;
    }

    public final void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show through getParam.
     */
    public final void setParam(HashMap<String, String> param) {
        mParam = param;
    }

    public final void setListener(EosUploadListener listener) {
        mListener = listener;
    }

    public final int getMethod() {
        return mMethod;
    }

    public final String getPath() {
        return mPath;
    }

    public final String getUrl() {
        return mUrl;
    }

    public final HashMap<String, String> getParam() {
        return mParam;
    }

    public final EosUploadListener getListener() {
        return mListener;
    }
}
