package com.app.core.controller;

import android.content.Intent;
import android.view.View;

import com.brivivia.telkomselku.activity.PackageDetailsActivity;

/**
 * The buy button of package details: the payment screen for the shown package ("data", key
 * "paket"), with the list and position it was picked from, the number it is bought for
 * ("bMsisdn", none for the own number) and, after a deep link, that link.
 */
public class BuyButtonListener implements View.OnClickListener {

    private final PackageDetailsActivity activity;

    public BuyButtonListener(PackageDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.packageJson == null) return;
        Intent from = activity.getIntent();
        Intent payment = new Intent().setClassName(activity, "com.brivivia.telkomselku.activity.PaymentActivity")
                .putExtra("data", activity.packageJson.toString())
                .putExtra("key", "paket")
                .putExtra("itemList", from.getStringExtra("itemList"))
                .putExtra("position", from.getStringExtra("position"))
                .putExtra("bMsisdn", from.getStringExtra("bMsisdn"));
        if (activity.isDeepLink) payment.putExtra("deeplink", from.getStringExtra("deeplink"));
        activity.startActivity(payment);
    }
}
