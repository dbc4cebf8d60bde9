package yf.ble.smart.yfblesmartpen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/** The page screen's scroller: its children stand side by side, each one screen wide. */
public class HorzScrollMain extends HorizontalScrollView {
    public static FilelistAdapter fileAdapter;

    public HorzScrollMain(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lays children side by side and shows child index. */
    public void initView(View[] children, final int index) {
        final int width = getResources().getDisplayMetrics().widthPixels;
        LinearLayout row = new LinearLayout(getContext());
        for (View child : children) {
            row.addView(child, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addView(row);
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(index * width, 0);
            }
        });
    }
}
