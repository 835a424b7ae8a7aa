/*
 * Launches the app under Robolectric from the command line and prints what it shows, checking
 * nothing. A class-level hook may first start the local server and overwrite app.server with its
 * URL. start() then builds an Intent from system properties and resolves the activity to run. It
 * drives that activity to resumed and, for the launcher, follows the screen the launcher starts.
 * The resulting decor view is printed as an indented tree by print() and drawn into a PNG file.
 */
package com.brivivia.telkomselku;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (not a test; surefire runs it only when named): starts the Application and the
 * launcher, or the activity named by -Dapp.activity with the extras of -Dapp.extras (k=v,k=v) and
 * the data of -Dapp.data, drives it to resumed, prints the visible views and writes a PNG.
 * With -Dapp.server=local it first starts the stand-in back end and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        // Only the exact value "local" starts a server; any other value, or none, is left
        // untouched.
        if ("local".equals(System.getProperty("app.server"))) {
            String url = new server.StandInServer().start(0).url();
            // The server URL replaces the "local" switch, so any later read of app.server sees the
            // address instead.
            System.setProperty("app.server", url);
            System.out.println("Stand-in server on " + url);
        }
    }

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        String name = System.getProperty("app.activity", "");
        // With no activity named, the package's launcher activity is found through the package
        // manager and the first match is taken. An empty result makes get(0) throw.
        if (name.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
            name = found.get(0).activityInfo.name;
            // The started activity then receives the launcher intent itself, with ACTION_MAIN and
            // the launcher category, rather than a bare intent.
            intent = launcher;
        } else if (!name.contains(".")) {
            name = getClass().getPackage().getName() + ".activity." + name;
        }
        intent.setClassName(context, name);
        // Each k=v pair becomes a typed extra. "true" or "false" gives a boolean, an optional
        // minus followed by digits gives an int, and anything else gives a string. So
        // page=1,isExpired=true,deeplink=x gives int 1, boolean true and string "x". Pairs without
        // "=" are skipped, including the empty default. Only the first "=" splits, so a value may
        // contain more. Digits beyond the int range make parseInt throw.
        for (String pair : System.getProperty("app.extras", "").split(",")) {
            if (!pair.contains("=")) continue;
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
        String data = System.getProperty("app.data", "");
        if (!data.isEmpty()) intent.setData(Uri.parse(data));

        // Capacitor's WebView check needs a WebView package before the main screen shows its container.
        android.content.pm.PackageInfo webView = new android.content.pm.PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0";
        org.robolectric.shadows.ShadowWebView.setCurrentWebViewPackage(webView);
        @SuppressWarnings("unchecked")
        ActivityController<Activity> controller = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(name), intent).setup();
        // Runs the work that the activity posted to the main looper while it was being set up.
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        // peek leaves the started intent queued, so the launcher branch below can still take it
        // with getNextStartedActivity.
        Intent next = org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity();
        if (System.getProperty("app.activity", "").isEmpty()) {
            // The launcher forwards to the main screen after its delay: show that screen.
            ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
            next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(
                        (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
                // Alternates 100 rounds of 50 ms of looper time with 20 ms of real sleep. That is
                // 5 s of posted work over about 2 s of wall time, which lets work from other
                // threads post back and run.
                for (int i = 0; i < 100; i++) { ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(20); }
            }
        }
        System.out.println("Started " + activity.getClass().getName()
                + (next != null ? ", which started " + next : ""));
        View root = activity.getWindow().getDecorView();
        print(root, 0);
        // A view that was never laid out has a width or height of 0, which createBitmap rejects;
        // the floor of 1 keeps the size valid.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is resolved against the working directory and defaults to target/screen.png
        // unless app.png names another.
        File png = new File(System.getProperty("app.png", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png);
    }

    private static void print(View view, int depth) {
        // Hidden and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code
            }
        }
        // Only text views with non-empty text get their text appended in quotes.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), depth + 1);
            }
        }
    }
}
