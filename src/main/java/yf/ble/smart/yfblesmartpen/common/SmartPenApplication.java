/*
 * Holds the app-wide handle to the pen service. onCreate publishes the one Application instance.
 * bindPenService binds by class name, and the connection callbacks fill or clear penService. The
 * bound flag stops a second bind and lets unBindPenService unbind only a bind it asked for.
 */
package yf.ble.smart.yfblesmartpen.common;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.smart.pen.core.services.PenService;
import com.smart.pen.core.services.SmartPenService;

/**
 * Keeps the pen service for every screen: bindPenService starts the binding, getPenService stays
 * null until it has finished.
 */
public class SmartPenApplication extends Application {
    private static SmartPenApplication instance;
    private PenService penService;
    private boolean bound;

    public static SmartPenApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public PenService getPenService() {
        return penService;
    }

    public void bindPenService(String serviceClassName) {
        if (!bound) {
            Intent intent = new Intent().setClassName(this, serviceClassName);
            // bindService returns false when the service cannot be bound, so bound stays false and
            // a later call tries again.
            bound = bindService(intent, connection, BIND_AUTO_CREATE);
        }
    }

    public void unBindPenService() {
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        penService = null;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs the binder to be SmartPenService's LocalBinder; any other binder type
            // throws ClassCastException.
            penService = ((SmartPenService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            penService = null;
        }
    };
}
