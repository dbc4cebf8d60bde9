/*
 * Start screen that binds the pen service and checks once a second until the application reports
 * it, then waits half a second, opens the device list and closes itself.
 */
package yf.ble.smart.yfblesmartpen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.smart.pen.core.services.PenService;

import yf.ble.smart.yfblesmartpen.R;
import yf.ble.smart.yfblesmartpen.common.SmartPenApplication;

public class loginActiviy extends Activity {
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Made on the main thread, so every runnable posted below, including the check that
        // repeats, runs on the UI thread.
        mHandler = new Handler();
        SmartPenApplication.getInstance().bindPenService("com.smart.pen.core.services.SmartPenService");
        isPenServiceReady();
    }

    // Polls until the pen service is bound, then opens the device list
    private void isPenServiceReady() {
        PenService penService = SmartPenApplication.getInstance().getPenService();
        if (penService != null) {
            // A fixed 500 ms pause comes before the device list opens, once the service is
            // available.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startActivity(new Intent(loginActiviy.this, YFLenActivity.class));
                    finish();
                }
            }, 500);
        } else {
            // Checks again every 1000 ms with no limit, until the service appears or onDestroy
            // removes the pending runnables.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    isPenServiceReady();
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A poll or start still pending would outlive this screen and open the list after all.
        mHandler.removeCallbacksAndMessages(null);
        finish();
    }
}
