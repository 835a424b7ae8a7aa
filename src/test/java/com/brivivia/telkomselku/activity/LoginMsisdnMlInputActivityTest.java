/*
 * Checks the number entry screen against the local server. enter() types a number and presses
 * continue. A valid number should get a login link recorded in the server's sms map and start the
 * redirect screen; an invalid one should get neither. The last test checks that back closes the
 * terms sheet without finishing the screen.
 */
package com.brivivia.telkomselku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.brivivia.telkomselku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginMsisdnMlInputActivityTest extends WithStandInServer {

    private LoginMsisdnMlInputActivity enter(String number) {
        LoginMsisdnMlInputActivity activity = Robolectric.setupActivity(LoginMsisdnMlInputActivity.class);
        activity.getPhoneInput().setText(number);
        activity.findViewById(R.id.lanjut_layout).performClick();
        return activity;
    }

    @Test
    public void validNumberGetsALoginLinkAndTheScreenWaitingForIt() throws Exception {
        // The dashes and leading 0 are expected to be normalised to 6281234567890, the key under
        // which the sms map records exactly one link.
        LoginMsisdnMlInputActivity activity = enter("0812-3456-7890");
        // The next screen starts only after the server answers, so the test waits for the started
        // intent before taking it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginMsisdnMlRedirectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, legacyApi.sms.get("6281234567890").size());
        assertEquals(View.GONE, activity.getInvalidInputText().getVisibility());
    }

    @Test
    public void invalidNumberShowsTheInvalidInputText() {
        // Five digits are expected to fail validation before any request, so the sms map stays
        // empty.
        LoginMsisdnMlInputActivity activity = enter("12345");
        assertEquals(View.VISIBLE, activity.getInvalidInputText().getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(legacyApi.sms.isEmpty());
    }

    @Test
    public void termsSheetOpensFromItsLinkAndBackClosesIt() {
        LoginMsisdnMlInputActivity activity = Robolectric.setupActivity(LoginMsisdnMlInputActivity.class);
        activity.findViewById(R.id.snk2).performClick();
        assertEquals(View.VISIBLE, activity.getBottomSheetContainer().getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.getBottomSheetContainer().getVisibility());
        assertFalse(activity.isFinishing());
    }
}
