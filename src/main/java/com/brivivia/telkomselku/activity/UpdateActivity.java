/*
 * Update prompt whose update and later buttons both route clicks through onClick to UpdateHandler
 * by view id; the isOptional extra decides whether the later choice is offered.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.feature.main.helper.update.UpdateHandler;

import com.brivivia.telkomselku.R;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {

    public RelativeLayout updateLayout, laterLayout;
    public UpdateHandler updateHandler;
    public Boolean optionalUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        updateLayout = findViewById(R.id.update_layout);
        laterLayout = findViewById(R.id.later_layout);

        TextView txtview = findViewById(R.id.appname);

        txtview.setText(Html.fromHtml("Demo<b>Cell</b><sup>Lite</sup>"));

        updateHandler = new UpdateHandler(this);
        // A missing extra counts as false, so the update is treated as mandatory.
        optionalUpdate = getIntent().getBooleanExtra("isOptional", false);

        if (!optionalUpdate) {
            // INVISIBLE hides the later button but keeps its space in the layout, and it gets no
            // click listener, so only the update button responds.
            laterLayout.setVisibility(View.INVISIBLE);
        } else {
            laterLayout.setOnClickListener(UpdateActivity.this);
        }

        updateLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Passes only the clicked view's id, so UpdateHandler tells the update and later buttons
        // apart by id alone.
        if (updateHandler != null)
            updateHandler.handleClick(v.getId());
    }
}
