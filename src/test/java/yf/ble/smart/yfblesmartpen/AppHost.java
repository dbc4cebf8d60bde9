package yf.ble.smart.yfblesmartpen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Plays Android's part in starting the app under Robolectric, as a user's tap on its icon would:
 * Robolectric creates no bound service itself, so the service the manifest declares is created
 * here and answers the app's bind; then the launcher activity the manifest names starts and the
 * main looper runs. Nothing here makes up a pen.
 */
public final class AppHost {
    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app from its launcher and returns the screen it reaches. */
    public static <T extends Activity> ActivityController<T> launch() throws Exception {
        start();
        return next();
    }

    /** Starts the app from its launcher and returns the launcher screen, before the looper runs. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> start() throws Exception {
        Application app = app();
        // A new app process: the notes database connection that the last test's app kept is gone.
        java.lang.reflect.Field db = yf.ble.smart.yfblesmartpen.utils.SyncNotesSqlite.class.getDeclaredField("db");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((android.database.sqlite.SQLiteDatabase) db.get(null)).close();
        }
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        for (android.content.pm.ServiceInfo service : info.services) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.name);
            Service created = Robolectric.buildService(type).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, service.name), created.onBind(new Intent()));
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (ActivityController<Activity>) Robolectric.buildActivity(activityClass(launcher), launcher).setup();
    }

    /** Runs the main looper, then starts the screen the current one opened. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return (ActivityController<T>) Robolectric.buildActivity(activityClass(intent), intent).setup();
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }
}
