/*
 * Robolectric tests of the launch path through AppHost. The first lets the splash bind the service
 * and open the pen list, then backs out and checks that the service is dropped and unbound. The
 * second destroys the splash before its looper runs. It checks that the bind still completes but
 * that no next screen is started.
 */
package yf.ble.smart.yfblesmartpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import yf.ble.smart.yfblesmartpen.activity.YFLenActivity;
import yf.ble.smart.yfblesmartpen.common.SmartPenApplication;

/**
 * The start (left before the service is bound too) and leaving the pen list. Also the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void splashBindsThePenServiceAndOpensThePenList() throws Exception {
        ActivityController<YFLenActivity> list = AppHost.launch();
        assertNotNull(SmartPenApplication.getInstance().getPenService());
        TextView status = list.get().findViewById(R.id.emptyText);
        System.out.println("Pen list reached: " + status.getText());
        // AppHost makes up no pen, so the list's empty text is expected to be the turnOn string;
        // the printed line shows which text was reached.
        assertEquals(list.get().getString(R.string.turnOn), status.getText().toString());

        list.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.get().isFinishing());
        list.destroy();
        assertNull(SmartPenApplication.getInstance().getPenService());
        // By the time the list is destroyed, exactly one connection, the pen service's, has been
        // unbound.
        assertTrue(shadowOf(AppHost.app()).getUnboundServiceConnections().size() == 1);
    }

    @Test
    public void leavingTheSplashBeforeTheServiceIsBoundOpensNothing() throws Exception {
        AppHost.start().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The bind was made while the splash was set up, so idling the looper still delivers the
        // service after the splash is gone.
        assertNotNull(SmartPenApplication.getInstance().getPenService());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }
}
