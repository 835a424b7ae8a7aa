package common.core.base.listener;

import android.view.View;

import com.brivivia.telkomselku.activity.PoinPreferenceActivity;

/** The preference screen's back icon: leaves as the back key does. */
public class PreferenceBackClickListener implements View.OnClickListener {
    private final PoinPreferenceActivity activity;

    public PreferenceBackClickListener(PoinPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
