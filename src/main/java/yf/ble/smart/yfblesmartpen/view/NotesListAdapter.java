/*
 * Lists the files in SaveTofile's note directory, with each file's name, a state marker and a
 * thumbnail scaled to the drawing area. getFlashFile reads the directory into three parallel
 * arrays indexed by row position. The constructor calls it, and so does every
 * notifyDataSetChanged, before the list redraws. Until a directory read has succeeded the arrays
 * stay null, and getCount reports no rows.
 */
package yf.ble.smart.yfblesmartpen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import yf.ble.smart.yfblesmartpen.R;
import yf.ble.smart.yfblesmartpen.activity.YFSmartActivity;
import yf.ble.smart.yfblesmartpen.utils.SaveTofile;
import yf.ble.smart.yfblesmartpen.utils.SyncNotesSqlite;

public class NotesListAdapter extends BaseAdapter {
    /**
     * note_name, note_path and note_state are filled together with one entry per file, so each
     * index is one row.
     */
    private String[] note_name = null;
    private String[] note_path = null;
    private int[] note_state = null;
    private Context mcontext = null;

    public NotesListAdapter(Context cxt) {
        mcontext = cxt;
        getFlashFile();
    }

    @Override
    public int getCount() {
        return note_state == null ? 0 : note_state.length;
    }

    @Override
    public Object getItem(int position) {
        return note_path == null ? null : note_path[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mcontext).inflate(R.layout.note_listitem, null);
            holder.note_name = (TextView) view.findViewById(R.id.notelistitem_name);
            holder.note_state = (ImageView) view.findViewById(R.id.notelistitem_img);
            holder.note_icon = (ImageView) view.findViewById(R.id.notelistitem_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.note_name.setText(note_name[position]);
        // State 1 shows the marker and any other value hides it; both branches are needed because
        // views are recycled.
        if (note_state[position] == 1) {
            holder.note_state.setVisibility(View.VISIBLE);
        } else {
            holder.note_state.setVisibility(View.GONE);
        }
        // The file may have been deleted since the last directory read. Clearing the icon then
        // stops a recycled row from keeping an earlier thumbnail.
        File f = new File(note_path[position]);
        if (f.exists())
            holder.note_icon.setImageBitmap(getIcon(note_path[position]));
        else
            holder.note_icon.setImageBitmap(null);
        return view;
    }

    // Scales the image to a third of the drawing area
    private Bitmap getIcon(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int x = bitmap.getWidth();
        int y = bitmap.getHeight();

        // Each axis is scaled on its own, so the thumbnail takes the drawing area's proportions
        // rather than the image's. For example, maxWidth 1080 and a 540-wide image give 1080/3/540
        // ≈ 0.667, a 360-pixel-wide thumbnail.
        float scalex = YFSmartActivity.maxWidth * 1.0f / 3 / x;
        float scaley = YFSmartActivity.maxHeight * 1.0f / 3 / y;
        Matrix matrix = new Matrix();
        matrix.setScale(scalex, scaley);

        Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, 0, x, y, matrix, true);
        bitmap.recycle();
        return mBitmap;
    }

    @Override
    public void notifyDataSetChanged() {
        // The directory is read again before super, so getCount and getView see the new arrays on
        // redraw.
        getFlashFile();
        super.notifyDataSetChanged();
    }

    static public class ViewHolder {
        TextView note_name;
        ImageView note_state;
        ImageView note_icon;
    }

    private void getFlashFile() {
        String dirpath = SaveTofile.dirPath();
        File dir = new File(dirpath);
        // If the directory does not exist, the arrays keep their previous contents, or stay null
        // on the first call.
        if (dir.exists()) {
            File[] array = dir.listFiles();
            // Rows follow the order listFiles returns, which java.io.File leaves unspecified.
            int count = array.length;
            note_name = new String[count];
            note_path = new String[count];
            note_state = new int[count];
            int i = 0;
            SyncNotesSqlite sql = new SyncNotesSqlite();
            sql.open(mcontext);
            for (File file : array) {
                note_name[i] = file.getName();
                note_path[i] = file.getAbsolutePath();
                String id = file.getName().substring(0, file.getName().length() - 4);
                note_state[i] = 0;
                i++;
            }
        }
    }
}
