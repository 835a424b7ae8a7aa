package app.tasks;

import checks.Preconditions;

import collections.Lists;

import viewsupport.ViewHelper;

import latch.LatchListener;

import config.LiteConfig;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.brivivia.telkomselku.data.model.LiteConfigResponse;

import executor.TaskExecutor;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.SneakyThrows;

import ranges.IntRange;

import keyevents.KeyDispatchHelper;
import keyevents.KeyEventComponent;
import keyevents.PendingKeyEvents;

import text.StringUtils;

import runnables.CallableRunnable;

import async.Listener;
import async.CountDownListener;
import async.ListenerCall;
import async.Task;
import async.TaskExecutors;
import async.TaskImpl;

public abstract class TaskUtils {

    /**
     * Reflection results are cached across all calls. The paired flags record that a lookup was
     * tried, even when it found nothing.
     */
    public static Field onKeyListenerField;
    public static boolean onKeyListenerLookupDone;

    public static Method onMenuKeyEventMethod;
    public static boolean menuKeyLookupDone;

    // Executa no executor e retorna a Task
    public static TaskImpl callOnExecutor(Executor executor, Callable callable) {
        Preconditions.checkNotNull(executor, "Executor must not be null");
        TaskImpl task = new TaskImpl();
        executor.execute(new CallableRunnable(10, task, callable, false));
        return task;
    }

    /**
     * Lets the checked exceptions from getResult and from the latch wait propagate without being
     * declared.
     */
    @SneakyThrows
    public static Object await(Task task) {
        // This blocks the calling thread until the task finishes, so it is refused on the main
        // thread.
        Preconditions.checkNotMainThread("Must not be called on the main application thread");
        Preconditions.checkCallingThread();
        Preconditions.checkNotNull(task, "Task must not be null");
        // An already finished task is answered directly, without attaching any listener.
        if (task.isComplete()) {
            return TaskUtils.getResult(task);
        }

        LatchListener latchListener = new LatchListener();
        TaskExecutor taskExecutor = TaskExecutors.DIRECT;

        task.addSuccessListener(taskExecutor, latchListener);
        task.addFailureListener(taskExecutor, latchListener);
        // Only TaskImpl is supported. Any other Task implementation fails here with
        // ClassCastException after the two listeners are already attached.
        TaskImpl taskImpl = (TaskImpl) task;

        // The latch is released only through these listeners. A task that never completes leaves
        // await() below blocked for good, since it has no timeout; use awaitWithTimeout where a
        // bound is needed.
        ListenerCall listenerCall = new ListenerCall(taskExecutor, (Listener) latchListener);
        taskImpl.listenerQueue.add(listenerCall);
        taskImpl.flushListeners();
        CountDownLatch countDownLatch = latchListener.latch;
        countDownLatch.await();

        return TaskUtils.getResult(task);
    }

    // Task completa ou falha com a lista
    public static TaskImpl whenAll(List tasks) {
        // A null or empty list yields an already finished task with a null result.
        if (tasks != null && !tasks.isEmpty()) {
            // Null elements are rejected before any listener is attached, so a bad list leaves no
            // task half-wired.
            Iterator iterator = tasks.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == null) {
                    throw new NullPointerException("null tasks are not accepted");
                }
            }
            TaskImpl taskImpl = new TaskImpl();
            // The counter is sized to the list length, including duplicates, so each entry must
            // report exactly once for the combined task to finish.
            CountDownListener countDownLatch = new CountDownListener(tasks.size(), taskImpl);
            for (Task next : (List<Task>) tasks) {
                TaskExecutor taskExecutor = TaskExecutors.DIRECT;
                next.addSuccessListener(taskExecutor, countDownLatch);
                next.addFailureListener(taskExecutor, countDownLatch);
                // Each element must be a TaskImpl. A different type throws partway through the
                // loop, after earlier tasks already carry the listener.
                TaskImpl taskImpl2 = (TaskImpl) next;

                ListenerCall listenerCall = new ListenerCall(taskExecutor, (Listener) countDownLatch);
                taskImpl2.listenerQueue.add(listenerCall);
                taskImpl2.flushListeners();
            }
            return taskImpl;
        }
        return forResult(null);
    }

    // Await com timeout
    public static Object awaitWithTimeout(TaskImpl task, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        Preconditions.checkNotMainThread("Must not be called on the main application thread");
        Preconditions.checkCallingThread();
        Preconditions.checkNotNull(task, "Task must not be null");
        Preconditions.checkNotNull(unit, "TimeUnit must not be null");
        if (task.isComplete()) {
            return TaskUtils.getResult(task);
        }
        LatchListener latchListener = new LatchListener();
        TaskExecutor taskExecutor = TaskExecutors.DIRECT;
        task.addSuccessListener(taskExecutor, latchListener);
        task.addFailureListener(taskExecutor, latchListener);
        TaskImpl taskImpl = task;

        ListenerCall listenerCall = new ListenerCall(taskExecutor, (Listener) latchListener);
        taskImpl.listenerQueue.add(listenerCall);
        taskImpl.flushListeners();
        // On timeout the listeners stay attached to the task; only the wait ends.
        if (latchListener.latch.await(timeout, unit)) {
            return TaskUtils.getResult(task);
        }
        throw new TimeoutException("Timed out waiting for Task");
    }

    public static TaskImpl forResult(Object result) {
        TaskImpl taskImpl = new TaskImpl();
        taskImpl.setResult(result);
        return taskImpl;
    }

    public static TaskImpl forException(Exception exception) {
        TaskImpl taskImpl = new TaskImpl();
        taskImpl.setException(exception);
        return taskImpl;
    }

    /**
     * Call only on a finished task. Success is checked first and cancellation second, so a
     * canceled task surfaces as CancellationException rather than an ExecutionException wrapping
     * its exception.
     */
    public static Object getResult(Task task) throws ExecutionException {
        if (task.isSuccessful()) {
            return task.getResult();
        }
        if (((TaskImpl) task).canceled) {
            throw new CancellationException("Task is already canceled");
        }
        throw new ExecutionException(task.getException());
    }

    /**
     * True for Java whitespace or any Unicode space separator.
     */
    public static boolean isBlankChar(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    // API 28+: the component dispatches directly
    // below API 28: activity/dialog dispatch with reflective lookups
    public static boolean dispatchKeyEventFallback(KeyEventComponent dispatcher, View rootView, Window.Callback callback, KeyEvent event) {
        if (dispatcher == null) return false;
        if (Build.VERSION.SDK_INT >= 28) return dispatcher.superDispatchKeyEvent(event);

        // --- API < 28 fallback ---
        if (callback instanceof Activity) {
            Activity activity = (Activity) callback;
            // User interaction is reported before any handler can consume the event.
            activity.onUserInteraction();
            Window win = activity.getWindow();
            if (win.hasFeature(8)) {
                ActionBar actionBar = activity.getActionBar();
                if (event.getKeyCode() == 82 && actionBar != null) {
                    // The flag is set even when the lookup fails, so a missing method is searched
                    // for once per process rather than once per key event.
                    if (!menuKeyLookupDone) {
                        try {
                            onMenuKeyEventMethod = actionBar.getClass().getMethod("onMenuKeyEvent", KeyEvent.class);
                        } catch (NoSuchMethodException ignored) {
                        }
                        menuKeyLookupDone = true;
                    }
                    if (onMenuKeyEventMethod != null) {
                        try {
                            Object handled = onMenuKeyEventMethod.invoke(actionBar, event);
                            // invoke returns a boxed result that may be null. Only an explicit
                            // true stops dispatch.
                            if (handled != null && (Boolean) handled) return true;
                        } catch (IllegalAccessException | InvocationTargetException ignored) {
                        }
                    }
                }
            }
            // Order matters: window, then unhandled-key helper, then the activity as
            // KeyEvent.Callback. The first handler that returns true ends the chain.
            if (win.superDispatchKeyEvent(event)) return true;
            View decor = win.getDecorView();
            if (KeyDispatchHelper.dispatchUnhandledKeyEvent(decor, event)) return true;
            return event.dispatch(activity, decor != null ? decor.getKeyDispatcherState() : null, activity);

        } else if (callback instanceof Dialog) {
            // Reflete em Dialog.mOnKeyListener
            Dialog dialog = (Dialog) callback;
            // The field lookup is done once and cached in the same way as the menu method,
            // including a failed lookup.
            if (!onKeyListenerLookupDone) {
                try {
                    onKeyListenerField = Dialog.class.getDeclaredField("mOnKeyListener");
                    onKeyListenerField.setAccessible(true);
                } catch (NoSuchFieldException ignored) {
                }
                onKeyListenerLookupDone = true;
            }
            DialogInterface.OnKeyListener cb = null;
            if (onKeyListenerField != null) {
                try {
                    cb = (DialogInterface.OnKeyListener) onKeyListenerField.get(dialog);
                } catch (IllegalAccessException ignored) {
                }
            }
            // The dialog's own key listener gets the event before its window does.
            if (cb != null && cb.onKey(dialog, event.getKeyCode(), event)) return true;

            Window win = dialog.getWindow();
            if (win.superDispatchKeyEvent(event)) return true;
            View decor = win.getDecorView();
            if (KeyDispatchHelper.dispatchUnhandledKeyEvent(decor, event)) return true;
            return event.dispatch(dialog, decor != null ? decor.getKeyDispatcherState() : null, dialog);
        }

        // fallback genérico
        if (rootView != null && KeyDispatchHelper.dispatchUnhandledKeyEvent(rootView, event)) return true;
        return dispatcher.superDispatchKeyEvent(event);
    }

    public static boolean handleUnhandledKeyEvent(View v, KeyEvent event) {
        // Static reads kept so the helper classes are initialized
        WeakHashMap viewMap = KeyDispatchHelper.viewMap;
        int sdkInt = Build.VERSION.SDK_INT;
        boolean handled = false;
        if (sdkInt < 28) {
            ArrayList trackedViews = PendingKeyEvents.trackedViews;
            // Per-view dispatch state is created lazily and kept on the view as a tag.
            PendingKeyEvents pending = (PendingKeyEvents) v.getTag(2131296681);
            if (pending == null) {
                pending = new PendingKeyEvents();
                pending.listenerViews = null;
                pending.capturedKeys = null;
                pending.lastDispatchedEvent = null;
                v.setTag(2131296681, pending);
            }
            Reference lastEvent = pending.lastDispatchedEvent;
            // Each event is processed only once per view
            if (lastEvent == null || lastEvent.get() != event) {
                // A weak reference so this state never keeps a finished event alive.
                pending.lastDispatchedEvent = new WeakReference<>(event);
                if (pending.capturedKeys == null) {
                    pending.capturedKeys = new SparseArray<>();
                }
                SparseArray capturedKeys = pending.capturedKeys;
                int indexOfKey;
                Reference receiver;
                // For action 1 the captured entry is removed, so the capture ends with that event.
                // Other actions only look it up.
                if (event.getAction() == 1 && (indexOfKey = capturedKeys.indexOfKey(event.getKeyCode())) >= 0) {
                    receiver = (WeakReference) capturedKeys.valueAt(indexOfKey);
                    capturedKeys.removeAt(indexOfKey);
                } else {
                    receiver = null;
                }
                if (receiver == null) {
                    receiver = (WeakReference) capturedKeys.get(event.getKeyCode());
                }
                if (receiver != null) {
                    View target = (View) receiver.get();
                    if (target != null && target.isAttachedToWindow()) {
                        ArrayList listeners = (ArrayList) target.getTag(2131296682);
                        if (listeners != null) {
                            int last = listeners.size() - 1;
                            if (last >= 0) {
                                ViewHelper.castListener(listeners.get(last));
                                throw null;
                            }
                        }
                    }
                    // Counted as handled whenever a receiver entry exists, even if its view was
                    // collected or is detached.
                    handled = true;
                }
            }
        }
        return handled;
    }

    public static final boolean charsEqual(char a, char b, boolean ignoreCase) {
        if (a == b) return true;
        if (!ignoreCase) return false;
        char ua = Character.toUpperCase(a);
        char ub = Character.toUpperCase(b);
        // Upper case is compared first, then the lower case of those upper forms, to cover
        // characters whose upper-case forms differ but whose lower-case forms agree.
        return ua == ub || Character.toLowerCase(ua) == Character.toLowerCase(ub);
    }

    public static final boolean intsEqual(int a, int b) {
        return a == b;
    }

    /**
     * Writes bytes offset through offset + 7, lowest byte first. For example, 0x0102030405060708L
     * becomes 08 07 06 05 04 03 02 01. An out-of-range offset throws after any in-range bytes are
     * already written.
     */
    public static void writeLongLittleEndian(int offset, long value, byte[] bytes) {
        bytes[offset] = (byte) (value & 0xFF);
        bytes[offset + 1] = (byte) ((value >> 8) & 0xFF);
        bytes[offset + 2] = (byte) ((value >> 16) & 0xFF);
        bytes[offset + 3] = (byte) ((value >> 24) & 0xFF);
        bytes[offset + 4] = (byte) ((value >> 32) & 0xFF);
        bytes[offset + 5] = (byte) ((value >> 40) & 0xFF);
        bytes[offset + 6] = (byte) ((value >> 48) & 0xFF);
        bytes[offset + 7] = (byte) ((value >> 56) & 0xFF);
    }

    public static void checkRadix(int radix) {
        // The bounds are inclusive: 2 and 36 pass, while 1 and 37 throw.
        if (!new IntRange(2, 36, 1).contains(radix)) {
            throw new IllegalArgumentException(
                    StringUtils.builderOf(radix, "radix ", " was not in valid range ")
                            .append(new IntRange(2, 36, 1))
                            .toString()
            );
        }
    }

    /**
     * Maps a possibly null response to a LiteConfig, using defaults for missing values.
     */
    public static LiteConfig buildLiteConfig(LiteConfigResponse liteConfigResponse) {
        // Each field falls back on its own when the response or the value is null. A null response
        // therefore gives all defaults: no string argument is null, both flags are false, and the
        // login type is "full".
        String sslPinningKey = liteConfigResponse == null
                ? null
                : liteConfigResponse.getSslPinningKey();
        if (sslPinningKey == null) {
            sslPinningKey = "";
        }

        String url = liteConfigResponse == null
                ? null
                : liteConfigResponse.getUrl();
        if (url == null) {
            url = "";
        }

        boolean isForceUpdate = false;
        if (liteConfigResponse != null) {
            Boolean forceUpdate = liteConfigResponse.isForceUpdate();
            if (forceUpdate != null) {
                isForceUpdate = forceUpdate.booleanValue();
            }
        }

        boolean isOptionalUpdate = false;
        if (liteConfigResponse != null) {
            Boolean optionalUpdate = liteConfigResponse.isOptionalUpdate();
            if (optionalUpdate != null) {
                isOptionalUpdate = optionalUpdate.booleanValue();
            }
        }

        String loginUrl = liteConfigResponse == null
                ? null
                : liteConfigResponse.getLoginUrl();
        if (loginUrl == null) {
            loginUrl = "";
        }

        List<String> allowedHostNames = liteConfigResponse == null
                ? null
                : liteConfigResponse.getAllowedHostNames();
        if (allowedHostNames == null) {
            allowedHostNames = Lists.EMPTY;
        }

        String loginType = liteConfigResponse == null
                ? null
                : liteConfigResponse.getLoginType();
        if (loginType == null) {
            loginType = "full";
        }

        String paymentUrl = liteConfigResponse == null
                ? null
                : liteConfigResponse.getPaymentUrl();
        if (paymentUrl == null) {
            paymentUrl = "";
        }

        // Constructor arguments are positional, and loginType comes before paymentUrl with
        // allowedHostNames last, unlike the order they are read in above.
        return new LiteConfig(
                sslPinningKey,
                url,
                isForceUpdate,
                isOptionalUpdate,
                loginUrl,
                loginType,
                paymentUrl,
                allowedHostNames
        );
    }
}
