/*
 * Activity that logs its creation and finishes immediately in onCreate, so it shows no content of
 * its own.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class TransActivity extends Activity 
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Log.d("ResPreDownloadService", "activity onCreate");
        finish();
    }
}
