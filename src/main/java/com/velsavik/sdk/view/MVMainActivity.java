package com.velsavik.sdk.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Full-screen host of the SDK's fragment pages. The page is chosen by the intent extra "winType":
 * "Web" shows {@link MVWebFragment} with the extra "URL".
 */
public class MVMainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other or missing winType closes the activity at once, showing nothing.
        if (!"Web".equals(getIntent().getStringExtra("winType"))) {
            finish();
            return;
        }
        // After a restart the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            // Replacing android.R.id.content needs no layout of the activity's own.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MVWebFragment())
                    .commit();
        }
    }
}
