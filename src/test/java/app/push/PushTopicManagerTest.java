/*
 * Robolectric test of PushTopicManager's topic update against the process's FirebaseMessaging
 * instance. The device starts subscribed to all_id, and the manager is asked to keep all_en after
 * leaving every topic in the second list. Both callbacks write into one AtomicReference. An error
 * therefore also ends the wait below and then fails the first assertEquals, which compares the
 * token with an AssertionError.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class PushTopicManagerTest {

    @Test
    public void subscribesTheLanguageTopicAndUnsubscribesThePreviousOne() throws Exception {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.subscribeToTopic("all_id"); // the device's language was Indonesian, now it is English
        AtomicReference<Object> outcome = new AtomicReference<>();

        // as the main screen asks: its language's topic, and every language topic to leave first
        PushTopicManager.INSTANCE.updateTopicSubscriptions(Arrays.asList("all_en"), Arrays.asList("all_en", "all_id", "all_zh"),
                token -> { outcome.set(token); return Unit.INSTANCE; },
                error -> { outcome.set(new AssertionError(error)); return Unit.INSTANCE; });
        // Up to 500 rounds of 10 ms, about 5 seconds, idling the main looper so Firebase's queued
        // callbacks can run.
        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        String token = messaging.getToken().getResult();
        assertEquals(token, outcome.get());
        assertEquals(token, PushTopicManager.INSTANCE.getToken());
        // all_id has been left and all_en joined, so all_en is the only topic left.
        assertEquals(Set.of("all_en"), messaging.getSubscribedTopics());
    }
}
