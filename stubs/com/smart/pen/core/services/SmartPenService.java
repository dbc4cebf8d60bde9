/*
 * Stand-in for the pen maker's SDK (com.smart.pen.core), which no registry serves: the Android
 * service the app binds by class name. It finds pens and talks to one through Android's Bluetooth
 * LE API. The pen protocol here is this stand-in's own:
 *   service          0000fff0-0000-1000-8000-00805f9b34fb
 *   data (notify)    0000fff1-0000-1000-8000-00805f9b34fb
 *   one notification = one point: byte 0 flags (bit 0: pen on the paper), bytes 1-2 x and
 *   bytes 3-4 y, unsigned 16-bit little-endian pen units on the scene's paper.
 */
package com.smart.pen.core.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.smart.pen.core.common.Listeners;
import com.smart.pen.core.model.DeviceObject;
import com.smart.pen.core.model.PointObject;
import com.smart.pen.core.symbol.ConnectState;
import com.smart.pen.core.symbol.SceneType;

import java.util.HashMap;
import java.util.UUID;

public class SmartPenService extends Service implements PenService {
    public static final UUID PEN_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID PEN_DATA_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** How long a scan runs before complete() is called. */
    public static final long SCAN_PERIOD = 10000;

    /** What a bind hands back: the service itself. */
    public class LocalBinder extends Binder {
        public SmartPenService getService() {
            return SmartPenService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, DeviceObject> foundDevices = new HashMap<String, DeviceObject>();
    private Listeners.OnScanDeviceListener scanListener;
    private Listeners.OnConnectStateListener connectListener;
    private Listeners.OnPointChangeListener pointListener;
    private BluetoothLeScanner scanner;
    private BluetoothGatt gatt;
    private boolean linkUp;
    private SceneType sceneType = SceneType.A4;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
    }

    public boolean isBluetoothAdapterEnabled() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public void setSceneType(SceneType type) {
        sceneType = type;
    }

    /** Starts an LE scan that ends by itself after SCAN_PERIOD with complete(). */
    public void scanDevice(Listeners.OnScanDeviceListener listener) {
        stopScanDevice();
        scanListener = listener;
        foundDevices.clear();
        scanner = adapter().getBluetoothLeScanner();
        handler.postDelayed(scanTimeout, SCAN_PERIOD);
        scanner.startScan(scanCallback);
    }

    @Override
    public void stopScanDevice() {
        handler.removeCallbacks(scanTimeout);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScanDevice();
            scanListener.complete(new HashMap<String, DeviceObject>(foundDevices));
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            final DeviceObject found = new DeviceObject(name != null ? name : device.getName(), device.getAddress());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (scanner != null && !foundDevices.containsKey(found.address)) {
                        foundDevices.put(found.address, found);
                        scanListener.find(found);
                    }
                }
            });
        }
    };

    /**
     * Starts a GATT connection to the pen at address. Returns CONNECTING when started, CONNECT_FAIL
     * when Bluetooth is off or the address is not one; the rest arrives through listener.
     */
    public ConnectState connectDevice(Listeners.OnConnectStateListener listener, String address) {
        if (!isBluetoothAdapterEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return ConnectState.CONNECT_FAIL;
        }
        disconnectDevice();
        connectListener = listener;
        linkUp = false;
        gatt = adapter().getRemoteDevice(address).connectGatt(this, false, gattCallback);
        return gatt == null ? ConnectState.CONNECT_FAIL : ConnectState.CONNECTING;
    }

    @Override
    public void disconnectDevice() {
        if (gatt != null) {
            BluetoothGatt old = gatt;
            gatt = null;
            old.disconnect();
            old.close();
        }
        pointListener = null;
    }

    @Override
    public void setOnPointChangeListener(Listeners.OnPointChangeListener listener) {
        pointListener = listener;
    }

    private void report(final BluetoothGatt from, final ConnectState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connectListener != null && (from == gatt || state == ConnectState.DISCONNECTED)) {
                    connectListener.stateChange(from.getDevice().getAddress(), state);
                }
            }
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                linkUp = true;
                if (!g.discoverServices()) {
                    report(g, ConnectState.SERVICES_FAIL);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED
                    || status != BluetoothGatt.GATT_SUCCESS) {
                report(g, linkUp ? ConnectState.DISCONNECTED : ConnectState.CONNECT_FAIL);
                linkUp = false;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(PEN_SERVICE_UUID);
            BluetoothGattCharacteristic data = service == null ? null : service.getCharacteristic(PEN_DATA_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || data == null || !g.setCharacteristicNotification(data, true)) {
                report(g, ConnectState.SERVICES_FAIL);
                return;
            }
            BluetoothGattDescriptor config = data.getDescriptor(CLIENT_CONFIG_UUID);
            if (config == null) {
                report(g, ConnectState.PEN_INIT_COMPLETE);
            } else if (g.writeDescriptor(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) != BluetoothGatt.GATT_SUCCESS) {
                report(g, ConnectState.SERVICES_FAIL);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            report(g, status == BluetoothGatt.GATT_SUCCESS ? ConnectState.PEN_INIT_COMPLETE : ConnectState.SERVICES_FAIL);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            if (!PEN_DATA_UUID.equals(c.getUuid()) || value.length < 5) {
                return;
            }
            final PointObject point = new PointObject((value[0] & 1) != 0,
                    (value[1] & 0xff) | (value[2] & 0xff) << 8,
                    (value[3] & 0xff) | (value[4] & 0xff) << 8, sceneType);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (pointListener != null) {
                        pointListener.change(point);
                    }
                }
            });
        }
    };
}
