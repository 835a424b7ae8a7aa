/*
 * Connects Android view translation with semantics nodes. buildTranslationRequests turns the text
 * of the requested nodes into ViewTranslationRequests, and dispatchTranslationResponses feeds the
 * translated text back into nodes through their setTranslatedText action. Both look nodes up by
 * virtual id in the manager's current semantics map and skip ids that have no node, no text or no
 * action. Responses are applied on the main thread, posted to the view when they arrive on another
 * thread, and only on API 31 and above.
 */
package view.translation;

import android.os.Build;
import android.os.Looper;
import android.util.LongSparseArray;
import android.view.translation.TranslationRequestValue;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationRequest;
import android.view.translation.ViewTranslationResponse;

import app.collections.Intrinsics;

import compat.TranslationCompat;

import extensions.Extensions;

import functions.Function1;

import java.util.List;
import java.util.function.Consumer;

import platform.SemanticsNodeEntry;

import semantics.AccessibilityAction;
import semantics.SemanticsActions;
import semantics.SemanticsNode;
import semantics.SemanticsProperties;

import tasks.TaskRunnable;

import text.AnnotatedString;

public final class ViewTranslationHelper {
    public static final ViewTranslationHelper INSTANCE = new ViewTranslationHelper();

    public static void applyTranslationResponses(ContentCaptureManager manager, LongSparseArray responses) {
        ViewTranslationResponse viewTranslationResponse;
        SemanticsNodeEntry nodeEntry;
        // Iterates by index because LongSparseArray keys are sparse; keyAt gives the node's
        // virtual id.
        for (int index = 0; index < responses.size(); index++) {
            long keyAt = responses.keyAt(index);
            viewTranslationResponse = (ViewTranslationResponse) responses.get(keyAt);
            if (viewTranslationResponse != null) {
                TranslationResponseValue responseValue = TranslationCompat.getTextValue(viewTranslationResponse);
                CharSequence text;
                // A response with no text value, or with null text, is ignored.
                if (!(responseValue == null || (text = responseValue.getText()) == null)) {
                    // The long virtual id is cast to int for the semantics node lookup.
                    nodeEntry = (SemanticsNodeEntry) manager.getCurrentSemanticsNodes().get((int) keyAt);
                    if (nodeEntry != null) {
                        SemanticsNode semanticsNode = nodeEntry.semanticsNode;
                        if (semanticsNode != null) {
                            AccessibilityAction textAction = (AccessibilityAction) Extensions.getOrNull(semanticsNode.config, SemanticsActions.setTranslatedText);
                            if (textAction != null) {
                                Function1 action = (Function1) textAction.action;
                                if (action != null) {
                                    // The translated text is wrapped in an AnnotatedString with no
                                    // styles before the node's action receives it.
                                    Boolean bool = (Boolean) action.invoke(new AnnotatedString(text.toString(), null, null, null));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public final void buildTranslationRequests(ContentCaptureManager manager, long[] virtualIds, int[] supportedFormats, Consumer<ViewTranslationRequest> consumer) {
        // Each requested id produces at most one request; ids with no node or no text produce
        // nothing, so the consumer may receive fewer requests than there are ids.
        for (long virtualId : virtualIds) {
            SemanticsNodeEntry nodeEntry = (SemanticsNodeEntry) manager.getCurrentSemanticsNodes().get((int) virtualId);
            if (nodeEntry != null) {
                SemanticsNode semanticsNode = nodeEntry.semanticsNode;
                if (semanticsNode != null) {
                    TranslationCompat.verifyApi();
                    // The request is keyed by the host view's autofill id together with the node's
                    // id.
                    ViewTranslationRequest.Builder requestBuilder = TranslationCompat.newRequestBuilder(manager.view.getAutofillId(), semanticsNode.id);
                    List list = (List) Extensions.getOrNull(semanticsNode.config, SemanticsProperties.text);
                    if (list != null) {
                        // Multiple text entries are joined with newlines, e.g. ["Hello", "World"]
                        // becomes "Hello\nWorld".
                        String joinedText = Extensions.joinToString(list, "\n", null, 62);
                        if (joinedText != null) {
                            TranslationCompat.setTextValue(requestBuilder, TranslationRequestValue.forText(new AnnotatedString(joinedText, null, null, null)));
                            consumer.accept(requestBuilder.build());
                        }
                    }
                }
            }
        }
    }

    public final void dispatchTranslationResponses(ContentCaptureManager manager, LongSparseArray<ViewTranslationResponse> responses) {
        // Below API 31 the responses are dropped without being applied.
        if (Build.VERSION.SDK_INT >= 31) {
            // On the main thread the responses are applied directly; otherwise a TaskRunnable
            // carrying the manager and the responses is posted to the view, which runs it on its
            // UI thread.
            if (Intrinsics.areEqual(Looper.getMainLooper().getThread(), Thread.currentThread())) {
                applyTranslationResponses(manager, responses);
            } else {
                manager.view.post(new TaskRunnable(manager, 5, responses));
            }
        }
    }
}
