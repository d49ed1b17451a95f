/*
 * Callback that receives an integer error code when an upload completes.
 */
package com.allavan.sciflycam.base.feedback.um;

public interface EosUploadListener {
    
    public void onUploadCompleted(int errorCode);
}
