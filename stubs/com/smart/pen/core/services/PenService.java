/*
 * Stand-in for the pen maker's SDK (com.smart.pen.core): what the app keeps of the bound pen
 * service.
 */
package com.smart.pen.core.services;

import com.smart.pen.core.common.Listeners;

public interface PenService {
    void stopScanDevice();

    void setOnPointChangeListener(Listeners.OnPointChangeListener listener);

    void disconnectDevice();
}
