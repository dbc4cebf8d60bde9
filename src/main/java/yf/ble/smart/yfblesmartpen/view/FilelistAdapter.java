/*
 * Adapter that shows one text row per string. The row count, the items and the texts are all read
 * live from the static YFSmartActivity.listArray, so changes to that list show up after
 * notifyDataSetChanged.
 */
package yf.ble.smart.yfblesmartpen.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import yf.ble.smart.yfblesmartpen.R;
import yf.ble.smart.yfblesmartpen.activity.YFSmartActivity;

public class FilelistAdapter extends BaseAdapter {
    private List<String> array = null;
    private Context mContext;

    static public class ViewHolder {

        TextView tView;
    }

    public FilelistAdapter(List<String> list, Context cxt) {
        array = list;
        mContext = cxt;
    }

    @Override
    public int getCount() {
        // Read on every call, so the count always matches the current size of the shared static
        // list.
        return YFSmartActivity.listArray.size();
    }

    @Override
    public Object getItem(int position) {
        return YFSmartActivity.listArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder mholder;
        if (view == null) {
            mholder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.listitem, null);
            mholder.tView = (TextView) view.findViewById(R.id.filename);
            view.setTag(mholder);
        } else {
            mholder = (ViewHolder) view.getTag();
        }
        // Set on every bind, since a recycled row may carry whatever background it was given
        // before.
        mholder.tView.setBackgroundResource(R.drawable.evernotebuttondraw);
        mholder.tView.setText(YFSmartActivity.listArray.get(position));
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
