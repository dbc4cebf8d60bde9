/*
 * Simulates a Bluetooth LE pen through Robolectric's adapter, scanner, device and GATT shadows.
 * advertise queues a scan result for the next scan. pick turns Bluetooth on, launches the app and
 * clicks this pen in the list. linkUp takes the GATT connection the app opened and reports it
 * connected, optionally offering the pen service first. point and notify then push values through
 * that connection's callback; they need linkUp first, since gatt is only set there.
 */
package yf.ble.smart.yfblesmartpen;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import com.smart.pen.core.services.SmartPenService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Plays a pen on the other side of Robolectric's Bluetooth shadows. */
public final class Pen {
    public final BluetoothDevice device;
    public BluetoothGatt gatt;
    /** The pen list that pick() went through. */
    public org.robolectric.android.controller.ActivityController<android.app.Activity> list;
    /**
     * A notifying, readable characteristic with the id the service checks in
     * onCharacteristicChanged; linkUp adds it to the offered service.
     */
    public final BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(SmartPenService.PEN_DATA_UUID,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    public Pen(String address) {
        device = adapter().getRemoteDevice(address);
    }

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) AppHost.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public static void bluetoothOn() {
        shadowOf(adapter()).setEnabled(true);
    }

    /**
     * Runs everything queued on the main looper, such as the handler posts the service uses for
     * scan results, connection states and points.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher: Bluetooth on, this pen found and picked; returns the page screen. */
    public <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> pick() throws Exception {
        bluetoothOn();
        advertise("Pen");
        list = AppHost.launch();
        // Idling lets scan results posted to the main looper reach the list before it is read.
        idle();
        android.widget.ListView pens = list.get().findViewById(R.id.device_list);
        // Clicks each row whose DeviceObject address matches this pen.
        for (int i = 0; i < pens.getCount(); i++) {
            if (((com.smart.pen.core.model.DeviceObject) pens.getItemAtPosition(i)).address.equals(device.getAddress())) {
                pens.performItemClick(null, i, i);
            }
        }
        return AppHost.next();
    }

    /** Advertises this pen under name, seen by the next scan. */
    public Pen advertise(String name) {
        // Builds one advertising structure: a length byte counting the type byte plus the name,
        // the type 0x09, then the UTF-8 name; "Pen" gives {4, 0x09, 'P', 'e', 'n'}.
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[bytes.length + 2];
        record[0] = (byte) (bytes.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(bytes, 0, record, 2, bytes.length);
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0));
        return this;
    }

    /** Brings the link the app started up, offering the pen service when withService. */
    public void linkUp(boolean withService) {
        // Takes the first GATT opened on this device, so the app must already have started a
        // connection.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        if (withService) {
            BluetoothGattService service = new BluetoothGattService(SmartPenService.PEN_SERVICE_UUID,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            // The client configuration descriptor (0x2902); the service writes it after discovery
            // and reports the pen ready only when that write succeeds.
            data.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(data);
            shadowOf(gatt).addDiscoverableService(service);
            // Lets the shadow accept the app's request for notifications on data; without the
            // service, discovery finds no pen service and the app hears SERVICES_FAIL.
            shadowOf(gatt).allowCharacteristicNotification(data);
        }
        // The service answers STATE_CONNECTED by starting service discovery.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
    }

    public void linkDown() {
        // After a link that was up, the service reports DISCONNECTED; before one, it reports
        // CONNECT_FAIL.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
    }

    /** Notifies one point: flags (bit 0 pen down), x and y little-endian. */
    public void point(boolean down, int x, int y) {
        // Only the low 16 bits of x and y are sent, low byte first; x 16800 (0x41A0) goes as 0xA0,
        // 0x41.
        notify(new byte[] {(byte) (down ? 1 : 0), (byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8)});
    }

    public void notify(byte[] value) {
        // Calls the app's registered callback directly, as if the pen had notified, then idles so
        // the posted point is delivered.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data, value);
        idle();
    }
}
