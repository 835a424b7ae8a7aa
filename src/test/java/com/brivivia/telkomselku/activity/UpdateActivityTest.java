/*
 * Checks UpdateActivity's two modes, chosen by the isOptional extra. start leaves the extra out
 * when given null, and the first test treats that as a mandatory update. In the mandatory case,
 * later is hidden and update opens the app's store page through ACTION_VIEW. In the optional case,
 * later is visible and finishes the screen.
 */
package com.brivivia.telkomselku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.brivivia.telkomselku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    private UpdateActivity start(Boolean optional) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class);
        if (optional != null) intent.putExtra("isOptional", optional);
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }

    @Test
    public void mandatoryUpdateHidesLaterAndUpdateOpensTheStorePage() {
        // Leaving the extra out entirely must behave as a mandatory update.
        UpdateActivity activity = start(null);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.later_layout).getVisibility());

        activity.findViewById(R.id.update_layout).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the app's own package id.
        assertEquals("market://details?id=com.brivivia.telkomselku", store.getDataString());
    }

    @Test
    public void optionalUpdateCanBeSkippedWithLater() {
        UpdateActivity activity = start(true);
        View later = activity.findViewById(R.id.later_layout);
        assertEquals(View.VISIBLE, later.getVisibility());

        later.performClick();
        assertTrue(activity.isFinishing());
    }
}
