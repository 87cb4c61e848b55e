/*
 * Gives callers an activity to launch that does no work; setting the result before finish makes
 * RESULT_CANCELED what the starter receives.
 */
package com.talnero.sdkshare;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Finishes immediately with a cancelled result.
 */
public class ShareStartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

}
