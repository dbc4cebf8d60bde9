/*
 * Stand-in for the pen maker's SDK (com.smart.pen.core), which no registry serves: the listener
 * types the app hands to SmartPenService. Written from the app's calls only.
 */
package com.smart.pen.core.common;

import com.smart.pen.core.model.DeviceObject;
import com.smart.pen.core.model.PointObject;
import com.smart.pen.core.symbol.ConnectState;

import java.util.HashMap;

public class Listeners {
    public interface OnScanDeviceListener {
        /** A pen seen for the first time in this scan. */
        void find(DeviceObject device);

        /** The scan period ended; every pen found, by address. */
        void complete(HashMap<String, DeviceObject> deviceMap);
    }

    public interface OnConnectStateListener {
        void stateChange(String address, ConnectState state);
    }

    public interface OnPointChangeListener {
        void change(PointObject point);
    }
}
