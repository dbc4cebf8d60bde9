package yf.ble.smart.yfblesmartpen;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import yf.ble.smart.yfblesmartpen.activity.YFSmartActivity;

/**
 * The page screen, opened from the launcher with a pen connected and a clear page, and left (paused)
 * after each test as a user leaving it would. The screen is 320 x 470: x pen units / 65.625, y / 63.19.
 */
public abstract class ConnectedPage {
    protected final Pen pen = new Pen("00:11:22:33:44:01");
    protected ActivityController<YFSmartActivity> controller;
    protected YFSmartActivity page;

    @Before
    public void connect() throws Exception {
        controller = pen.pick();
        page = controller.get();
        pen.linkUp(true);
        YFSmartActivity.BackClear();
    }

    @After
    public void leave() {
        if (!page.isDestroyed()) {
            controller.pause();
        }
    }

    /** A stroke from (32, 47) to (160, 47) on screen. */
    protected void stroke() {
        pen.point(true, 2100, 2970);
        pen.point(true, 10500, 2970);
        pen.point(false, 10500, 2970);
    }
}
