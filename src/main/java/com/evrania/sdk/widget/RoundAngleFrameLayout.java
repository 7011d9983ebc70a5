/*
 * Rounds the corners of a FrameLayout. It draws the children into an offscreen layer, then erases
 * corner wedges with a DST_OUT paint, which leaves those areas transparent. Radii come from layout
 * attributes resolved by name at construction, and the shared radius is the default for any corner
 * not set on its own. Each corner helper builds a path from the corner's two edges and a quarter
 * arc, and draws it only when that corner's radius is positive.
 */
package com.evrania.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.ResourceIdUtil;

public class RoundAngleFrameLayout extends FrameLayout {

    public static final String TAG = "RoundAngleFrameLayout";

    /**
     * Round angle Paint.
     */
    private Paint roundPaint;

    /**
     * 全圆角 简单处理直接使用画笔
     */
    private Paint imagePaint;

    /**
     * 圆角半径 px.
     */
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    public RoundAngleFrameLayout(Context context) {
        this(context, null);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public RoundAngleFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With no attribute set, every radius stays 0 and no corner is erased.
        float defaultRadius = 0f;
        if (attrs != null) {
            int attrsArray[] = new int[] {
                    ResourceIdUtil.getAttrsId(context, "radius"),
                    ResourceIdUtil.getAttrsId(context, "topLeftRadius"),
                    ResourceIdUtil.getAttrsId(context, "topRightRadius"),
                    ResourceIdUtil.getAttrsId(context, "bottomLeftRadius"),
                    ResourceIdUtil.getAttrsId(context, "bottomRightRadius")
            };
            for (int i = 0; i < attrsArray.length; i++) {
                R2Logger.e(TAG, "" + attrsArray[i]);
            }
            // Values come back in attrsArray's own order, so each is read by its position there.
            TypedArray a = context.obtainStyledAttributes(attrs, attrsArray);

            // Example: radius=8dp with only topLeftRadius=4dp gives 4dp for the top-left corner
            // and 8dp for the other three, all returned in pixels.
            defaultRadius = a.getDimension(0, 0f);
            topLeftRadius = a.getDimension(1, defaultRadius);
            topRightRadius = a.getDimension(2, defaultRadius);
            bottomLeftRadius = a.getDimension(3, defaultRadius);
            bottomRightRadius = a.getDimension(4, defaultRadius);

            a.recycle();
        }

        roundPaint = new Paint();
        roundPaint.setColor(Color.WHITE);
        roundPaint.setAntiAlias(true);
        roundPaint.setStyle(Paint.Style.FILL);
        // DST_OUT clears destination pixels in proportion to this paint's alpha. Opaque white
        // therefore erases the wedge fully, and the colour itself never shows.
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        imagePaint = new Paint();
        imagePaint.setXfermode(null);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        RectF bounds = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        // The separate layer confines the erase to the children's pixels. Without it, DST_OUT
        // would also clear whatever the parent drew beneath this view.
        canvas.saveLayer(bounds, imagePaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);

        // Only the bottom corners are cut out.
        drawBottomLeft(canvas);
        drawBottomRight(canvas);

        // Pops the layer and composites the rounded result onto the parent canvas.
        canvas.restore();
    }


    /**
     * 画左上角.
     */
    private void drawTopLeft(Canvas canvas) {
        if (topLeftRadius > 0) {
            Path path = new Path();
            path.moveTo(0, topLeftRadius);
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            // Starting at -90 degrees and sweeping -90 runs counterclockwise from the top point
            // (r, 0) to the left point (0, r). The closed path is the part of the corner square
            // outside the circle.
            path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2),-90, -90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }


    /**
     * 画右上角.
     */
    private void drawTopRight(Canvas canvas) {
        if (topRightRadius > 0) {
            int width = getWidth();

            Path path = new Path();
            path.moveTo(width - topRightRadius, 0);
            path.lineTo(width,  0);
            path.lineTo(width, topRightRadius);
            // The arc runs from (width, r) back to (width - r, 0), which closes the top-right
            // wedge.
            path.arcTo(new RectF(width - topRightRadius * 2, 0, width, topRightRadius * 2),0, -90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }


    /**
     * 画左下角.
     */
    private void drawBottomLeft(Canvas canvas) {
        if (bottomLeftRadius > 0) {
            int height = getHeight();

            Path path = new Path();
            path.moveTo(0, height - bottomLeftRadius);
            path.lineTo(0, height);
            path.lineTo(bottomLeftRadius,  height);
            // Example with radius 20 and height 100: the oval is (0, 60)-(40, 100). The arc runs
            // from (20, 100) at 90 degrees to (0, 80) at 180, and closing it leaves the part of
            // the 20 by 20 corner outside the circle.
            path.arcTo(new RectF(0, height - bottomLeftRadius * 2, bottomLeftRadius * 2, height),90, 90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }


    /**
     * 画右下角.
     */
    private void drawBottomRight(Canvas canvas) {
        if (bottomRightRadius > 0) {
            int height = getHeight();
            int width = getWidth();

            Path path = new Path();
            path.moveTo(width - bottomRightRadius, height);
            path.lineTo(width, height);
            path.lineTo(width,  height - bottomRightRadius);
            // Sweeping from 0 to 90 degrees goes from (width, height - r) to (width - r, height),
            // which both match the path's own endpoints.
            path.arcTo(new RectF(width - bottomRightRadius * 2, height - bottomRightRadius * 2, width, height),0, 90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }
}
