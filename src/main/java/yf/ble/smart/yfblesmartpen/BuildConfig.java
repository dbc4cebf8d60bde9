package yf.ble.smart.yfblesmartpen;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
