/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels. They cover saving the page
 * as a JPEG, naming rules, and the notes list beside the page. They also cover opening a note with
 * the unsaved-page prompt, renaming and deleting, sharing, and leaving. Each test starts from
 * ConnectedPage's cleared, connected page. The helpers press buttons on the latest AlertDialog and
 * idle the looper, so dialog handlers finish before assertions read files, bitmaps or the list.
 */
package yf.ble.smart.yfblesmartpen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import yf.ble.smart.yfblesmartpen.activity.YFSmartActivity;
import yf.ble.smart.yfblesmartpen.utils.SaveTofile;
import yf.ble.smart.yfblesmartpen.utils.proUtils;
import yf.ble.smart.yfblesmartpen.view.Showview;

/** Notes, sharing and the manage menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class NotesTest extends ConnectedPage {
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        // Idling lets any work the button posted to the main looper finish before the caller
        // checks results.
        Pen.idle();
    }

    /** Answers the latest dialog's text field with text, then presses button. */
    private static void answer(int field, String text, int button) {
        ((EditText) dialog().findViewById(field)).setText(text);
        press(button);
    }

    /** Presses the notes button and lets the scroll run its course; returns where it ends. */
    private int toggleNotes() {
        page.findViewById(R.id.notes_check).performClick();
        // One second of looper time lets the smooth scroll run. computeScroll then applies the
        // scroller's final offset, so getScrollX reads where it stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        YFSmartActivity.scrollView.computeScroll();
        return YFSmartActivity.scrollView.getScrollX();
    }

    private void save(String name) {
        stroke();
        page.findViewById(R.id.saveButton).performClick();
        answer(R.id.savefilename_edittext, name, DialogInterface.BUTTON_POSITIVE);
    }

    private static String[] notes() {
        String[] names = new File(SaveTofile.dirPath()).list();
        // File.list gives no order, so names are sorted before comparing. It returns null when the
        // notes folder is missing.
        Arrays.sort(names);
        return names;
    }

    private ListView noteList() {
        return page.findViewById(R.id.notelist);
    }

    private int row(String name) {
        ListView list = noteList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matching on "/" + name keeps "a.jpg" from also matching a row such as "ba.jpg".
            if (list.getAdapter().getItem(i).toString().endsWith("/" + name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /** Long-presses the note called name, then chooses item (0 rename, 1 delete). */
    private void longPress(String name, int item) {
        int i = row(name);
        // The listener is called directly with a null view and with the row as both position and
        // id. clickOnItem then picks from the item dialog it opened.
        noteList().getOnItemLongClickListener().onItemLongClick(noteList(), null, i, i);
        shadowOf(dialog()).clickOnItem(item);
    }

    private void tap(String name) {
        noteList().performItemClick(null, row(name), row(name));
        Pen.idle();
    }

    /** A pen-down line across the page at screen row y. */
    private void line(int y) {
        // Screen row y becomes pen units by the 63.19 scale kept in integers: y = 200 gives 200 *
        // 6319 / 100 = 12638. x runs from 2100 to 10500, screen 32 to 160, so x = 96 lies inside
        // every line.
        pen.point(true, 2100, y * 6319 / 100);
        pen.point(true, 10500, y * 6319 / 100);
        pen.point(false, 10500, y * 6319 / 100);
    }

    private static boolean inked(android.graphics.Bitmap bitmap, int y) {
        // A pixel counts as ink when its red channel at x = 96 is under 100, which the default
        // black strokes meet.
        return Color.red(bitmap.getPixel(96, y)) < 100;
    }

    @Test
    public void savesThePageUnderItsNameATimeSuffixOrATimestamp() {
        // With nothing drawn since the clear, saving only toasts nullNotes.
        page.findViewById(R.id.saveButton).performClick();
        Pen.idle();
        assertEquals(page.getString(R.string.nullNotes), ShadowToast.getTextOfLatestToast());

        save("note");
        assertArrayEquals(new String[] {"note.jpg"}, notes());
        // A save clears HasNotes and leaves the stroke layer transparent (pixel 0), while the file
        // keeps the stroke at (96, 47).
        assertFalse(proUtils.HasNotes);
        assertEquals(0, Showview.mBitmap.getPixel(96, 47));
        assertTrue(Color.red(BitmapFactory.decodeFile(SaveTofile.dirPath() + "note.jpg").getPixel(96, 47)) < 100);

        // The second "note" collides and gets a six-digit suffix. The blank name gets a
        // fourteen-digit timestamp, which sorts first because digits come before letters.
        save("note");
        save(" ");
        String[] names = notes();
        assertEquals(3, names.length);
        assertTrue(names[0], names[0].matches("\\d{14}\\.jpg"));
        assertTrue(names[2], names[2].matches("note\\d{6}\\.jpg"));
    }

    @Test
    public void notesListShowsNotesAndATappedOneBecomesTheBackground() {
        save("first");
        assertEquals(YFSmartActivity.maxWidth, toggleNotes());
        ListView list = noteList();
        assertEquals(1, list.getAdapter().getCount());
        // The notes database file exists once the list has been shown.
        assertTrue(AppHost.app().getDatabasePath("notesync.db").exists());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("first.jpg", ((TextView) row.findViewById(R.id.notelistitem_name)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.notelistitem_icon)).getDrawable());

        tap("first.jpg");
        assertTrue(proUtils.checkNotes);
        assertTrue(inked(Showview.mBitmapBackground, 47));

        // A second press scrolls back to the page.
        assertEquals(0, toggleNotes());
    }

    @Test
    public void aTappedNoteOpensOnceTheUnsavedPageIsSavedOrNot() {
        // b holds only row 200 and a only row 47, because each save clears the stroke layer.
        line(200);
        page.findViewById(R.id.saveButton).performClick();
        answer(R.id.savefilename_edittext, "b", DialogInterface.BUTTON_POSITIVE);
        save("a");
        toggleNotes();
        tap("a.jpg");
        line(350);
        // Drawing over an opened note makes the next tap ask to save first; a stays the background
        // while the prompt is up.
        tap("b.jpg");
        assertEquals(page.getString(R.string.savetitle), shadowOf(dialog()).getMessage().toString());
        assertTrue(inked(Showview.mBitmapBackground, 47));
        // Saving as c merges a's row 47 with the new row 350. Then b opens as the background and
        // the stroke layer is left empty.
        answer(R.id.savefilename_edittext, "c", DialogInterface.BUTTON_POSITIVE);
        android.graphics.Bitmap c = BitmapFactory.decodeFile(SaveTofile.dirPath() + "c.jpg");
        assertTrue(inked(c, 47) && inked(c, 350) && !inked(c, 200));
        assertTrue(inked(Showview.mBitmapBackground, 200) && !inked(Showview.mBitmapBackground, 47));
        assertEquals(0, Showview.mBitmap.getPixel(96, 350));
        assertEquals(3, noteList().getAdapter().getCount());

        line(350);
        tap("a.jpg");
        // Declining still opens a but keeps the unsaved line: HasNotes stays set and row 350 stays
        // opaque on the stroke layer.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(inked(Showview.mBitmapBackground, 47) && !inked(Showview.mBitmapBackground, 200));
        assertTrue(proUtils.HasNotes);
        assertEquals(255, Color.alpha(Showview.mBitmap.getPixel(96, 350)));
    }

    @Test
    public void renamesAndDeletesNotes() {
        save("a");
        save("b");
        toggleNotes();
        longPress("a.jpg", 0);
        assertEquals("a", ((EditText) dialog().findViewById(R.id.savefilename_edittext)).getText().toString());
        // An empty new name is refused with a toast, and the file keeps its name.
        answer(R.id.savefilename_edittext, "", DialogInterface.BUTTON_POSITIVE);
        assertEquals(page.getString(R.string.note_modify_name_isEmpty), ShadowToast.getTextOfLatestToast());

        longPress("a.jpg", 0);
        answer(R.id.savefilename_edittext, "c", DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[] {"b.jpg", "c.jpg"}, notes());
        assertEquals(2, noteList().getAdapter().getCount());

        longPress("c.jpg", 0);
        answer(R.id.savefilename_edittext, "b", DialogInterface.BUTTON_POSITIVE);
        assertEquals(page.getString(R.string.title_modify_name_exists), shadowOf(dialog()).getMessage().toString());
        // Renaming onto a name in use asks first; accepting leaves only b.jpg.
        press(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[] {"b.jpg"}, notes());

        // Item 1 deletes; its confirm removes both the file and the row.
        longPress("b.jpg", 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[] {}, notes());
        assertEquals(0, noteList().getAdapter().getCount());
    }

    private Intent share(int type) {
        page.findViewById(R.id.loadNotes).performClick();
        shadowOf(dialog()).clickOnItem(type);
        // The share choice starts a chooser; the wrapped intent in EXTRA_INTENT carries the type
        // and the file stream.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesThePageAsAPdfOrAJpeg() throws Exception {
        stroke();
        Intent pdf = share(0);
        assertEquals("application/pdf", pdf.getType());
        String path = ((Uri) pdf.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        assertTrue(path.startsWith(SaveTofile.shareFile));
        // PdfReader opens the written file and finds a single page.
        assertEquals(1, new PdfReader(path).getNumberOfPages());

        Intent jpeg = share(1);
        assertEquals("image/*", jpeg.getType());
        String image = ((Uri) jpeg.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        assertTrue(Color.red(BitmapFactory.decodeFile(image).getPixel(96, 47)) < 100);
    }

    @Test
    public void renamesThePenAndGoesBackToTheListSavingAndDisconnecting() {
        page.findViewById(R.id.EverBack).performClick();
        shadowOf(dialog()).clickOnItem(0);
        answer(R.id.devicename_edittext, "Desk pen", DialogInterface.BUTTON_POSITIVE);

        stroke();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back with strokes on the page asks first; the negative button keeps the page open.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(page.isFinishing());
        page.findViewById(R.id.EverBack).performClick();
        shadowOf(dialog()).clickOnItem(1);
        // The leave item's positive button saves the unsaved page under a timestamp, closes the
        // pen's GATT link and finishes the page.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
        assertEquals(1, notes().length);
        assertTrue(notes()[0].matches("\\d{14}\\.jpg"));
        assertTrue(shadowOf(pen.gatt).isClosed());

        controller.pause().stop().destroy();
        // Once the page is gone, the restarted pen list shows the new name on its first row.
        pen.list.restart().resume();
        Pen.idle();
        ListView list = pen.list.get().findViewById(R.id.device_list);
        assertEquals("Desk pen", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textname)).getText());
    }
}
