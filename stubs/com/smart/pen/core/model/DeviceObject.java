/*
 * Stand-in for the pen maker's SDK (com.smart.pen.core): a pen found by a Bluetooth LE scan.
 */
package com.smart.pen.core.model;

public class DeviceObject {
    public String name;
    public String address;

    public DeviceObject(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
