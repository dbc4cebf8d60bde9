package yf.ble.smart.yfblesmartpen.utils;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/** The page's shared state, read and written by the activity, the page view and the popups. */
public class proUtils {
    /** Something has been drawn since the page was last cleared. */
    public static boolean HasNotes = false;
    /** A saved note is shown as the background. */
    public static boolean checkNotes = false;
    /** The points of the strokes drawn on the page. */
    public static List<PointF> penDataList = new ArrayList<>();
    /** The paper chosen, an index into imageAdapter.backId. */
    public static int backBitmapPosition = 0;
    public static boolean PauseDestory = false;
    public static boolean showPathAgain = false;
    public static boolean scroll_left_Direction = false;
    public static boolean ScrollOrNote = true;
    public static boolean menuScrolled = false;
    /** Whether each tool's popup is open. */
    public static boolean penClick = false;
    public static boolean peneraseClick = false;
    public static boolean colorClick = false;
    public static boolean penCameraClick = false;
}
