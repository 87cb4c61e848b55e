// Stand-in for the app store's and wallet's purchase screen (a billing service in other apps,
// which no registry serves). It is a plain screen that answers every purchase as not paid
// (RESULT_CANCELED) and closes: nothing is ever bought through it.
package com.appcoins.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PurchaseActivity", "purchase " + getIntent().getData() + ": not paid");
        setResult(RESULT_CANCELED);
        finish();
    }
}
