/*
 * Robolectric tests of the page's link to a pen, driven through the Pen helper. pick opens the
 * page for an address, linkUp and linkDown move the link, and point feeds one pen sample. The
 * tests check the connecting dialog, the connect and drop toasts, and that a sample reaches the
 * page. They also check the alert each failure gives, down to a missing or malformed address.
 */
package yf.ble.smart.yfblesmartpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import yf.ble.smart.yfblesmartpen.activity.YFSmartActivity;
import yf.ble.smart.yfblesmartpen.utils.GlobalUtils;
import yf.ble.smart.yfblesmartpen.utils.proUtils;

/** Connecting to the picked pen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private final Pen pen = new Pen("00:11:22:33:44:01");

    /**
     * Every alert check reads the newest AlertDialog, so each assertion must follow the step that
     * raised its alert.
     */
    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void connectsThenPointsArriveAndADroppedLinkIsToldOf() throws Exception {
        ActivityController<YFSmartActivity> page = pen.pick();
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());

        pen.linkUp(true);
        assertFalse(connecting.isShowing());
        assertEquals(page.get().getString(R.string.connected), ShadowToast.getTextOfLatestToast());
        // HasNotes is static and may carry over, so it is reset first. That way the next assertion
        // rests on this one sample: (2100, 2970) is screen point (32, 47) by ConnectedPage's
        // scale.
        proUtils.HasNotes = false;
        pen.point(true, 2100, 2970);
        assertTrue(proUtils.HasNotes);

        pen.linkDown();
        assertEquals(page.get().getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPenWithoutItsServiceOrALinkThatFailsIsAnAlert() throws Exception {
        ActivityController<YFSmartActivity> page = pen.pick();
        pen.linkUp(false);
        assertEquals(page.get().getString(R.string.nullservice), alertMessage());

        Pen other = new Pen("00:11:22:33:44:02");
        ActivityController<YFSmartActivity> second = other.pick();
        // A connection change with a failing status and the disconnected state, once the looper
        // runs, gives the same nullservice alert as a pen without its service.
        shadowOf(other.device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        Pen.idle();
        assertEquals(second.get().getString(R.string.nullservice), alertMessage());
    }

    @Test
    public void noAddressOrOneThatIsNoneIsAnAlertWhoseOkClosesThePage() throws Exception {
        AppHost.launch();
        // Built with no intent, so the page gets no pen address and shows the address alert.
        ActivityController<YFSmartActivity> page = Robolectric.buildActivity(YFSmartActivity.class).setup();
        assertEquals("IP address error.", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pen.idle();
        assertTrue(page.get().isFinishing());

        // With Bluetooth on, an extra that is not an address gives the service-connection alert
        // instead.
        Pen.bluetoothOn();
        Robolectric.buildActivity(YFSmartActivity.class,
                new Intent().putExtra(GlobalUtils.DEVICE_SELECTED, "not an address")).setup();
        assertEquals("The pen service connection failure.", alertMessage());
    }
}
