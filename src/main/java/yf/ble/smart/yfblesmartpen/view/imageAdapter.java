/*
 * Feeds the fixed backId array of paper drawables to a Gallery. Each position is its index in
 * backId, which is also the value kept as the chosen paper. getView reuses a recycled ImageView
 * and stretches the drawable into a thumbnail.
 */
package yf.ble.smart.yfblesmartpen.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import yf.ble.smart.yfblesmartpen.R;

/** The papers a page can have, shown in the paper popup. */
public class imageAdapter extends BaseAdapter {
    public static int[] backId = {R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5};
    private final Context context;

    public imageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return backId.length;
    }

    @Override
    public Object getItem(int position) {
        return backId[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = convertView == null ? new ImageView(context) : (ImageView) convertView;
        // The size is 80 dp. At a density of 2.0 that is 160 px wide, and size * 4 / 3 makes it
        // 213 px tall after integer division.
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        image.setLayoutParams(new Gallery.LayoutParams(size, size * 4 / 3));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(backId[position]);
        return image;
    }
}
