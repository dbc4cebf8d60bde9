package yf.ble.smart.yfblesmartpen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.PopupWindow;

import java.io.File;

import yf.ble.smart.yfblesmartpen.R;
import yf.ble.smart.yfblesmartpen.activity.YFSmartActivity;
import yf.ble.smart.yfblesmartpen.utils.proUtils;

/** The page's tool popups, one at a time, each opened by its tool button and closed by close...(). */
public class popupwindow {
    public static boolean onBackpop = false;
    private static PopupWindow backPop, penPop, penerasePop, colorPop, pencameraPop;

    /** Inflates layout with listener on the views ids. */
    private static View inflate(Context ctx, int layout, View.OnClickListener listener, int... ids) {
        View view = LayoutInflater.from(ctx).inflate(layout, null);
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(listener);
        }
        return view;
    }

    /** Shows view over the tool bar, or by anchor when one is given. */
    private static PopupWindow show(Context ctx, View view, View anchor) {
        PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (anchor != null) {
            pop.showAsDropDown(anchor);
        } else {
            pop.showAtLocation(((Activity) ctx).getWindow().getDecorView(), Gravity.BOTTOM, 0,
                    YFSmartActivity.bottomView.getHeight());
        }
        return pop;
    }

    private static PopupWindow close(PopupWindow pop) {
        if (pop != null) {
            pop.dismiss();
        }
        return null;
    }

    /** Redraws the page after a tool has changed it. */
    private static void refresh(Context ctx) {
        ((Activity) ctx).findViewById(R.id.showview).invalidate();
    }

    /** Paper: the chosen one becomes the page's background, under the strokes. */
    public static void backpopup(final Context ctx) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.viewbackground, null);
        Gallery gallery = (Gallery) view.findViewById(R.id.backgallery);
        gallery.setAdapter(new imageAdapter(ctx));
        gallery.setSelection(proUtils.backBitmapPosition);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                proUtils.backBitmapPosition = position;
                Bitmap paper = BitmapFactory.decodeResource(ctx.getResources(), imageAdapter.backId[position]);
                Showview.mBitmapBackground = Bitmap.createScaledBitmap(paper, YFSmartActivity.maxWidth, YFSmartActivity.maxHeight, true);
                refresh(ctx);
            }
        });
        backPop = show(ctx, view, null);
        onBackpop = true;
    }

    /** Leaves onBackpop telling whether the gallery was open, which backListener reads after chooseWidgetDismiss. */
    public static void closeBackpopup() {
        onBackpop = backPop != null;
        backPop = close(backPop);
    }

    /** Pen or pencil: the stroke width of what is drawn next. */
    public static void penpopup(Context ctx) {
        penPop = show(ctx, inflate(ctx, R.layout.paintwidth, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Showview.mPaint.setStrokeWidth(v.getId() == R.id.penchoose ? 5 : 2);
                YFSmartActivity.chooseWidgetDismiss(0);
            }
        }, R.id.penchoose, R.id.pencilchoose), null);
    }

    public static void closePenpopup() {
        penPop = close(penPop);
    }

    /** Eraser: the pen erases strokes where it passes. Clear: the page is emptied. */
    public static void penerasepopup(final Context ctx) {
        penerasePop = show(ctx, inflate(ctx, R.layout.penerasepop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.penerasechoose) {
                    Showview.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    Showview.mPaint.setStrokeWidth(30);
                } else {
                    YFSmartActivity.BackClear();
                    refresh(ctx);
                }
                YFSmartActivity.chooseWidgetDismiss(0);
            }
        }, R.id.penerasechoose, R.id.penclearchoose), null);
    }

    public static void closePenerasepop() {
        penerasePop = close(penerasePop);
    }

    /** The ink of what is drawn next. */
    public static void colorpopup(Context ctx, View anchor) {
        colorPop = show(ctx, inflate(ctx, R.layout.colorlayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                Showview.mPaint.setColor(id == R.id.greenchoose ? Color.GREEN : id == R.id.redchoose ? Color.RED
                        : id == R.id.bluechoose ? Color.BLUE : Color.BLACK);
                YFSmartActivity.chooseWidgetDismiss(0);
            }
        }, R.id.greenchoose, R.id.redchoose, R.id.bluechoose, R.id.blackchoose), anchor);
    }

    public static void closeColorpop() {
        colorPop = close(colorPop);
    }

    /**
     * Camera or picture: the current page is kept first, then a photo (request 0, written to the
     * camera path) or a picked picture (request 2) becomes the background in onActivityResult.
     */
    public static void pencamerapopup(final Context ctx) {
        pencameraPop = show(ctx, inflate(ctx, R.layout.pencamera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YFSmartActivity.chooseWidgetDismiss(0);
                ((YFSmartActivity) ctx).saveCarmeraNotes();
                if (v.getId() == R.id.pencamerachoose) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/mnt/sdcard/iNoteCamera.jpg")));
                    ((Activity) ctx).startActivityForResult(intent, 0);
                } else {
                    ((Activity) ctx).startActivityForResult(
                            new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                }
            }
        }, R.id.pencamerachoose, R.id.penpicchoose), null);
    }

    public static void closePencamerapop() {
        pencameraPop = close(pencameraPop);
    }
}
