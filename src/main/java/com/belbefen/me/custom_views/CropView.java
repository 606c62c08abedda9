/*
 * A freehand lasso view: it draws a bitmap, records touch points in the static points list and
 * renders them as a dashed pink outline. The outline closes, appending the first point and ending
 * tracing, in two cases: a touch lands near the first point after at least 10 points, or the
 * finger lifts with more than 12 points. The view wires the OK, Reset and Cancel buttons that
 * ChooseImageActivity holds statically. OK stores the bitmap and flags in App and finishes the
 * activity, and Reset swaps in a fresh CropView. Those static buttons and llImage must exist
 * before this view is measured.
 */
package com.belbefen.me.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belbefen.me.R;
import com.belbefen.me.activity.ChooseImageActivity;
import com.belbefen.me.others.App;
import com.belbefen.me.utils.Point;

import java.util.ArrayList;
import java.util.List;

public class CropView extends View implements View.OnTouchListener {
    private int mWidth, mHeight;
    /**
     * Static and shared by all instances; each constructor replaces it, so a new view discards the
     * previous outline.
     */
    public static List<Point> points;
    int DIST = 2;
    /**
     * Stays true while tracing and turns false once the outline closes, after which touches add no
     * points.
     */
    boolean flgPathDraw = true;
    Point mfirstpoint = null;
    boolean bfirstpoint = false;
    Point mlastpoint = null;

    private Paint paint;
    Bitmap bitmap, resultingImage;
    Context mContext;
    boolean iswebP;
    Bitmap bitmapOriginal;

    public CropView(Context context, Bitmap bitmap, boolean iswebP) {
        super(context);
        this.mContext = context;
        this.bitmap = bitmap;
        this.iswebP = iswebP;
        this.bitmapOriginal = bitmap;
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        paint.setStrokeWidth(5);
        paint.setColor(getResources().getColor(R.color.pink));
        this.setOnTouchListener(this);
        points = new ArrayList<Point>();
        bfirstpoint = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
        // Runs on every measure pass, so the button listeners are registered again each time.
        showButtons();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap != null) {
            if (!iswebP) {
                // Aligns the bitmap to the bottom-right corner: a 1080x1920 view with a 1000x1500
                // bitmap draws it at (80, 420).
                int x = mWidth - bitmap.getWidth();
                int y = mHeight - bitmap.getHeight();
                // Sizing the view to the bitmap triggers a new layout pass, and with it another
                // onMeasure.
                setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
                canvas.drawBitmap(bitmap, x, y, null);
            } else {
                setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
                canvas.drawBitmap(bitmap, 0, 0, null);
                ChooseImageActivity.btnOk.setVisibility(View.VISIBLE);
                ChooseImageActivity.btnReset.setVisibility(View.VISIBLE);
            }
        } else {
            ChooseImageActivity.btnOk.setVisibility(View.GONE);
            ChooseImageActivity.btnReset.setVisibility(View.GONE);
            Toast.makeText(mContext, "Selected Image is Crouped", Toast.LENGTH_SHORT).show();
        }
        // Draw the traced outline as quadratic curves through every second point
        Path path = new Path();
        boolean first = true;
        // Walks even indices: index 0 starts the path, an even index with a successor curves
        // through it to the next point, and a last even index gets a straight line. With 5 points
        // this gives moveTo p0, quadTo(p2, p3), lineTo p4, so p1 is skipped.
        for (int i = 0; i < points.size(); i += 2) {
            Point point = points.get(i);
            if (first) {
                first = false;
                path.moveTo(point.x, point.y);
            } else if (i < points.size() - 1) {
                Point next = points.get(i + 1);
                path.quadTo(point.x, point.y, next.x, next.y);
            } else {
                mlastpoint = points.get(i);
                path.lineTo(point.x, point.y);
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touch coordinates are truncated to whole pixels.
        Point point = new Point();
        point.x = (int) event.getX();
        point.y = (int) event.getY();
        App.crop = true;
        if (flgPathDraw) {
            if (bfirstpoint) {
                // Once a start point exists, reaching it again closes the outline with an exact
                // copy of the start point instead of the touch point.
                if (comparepoint(mfirstpoint, point)) {
                    points.add(mfirstpoint);
                    flgPathDraw = false;
                    showButtons();
                } else {
                    points.add(point);
                }

            } else {
                points.add(point);
            }
            // Only the first recorded touch becomes the start point.
            if (!bfirstpoint) {
                mfirstpoint = point;
                bfirstpoint = true;
            }
        }
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP) {

            // On lift, the point already added above also becomes the last point.
            mlastpoint = point;
            if (flgPathDraw) {
                if (points.size() > 12) {
                    // Closes on lift only when the last point is not near the first; the near case
                    // already closed during the move.
                    if (comparepoint(mfirstpoint, mlastpoint) == false) {
                        flgPathDraw = false;
                        points.add(mfirstpoint);
                        showButtons();
                    }
                }
            }
        }
        return true;
    }

    // True when the first point lies within 3px of the current one and enough points were traced
    private boolean comparepoint(Point first, Point current) {
        // The box is strict: for current (100, 100), first.x from 98 to 102 passes, and 97 does
        // not.
        int left = (int) (current.x - 3);
        int top = (int) (current.y - 3);
        int right = (int) (current.x + 3);
        int bottom = (int) (current.y + 3);
        if ((left < first.x && first.x < right) && (top < first.y && first.y < bottom)) {
            // With fewer than 10 points, the start point never counts as reached, so tiny loops
            // don't close.
            if (points.size() < 10) {
                return false;
            }
            return true;
        }
        return false;
    }

    private void showButtons() {
        ChooseImageActivity.btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands this view's bitmap and edit flags to App, then finishes the activity.
                App.bitmap = bitmap;
                App.inMuCloset = false;
                App.edit = true;
                App.firstTimeEdit = true;
                ((ChooseImageActivity) mContext).finish();
            }
        });

        ChooseImageActivity.btnReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseImageActivity.llImage.removeAllViews();
                App.crop = false;
                App.inMuCloset = false;
                App.edit = true;
                App.firstTimeEdit = false;
                // The new CropView's constructor clears the static points list, so tracing starts
                // over on the same bitmap.
                ChooseImageActivity.llImage.addView(new CropView(mContext, bitmap, iswebP));
            }
        });

        // Cancel resets only firstTimeEdit before finishing, leaving the other App flags as they
        // were.
        ChooseImageActivity.btnCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                App.firstTimeEdit = false;
                ((ChooseImageActivity) mContext).finish();
            }
        });

    }
}
