/*
 * Styles the status bar and sets the app name text, then forwards to EvroLorActivity. When a
 * deeplink extra is present, it is passed along as the next intent's data URI.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity;
import android.net.Uri;

/**
 * Entry screen that always ends by opening EvroLorActivity and finishing itself, so back does not
 * return here.
 */
public class Splash_Activity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.splashBackground, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.splashBackground));
        }
        TextView txtview = findViewById(R.id.appname);
        txtview.setText(Html.fromHtml("Demo<b>Cell</b>"));

        // A deeplink skips the delay: its string is parsed into a Uri and set as the next
        // activity's data, so the link target is handled there at once.
        if(getIntent().hasExtra("deeplink")){
            Intent intent = new Intent(Splash_Activity.this, EvroLorActivity.class);
            intent.setData(Uri.parse(getIntent().getStringExtra("deeplink")));
            startActivity(intent);
            Splash_Activity.this.finish();
        } else {
            // Without a deeplink, the switch happens after 1000 ms, posted through a Handler bound
            // to the thread running onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Splash_Activity.this, EvroLorActivity.class);
                    startActivity(intent);
                    Splash_Activity.this.finish();
                }
            }, 1000);
        }

    }
}
