package com.fenrotix.assettracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.util.CachedInfo;
import com.fenrotix.assettracker.util.Constants;
import com.fenrotix.assettracker.util.ServiceRecordProcessor;
import com.fenrotix.assettracker.util.data.DBInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ServiceStub;

/** Drives the app the way the device would: launcher intent, started activities, main looper. */
public final class AppDriver {

    /**
     * Maps each built activity to its controller so resume() and recreate() can drive its
     * lifecycle.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    private AppDriver() {
    }

    /** Starts the manifest's launcher activity and follows DBInitializer to the screen it opens. */
    public static Activity launch() {
        // Runs before anything reopens the database, so nothing from an earlier launch in this JVM
        // leaks in.
        freshProcess();
        // The property set by service() overrides the app's URL constant; without it the constant
        // keeps its current value.
        String url = System.getProperty("service.url");
        if (url != null && url.length() > 0) {
            Constants.SERIVCE_URL = url;
        }
        Context context = RuntimeEnvironment.getApplication();
        // Done before the first activity starts, so the app finds its files under the device path.
        deviceDataDirectory(context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The app may install its own handler while starting; the previous one is put back
        // afterwards.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Activity splash = start(intent);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // The launcher activity hands over to another screen, which is what callers get.
        return next(splash);
    }

    /** On a device, <data>/data/<package> is the app's data directory; here it links to this run's one. */
    private static void deviceDataDirectory(Context context) {
        Path device = new File(Environment.getDataDirectory(), "data/" + context.getPackageName()).toPath();
        try {
            Files.createDirectories(device.getParent());
            // createSymbolicLink fails if the path exists, so a link left by an earlier launch is
            // removed first.
            Files.deleteIfExists(device);
            Files.createSymbolicLink(device, Paths.get(context.getApplicationInfo().dataDir));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Static state lives as long as the process; a new launch in the same JVM starts without it. */
    private static void freshProcess() {
        // Controllers from an earlier launch belong to activities that no longer exist.
        CONTROLLERS.clear();
        try {
            // Closing the helper makes the next launch open the database afresh.
            DBInitializer.getDbHelper().close();
        } catch (Throwable none) {
            // no database was opened yet
        }
        // Only public static non-final fields are reset: booleans to false, everything else to
        // null.
        for (Class<?> holder : new Class<?>[] {SupervisorInfo.class, CachedInfo.class, ServiceRecordProcessor.class}) {
            for (Field field : holder.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    try {
                        field.set(null, field.getType() == boolean.class ? (Object) false : null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    public static Activity start(Intent intent) {
        try {
            // The intent must name its component explicitly; an implicit intent has none here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume, as the device does
            // before showing it.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Brings the activity back to the front, as when the screen it started closes. */
    public static void resume(Activity activity) {
        // Only activities built by start() or recreate() can be resumed.
        CONTROLLERS.get(activity).pause().resume();
    }

    /** Destroys and rebuilds the activity from its saved state, as a rotation does. */
    public static Activity recreate(Activity activity) {
        // The old instance is dropped from the map; callers must go on with the returned activity.
        ActivityController<? extends Activity> controller = CONTROLLERS.remove(activity).recreate();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Waits for the activity to start another one (background tasks included), then builds it. */
    public static Activity next(Activity from) {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so each call returns the next one started.
        idle(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (started[0] == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(started[0]);
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    public static boolean idle(BooleanSupplier until) {
        // A condition never met returns false after ten seconds rather than throwing.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Runs queued main-thread work, including results that background tasks posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) {
                return true;
            }
            try {
                // Gives background threads time to post to the main looper before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the loop still runs until the deadline.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** A user's way to home: start, log in as jsmith, accept the licence, start again. */
    public static Activity home() {
        return home("secret");
    }

    public static Activity home(String password) {
        Activity login = launch();
        // The access code "acme" becomes part of the stored service URL.
        logIn(login, "jsmith", password, "acme");
        Activity licence = next(login);
        licence.findViewById(R.id.ButtonAccept).performClick();
        next(licence);
        // With the licence accepted, a second launch goes straight to the home screen.
        return launch();
    }

    /** Starts the stand-in service on a free port and points the app's setting at it. */
    public static ServiceStub service(String... lines) throws IOException {
        // Port 0 lets the system pick a free port, read back through port().
        ServiceStub service = new ServiceStub(Arrays.asList(lines)).start(0);
        // launch() copies this into Constants.SERIVCE_URL.
        System.setProperty("service.url", "http://127.0.0.1:" + service.port() + "/?/service.event");
        return service;
    }

    /** The first column of the query's rows, joined by spaces. */
    public static String rows(String sql) {
        // Returns an empty string when the query yields no rows.
        Cursor c = DBInitializer.getDbHelper().executeSQL(sql);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(0)).append(' ');
        }
        c.close();
        // trim drops the trailing space; rows "a" and "b" give "a b".
        return sb.toString().trim();
    }

    /** On the camera stand-in: types and adds each barcode, then presses Done. */
    public static void scanWithCamera(Activity camera, String... barcodes) {
        // The camera screen's first content child is its form; its children 0, 1 and 2 are the
        // field, the add button and Done.
        ViewGroup form = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        for (String barcode : barcodes) {
            ((EditText) form.getChildAt(0)).setText(barcode);
            form.getChildAt(1).performClick();
        }
        form.getChildAt(2).performClick();
    }

    /** Types the credentials on the login screen and presses Log in. */
    public static void logIn(Activity login, String user, String password, String accessCode) {
        ((EditText) login.findViewById(R.id.editUid)).setText(user);
        ((EditText) login.findViewById(R.id.editPwd)).setText(password);
        ((EditText) login.findViewById(R.id.editAccCode)).setText(accessCode);
        login.findViewById(R.id.btnLogIn).performClick();
    }

    /**
     * Runs the action and the main looper with System.exit trapped; returns the exit status the app
     * asked for, or null when it did not ask to exit.
     */
    @SuppressWarnings("removal")
    public static Integer exitStatus(Runnable action) {
        Integer[] status = new Integer[1];
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other check passes, so installing this manager and putting the previous one
            // back are allowed.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops the exit, so the JVM and the test keep running.
                throw new SecurityException("exit trapped");
            }
        });
        try {
            // The trapped exit unwinds through the app's code up to here.
            try {
                action.run();
            } catch (SecurityException exitTrapped) {
                // the app's own exit, recorded above
            }
            // The app may ask to exit later from a looper task, so the looper runs until it does
            // or time runs out.
            idle(() -> status[0] != null);
        } finally {
            // Restored even when the action throws something else.
            System.setSecurityManager(previous);
        }
        return status[0];
    }

    /** The message of the latest alert the app showed (Utils.showToast shows an alert), or null. */
    public static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is a CharSequence; a dialog without one gives the string "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The screen's name and the texts a user sees on it. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        // Invisible or gone views, and all their children, add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field reports its hint, which is what the user sees there.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                sb.append("\n  ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }

    /** Draws the activity's window to target/NAME.png. */
    public static File snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the decor view has zero size, so 480 by 800 is used then.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
