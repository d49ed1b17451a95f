/*
 * Handles image-capture intents by passing their extras to CameraActivity under its own action.
 * The latest intent is kept in a static field, so getExtras can read it from anywhere. The
 * activity finishes with a result once the static result code is changed from 1.
 */
package com.zalverex.asuszenflash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

public class TakePhotoActivity extends Activity {
    private static final String TAG = "TakePhotoActivity";

    /**
     * Static, so setResultCode can change it from outside this instance; 1 means no result yet.
     */
    private static int mResultCode = 1;
    private static Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIntent = getIntent();
        Log.i(TAG, "onCreate : " + mIntent);
        startCamera();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent : " + intent);
        mIntent = intent;
        super.onNewIntent(intent);
        startCamera();
    }

    private void startCamera() {
        if (mIntent != null) {
            // Each new intent resets the code to 1, so onResume does not finish the activity with
            // an earlier result.
            setResultCode(1);
            String action = mIntent.getAction();
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
                Bundle extras = mIntent.getExtras();
                Intent intents = new Intent(this, CameraActivity.class);
                if (extras != null) {
                    intents.putExtras(extras);
                }
                intents.setAction("take_photo_from_third_app");
                startActivity(intents);
            }
        }
    }

    public static void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // Ends the whole process, not just this activity, after destruction.
        System.exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume : " + mResultCode);
        // Any value other than 1, set through setResultCode, is returned as the result and the
        // activity finishes.
        if (mResultCode != 1) {
            setResult(mResultCode);
            finish();
        }
    }

    public static Bundle getExtras() {
        return (mIntent != null) ? mIntent.getExtras() : null;
    }

}
