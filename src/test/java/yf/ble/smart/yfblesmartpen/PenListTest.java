/*
 * Tests the pen list screen, launched through AppHost with Robolectric's Bluetooth shadows: which
 * pens it lists, what its status text says, and whether an LE scan is running. The helpers read
 * the status text, build each row through the adapter to read its name, and ask the shadow scanner
 * for active scans. Pens become visible through Pen.advertise before launch; Bluetooth is either
 * turned on with Pen.bluetoothOn or left off.
 */
package yf.ble.smart.yfblesmartpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.pen.core.services.SmartPenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import yf.ble.smart.yfblesmartpen.activity.YFLenActivity;
import yf.ble.smart.yfblesmartpen.activity.YFSmartActivity;
import yf.ble.smart.yfblesmartpen.utils.GlobalUtils;

/** Finding pens, Bluetooth off, picking a pen. */
@RunWith(RobolectricTestRunner.class)
public class PenListTest {
    private static String status(Activity list) {
        return ((TextView) list.findViewById(R.id.emptyText)).getText().toString();
    }

    private static Set<String> shownNames(Activity list) {
        ListView view = list.findViewById(R.id.device_list);
        Set<String> names = new HashSet<>();
        // Each row view is built by the adapter itself, so the names do not depend on which rows
        // the ListView has laid out.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            names.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.textname)).getText().toString());
        }
        return names;
    }

    private static boolean scanning() {
        // A scan counts as running while the shadow scanner holds any active scan.
        return !shadowOf(Pen.adapter().getBluetoothLeScanner()).getActiveScans().isEmpty();
    }

    @Test
    public void listsPensBySavedOrScannedNameAndOpensThePickedOne() throws Exception {
        Pen.bluetoothOn();
        // A name saved under the pen's address in the devicename preferences; the test expects it
        // to be shown instead of the advertised Pen-1.
        AppHost.app().getSharedPreferences("devicename", 0).edit().putString("00:11:22:33:44:01", "My pen").commit();
        new Pen("00:11:22:33:44:01").advertise("Pen-1");
        new Pen("00:11:22:33:44:02").advertise("Pen-2");
        ActivityController<YFLenActivity> list = AppHost.launch();
        Pen.idle();
        assertEquals(list.get().getString(R.string.searching), status(list.get()));
        // The names are compared as a set, so the list's order does not matter.
        assertEquals(Set.of("My pen", "Pen-2"), shownNames(list.get()));

        ListView view = list.get().findViewById(R.id.device_list);
        // Row 1 is whichever pen lands there; the check below reads that row's address instead of
        // assuming one.
        view.performItemClick(null, 1, 1);
        // Picking a pen must stop the scan before the page opens.
        assertTrue(!scanning());
        Intent opened = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(YFSmartActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(((com.smart.pen.core.model.DeviceObject) view.getAdapter().getItem(1)).address,
                opened.getStringExtra(GlobalUtils.DEVICE_SELECTED));
    }

    @Test
    public void anEmptyScanSaysNothingFoundAndRefreshScansAgain() throws Exception {
        Pen.bluetoothOn();
        ActivityController<YFLenActivity> list = AppHost.launch();
        // Waiting out SCAN_PERIOD (10000 ms) runs the scan timeout, which stops the scan and hands
        // complete() an empty map, so the list must say nothing was found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SmartPenService.SCAN_PERIOD));
        assertEquals(list.get().getString(R.string.scandevice_null), status(list.get()));
        assertTrue(!scanning());

        // Refresh must start a new scan and show the searching text again.
        list.get().findViewById(R.id.refresh).performClick();
        assertEquals(list.get().getString(R.string.searching), status(list.get()));
        assertTrue(scanning());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndScansOnceItIs() throws Exception {
        // Bluetooth is never turned on here, so launching must ask to enable it.
        ActivityController<YFLenActivity> list = AppHost.launch();
        Intent request = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // The request's dialog pauses the list; the answer comes back before it resumes.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        list.pause();
        shadowOf(list.get()).receiveResult(request, Activity.RESULT_CANCELED, null);
        list.resume();
        // After a refusal, the list asks for Bluetooth in its status text, does not ask again at
        // once and does not scan.
        assertEquals(list.get().getString(R.string.turnOn), status(list.get()));
        assertNull(shadowOf(list.get()).getNextStartedActivityForResult());
        assertTrue(!scanning());

        // Refresh asks again; Bluetooth is turned on before the OK answer is delivered, so on
        // resume the list finds it enabled and scans.
        list.get().findViewById(R.id.refresh).performClick();
        request = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        Pen.bluetoothOn();
        list.pause();
        shadowOf(list.get()).receiveResult(request, Activity.RESULT_OK, null);
        list.resume();
        assertEquals(list.get().getString(R.string.searching), status(list.get()));
        assertTrue(scanning());
    }
}
