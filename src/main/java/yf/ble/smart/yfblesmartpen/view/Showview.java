package yf.ble.smart.yfblesmartpen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import yf.ble.smart.yfblesmartpen.activity.YFSmartActivity;
import yf.ble.smart.yfblesmartpen.utils.proUtils;

/**
 * The page: the paper (mBitmapBackground) with the strokes (mBitmap) over it. Pen strokes are drawn
 * on mBitmap with mPaint, which the tools change; a hovering pen is only marked on screen.
 */
public class Showview extends View {
    public static Bitmap mBitmap;
    public static Bitmap mBitmapBackground;
    public static Canvas mCanvas;
    public static Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static boolean penOrtouch = false;

    static {
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(2);
    }

    private final Paint hangPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;
    private PointF hang;

    public Showview(Context context, AttributeSet attrs) {
        super(context, attrs);
        hangPaint.setColor(Color.GRAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The page gets its stroke layer and paper on its first show.
        if (mBitmap == null || mBitmap.isRecycled() || mBitmapBackground == null) {
            YFSmartActivity.BackClear();
        }
    }

    public void startDraw(float x, float y) {
        hang = null;
        mCanvas.drawPoint(x, y, mPaint);
        record(x, y);
    }

    public void moveDraw(float x, float y) {
        mCanvas.drawLine(lastX, lastY, x, y, mPaint);
        record(x, y);
    }

    public void upDraw(float x, float y) {
        moveDraw(x, y);
    }

    /** Marks where the pen hovers, without drawing on the page. */
    public void HangDraw(float x, float y) {
        hang = new PointF(x, y);
        invalidate();
    }

    private void record(float x, float y) {
        lastX = x;
        lastY = y;
        proUtils.penDataList.add(new PointF(x, y));
        proUtils.HasNotes = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmapBackground != null) {
            canvas.drawBitmap(mBitmapBackground, 0, 0, null);
        }
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        if (hang != null) {
            canvas.drawCircle(hang.x, hang.y, 6, hangPaint);
        }
    }
}
