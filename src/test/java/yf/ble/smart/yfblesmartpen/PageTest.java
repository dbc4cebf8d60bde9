/*
 * Drives the drawing page through the inherited page and a connected simulated pen, then checks
 * the result in static drawing state: Showview's bitmaps and paint, and proUtils flags and lists.
 * Pen input goes in through pen.point or pen.notify. Tools are used by pressing a button and,
 * through choose, a choice inside the popup that press opens. Camera and gallery picks are
 * answered with ShadowActivity.receiveResult; the gallery answer comes from a Gallery provider
 * that serves a JPEG written by jpeg(). Because the checked state is static, a test that moves the
 * background position puts it back.
 */
package yf.ble.smart.yfblesmartpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import yf.ble.smart.yfblesmartpen.activity.YFSmartActivity;
import yf.ble.smart.yfblesmartpen.utils.proUtils;
import yf.ble.smart.yfblesmartpen.view.Showview;
import yf.ble.smart.yfblesmartpen.view.popupwindow;

/** The page, drawing and its tools. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PageTest extends ConnectedPage {
    /**
     * The popup the app most recently showed, as Robolectric records it; tests read it right after
     * a tool press.
     */
    private static PopupWindow popup() {
        return shadowOf(AppHost.app()).getLatestPopupWindow();
    }

    /**
     * The button must open its popup here; if that popup were already showing, the press would
     * close it, as the second test checks.
     */
    private void choose(int button, int choice) {
        page.findViewById(button).performClick();
        popup().getContentView().findViewById(choice).performClick();
    }

    @Test
    public void penDownDrawsAStrokeAndHoverDrawsNothing() {
        // A hover point has the flag bit clear, so it must neither count as notes nor paint; the
        // pixel stays fully transparent 0.
        pen.point(false, 16800, 23760);
        assertFalse(proUtils.HasNotes);
        assertEquals(0, Showview.mBitmap.getPixel(256, 376));

        stroke();
        assertTrue(proUtils.HasNotes);
        // After a stroke the sampled pixel is opaque and penDataList holds three entries.
        assertEquals(255, Color.alpha(Showview.mBitmap.getPixel(96, 47)));
        assertEquals(3, proUtils.penDataList.size());
        // Three bytes is shorter than the five SmartPenService needs for a point, so the
        // notification is dropped and the list stays at three.
        pen.notify(new byte[] {1, 0, 0});
        assertEquals(3, proUtils.penDataList.size());
    }

    @Test
    public void eachToolOpensItsPopupWithItsHighlightAndClosesOnASecondPress() {
        // Each pair is a tool button and the view that shows that tool's highlight.
        int[][] tools = {{R.id.pen, R.id.penfocus}, {R.id.back, R.id.backfocus}, {R.id.penerase, R.id.penerasefocus},
                {R.id.color, R.id.colorfocus}, {R.id.camera, R.id.camerafocus}};
        for (int[] tool : tools) {
            page.findViewById(tool[0]).performClick();
            PopupWindow shown = popup();
            assertTrue(shown.isShowing());
            // The highlight is checked by the resource its background drawable was created from.
            assertEquals(R.drawable.focous_press,
                    shadowOf(page.findViewById(tool[1]).getBackground()).getCreatedFromResId());
            page.findViewById(tool[0]).performClick();
            assertFalse(shown.isShowing());
        }
        // Once every popup is closed again, popupwindow.onBackpop must be false.
        assertFalse(popupwindow.onBackpop);
    }

    @Test
    public void widthInkEraserAndClearTakeEffect() {
        // With pencilchoose the stroke leaves (96, 48) transparent; after penchoose the same
        // stroke covers it, in red below.
        choose(R.id.pen, R.id.pencilchoose);
        stroke();
        assertEquals(0, Showview.mBitmap.getPixel(96, 48));
        choose(R.id.pen, R.id.penchoose);
        // Each ink choice must set the paint colour at once; red is chosen last, so the next
        // stroke draws in red.
        int[] inks = {R.id.greenchoose, R.id.bluechoose, R.id.blackchoose, R.id.redchoose};
        int[] colours = {Color.GREEN, Color.BLUE, Color.BLACK, Color.RED};
        for (int i = 0; i < inks.length; i++) {
            choose(R.id.color, inks[i]);
            assertEquals(colours[i], Showview.mPaint.getColor());
        }
        stroke();
        assertEquals(Color.RED, Showview.mBitmap.getPixel(96, 48));

        choose(R.id.penerase, R.id.penerasechoose);
        // The eraser goes down at (4200, 2970) and lifts at (4200, 5000); afterwards (64, 47) is
        // cleared while (128, 47), further right, stays red.
        pen.point(true, 4200, 2970);
        pen.point(false, 4200, 5000);
        assertEquals(0, Showview.mBitmap.getPixel(64, 47));
        assertEquals(Color.RED, Showview.mBitmap.getPixel(128, 47));

        // The clear choice wipes the whole drawing and resets the notes flag.
        choose(R.id.penerase, R.id.penclearchoose);
        assertEquals(0, Showview.mBitmap.getPixel(128, 47));
        assertFalse(proUtils.HasNotes);
    }

    @Test
    public void aChosenPaperBecomesTheBackgroundAndTheGalleryTogglesOnItsButton() {
        page.findViewById(R.id.back).performClick();
        // Picks paper 2 from the gallery in the back popup; the position and the id are both 2.
        AdapterView<?> gallery = popup().getContentView().findViewById(R.id.backgallery);
        gallery.performItemClick(null, 2, 2);
        assertEquals(2, proUtils.backBitmapPosition);
        // The sample at (160, 235) must show the colour this test expects for paper 2.
        assertEquals(0xFFE3F2FD, Showview.mBitmapBackground.getPixel(160, 235));
        // The position is a static field and outlives this test, so it is set back to 0 for the
        // tests after it.
        proUtils.backBitmapPosition = 0;

        // The test expects the first press after a pick to leave no popup showing, and the next
        // press to show one again.
        page.findViewById(R.id.back).performClick();
        assertFalse(popup().isShowing());
        page.findViewById(R.id.back).performClick();
        assertTrue(popup().isShowing());
        // With the pen popup open, a press on back must still bring up a showing popup that holds
        // the gallery.
        page.findViewById(R.id.pen).performClick();
        page.findViewById(R.id.back).performClick();
        assertTrue(popup().getContentView().findViewById(R.id.backgallery) != null && popup().isShowing());
    }

    /** A landscape 80 x 60 picture of one colour. */
    private static File jpeg(File file, int colour) throws Exception {
        // mkdirs creates any missing folders; its result is not checked, so a failure only
        // surfaces when the stream opens.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Even at quality 100, JPEG shifts colours slightly, which is why readers compare with
            // near rather than equality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * True when red, green and blue each differ by less than 12, with alpha ignored; a red channel
     * of 255 read back as 250 passes, while 240 fails.
     */
    private static boolean near(int colour, int pixel) {
        return Math.abs(Color.red(colour) - Color.red(pixel)) < 12 && Math.abs(Color.green(colour) - Color.green(pixel)) < 12
                && Math.abs(Color.blue(colour) - Color.blue(pixel)) < 12;
    }

    /** The gallery that answers a pick: the picked picture's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * The file path every query returns; the test sets it before registering the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query gets one row with a single DATA column holding path, whatever the uri,
            // projection or selection, so the id in the result uri is never read.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPhotoOrAPickedPictureBecomesTheBackground() throws Exception {
        // A stroke comes first, so the check below shows that choosing the camera clears the
        // notes.
        stroke();
        choose(R.id.camera, R.id.pencamerachoose);
        assertFalse(proUtils.HasNotes);
        // The camera request must carry EXTRA_OUTPUT; the test then writes the photo to that path
        // itself.
        ShadowActivity.IntentForResult shot = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        File photo = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try {
            jpeg(photo, Color.RED);
            // The answer is matched to the request intent; because EXTRA_OUTPUT was set, the
            // result carries no data.
            shadowOf(page).receiveResult(shot.intent, Activity.RESULT_OK, null);
            // The 80 x 60 red photo must become a page-sized background, checked by colour at
            // (160, 235) and by size.
            assertTrue(near(Color.RED, Showview.mBitmapBackground.getPixel(160, 235)));
            assertPageSized(Showview.mBitmapBackground);
        } finally {
            // The photo is removed even when an assertion fails, so no later run finds it.
            photo.delete();
        }

        choose(R.id.camera, R.id.penpicchoose);
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The blue picture goes into the app's cache folder, and its path is what Gallery's query
        // will return.
        Gallery.path = jpeg(new File(AppHost.app().getCacheDir(), "blue.jpg"), Color.BLUE).getPath();
        // Registering Gallery under MediaStore.AUTHORITY makes queries on EXTERNAL_CONTENT_URI,
        // which uses that authority, reach it; the id 7 is never read.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        assertNotNull(Showview.mBitmapBackground);
        assertTrue(near(Color.BLUE, Showview.mBitmapBackground.getPixel(160, 235)));
        assertPageSized(Showview.mBitmapBackground);
    }

    private static void assertPageSized(Bitmap bitmap) {
        // Width and height are compared as one "w x h" string, so a failure shows both sizes
        // together.
        assertEquals(YFSmartActivity.maxWidth + " x " + YFSmartActivity.maxHeight, bitmap.getWidth() + " x " + bitmap.getHeight());
    }
}
