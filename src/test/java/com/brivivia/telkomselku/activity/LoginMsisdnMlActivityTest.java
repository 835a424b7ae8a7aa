/*
 * Checks the login intro screen. It covers the pager and its page dots, the login button that
 * leads to number entry, the keeping of an incoming package link, and the modal shown for an
 * expired session. Each test builds the activity from its own Intent through start().
 */
package com.brivivia.telkomselku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginMsisdnMlActivityTest {

    private LoginMsisdnMlActivity start(Intent intent) {
        // setClass only fills in the component, so any ACTION_VIEW action and data URI already on
        // the intent stay as given.
        intent.setClass(RuntimeEnvironment.getApplication(), LoginMsisdnMlActivity.class);
        return Robolectric.buildActivity(LoginMsisdnMlActivity.class, intent).setup().get();
    }

    @Test
    public void pagesTurnAndLoginLeadsToNumberEntry() {
        LoginMsisdnMlActivity activity = start(new Intent());
        assertEquals(View.GONE, activity.getModalLayout().getVisibility());
        // The first dot marks page 0 on opening. Moving the pager to page 2 must move the mark to
        // the third dot and clear the first.
        assertTrue(activity.getEllipse1().isSelected());

        activity.getViewPager().setCurrentItem(2);
        assertTrue(activity.getEllipse3().isSelected());
        assertFalse(activity.getEllipse1().isSelected());

        activity.findViewById(R.id.masuk_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginMsisdnMlInputActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void packageDetailsLinkIsKeptForAfterTheLogin() {
        String link = "https://lite.api.example/package-details/123";
        LoginMsisdnMlActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // A link arriving as intent data is expected to be saved in app storage at start. It is
        // also expected to be forwarded as the "deeplink" extra of the number entry screen.
        assertEquals(link, app.getDeeplink(activity));
        activity.findViewById(R.id.masuk_layout).performClick();
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getStringExtra("deeplink"));
    }

    @Test
    public void expiredSessionShowsTheExpiredModal() {
        // The isExpired boolean extra alone is expected to show the modal with the expired texts.
        // Its button then hides the modal.
        LoginMsisdnMlActivity activity = start(new Intent().putExtra("isExpired", true));
        assertEquals(View.VISIBLE, activity.getModalLayout().getVisibility());
        assertEquals(activity.getString(R.string.expired_title), activity.getModalTitle().getText().toString());
        assertEquals(activity.getString(R.string.expired_button_label),
                ((TextView) activity.findViewById(R.id.button_text_modal)).getText().toString());

        activity.findViewById(R.id.button_modal_layout).performClick();
        assertEquals(View.GONE, activity.getModalLayout().getVisibility());
    }
}
