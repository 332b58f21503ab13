/*
 * Shows a landscape about screen with the app version and a clickable link built from the service
 * URL. The back key returns to the home activity instead of simply closing this screen.
 */
package com.fenrotix.assettracker;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fenrotix.assettracker.util.Constants;
import com.fenrotix.assettracker.util.Utils;

public class AppAboutActivity extends Activity {

    private TextView txtVname;
    private TextView txtUrl;
    private TextView _txtLinkedUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView. Requesting it after the
        // content is set makes the framework throw.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setTitle("About MICA Asset");
        txtVname = (TextView) findViewById(R.id.TxtVersion);
        txtVname.setText(Constants.APP_VERSION);
        String fullUrl = Constants.SERIVCE_URL.substring(0, Constants.SERIVCE_URL.lastIndexOf("/"));
        txtUrl = (TextView) findViewById(R.id.TxtServiceUrl);
        _txtLinkedUrl = (TextView) findViewById(R.id.TextView11);
        txtUrl.setVisibility(View.GONE);
        String serviceUrl="";
        serviceUrl=fullUrl.substring(0,fullUrl.lastIndexOf("/"));
        txtUrl.setText(fullUrl);
        _txtLinkedUrl.setText(serviceUrl);
        _txtLinkedUrl.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the back key is consumed. Every other key reports unhandled.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Utils.changeActivity(this, AssetTrackerHomeActivity.class);
            handled = true;
        }
        return handled;
    }
}
