package yf.ble.smart.yfblesmartpen.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Where notes and shared files are kept on external storage. */
public class SaveTofile {
    /** Files made for sharing; kept out of the notes folder, whose every file is a note. */
    public static String shareFile = Environment.getExternalStorageDirectory().getPath() + "/YFSmartPen/share/";

    /** The notes folder. */
    public static String dirPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/YFSmartPen/notes/";
    }

    /** Writes bitmap as name + ".jpg" in the notes folder. */
    public static void saveFile(String name, Bitmap bitmap) {
        File dir = new File(dirPath());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("SaveTofile", "saveFile: " + e);
        }
    }

    public static boolean existFile(String fileName) {
        return new File(dirPath() + fileName).exists();
    }
}
