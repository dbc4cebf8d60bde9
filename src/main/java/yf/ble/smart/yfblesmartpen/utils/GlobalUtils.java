package yf.ble.smart.yfblesmartpen.utils;

public class GlobalUtils {
    /** The extra that carries the chosen pen's address from the pen list to the page. */
    public static final String DEVICE_SELECTED = "device_selected";
}
