/*
 * Stand-in for the pen maker's SDK (com.smart.pen.core): the states of a pen connection.
 */
package com.smart.pen.core.symbol;

public enum ConnectState {
    /** A GATT connection was started. */
    CONNECTING,
    /** The link did not come up, or could not be started. */
    CONNECT_FAIL,
    /** The link dropped after it was up. */
    DISCONNECTED,
    /** The pen service or its data characteristic is missing. */
    SERVICES_FAIL,
    /** Notifications of pen data are on: points arrive from now on. */
    PEN_INIT_COMPLETE
}
