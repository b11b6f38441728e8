/*
 * Draws an image clipped by an integer type: 0 rounds all corners, 1 makes a circle, and 2 to 9
 * round one side or one corner. init reads the type and radius from layout attributes and prepares
 * a masking paint. onSizeChanged then builds the corner radii and clip path from the view size,
 * and installs an outline provider for types 0 and 1. On API 28 and above, onDraw clips by that
 * outline or by the path; below API 28 it masks a saved layer with the path.
 */
package com.drasavik.vidtubeapp.img;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.drasavik.vidtubeapp.R;
import com.drasavik.vidtubeapp.util.DensityUtils;

public class RoundImageView extends AppCompatImageView {

    public Paint paint;
    public int roundType = 0;
    /**
     * Radii as x,y pairs for top-left, top-right, bottom-right and bottom-left, the order
     * Path.addRoundRect expects; onSizeChanged replaces it for every type except 1.
     */
    public float[] cornerRadii = new float[]{5f,5f,5f,5f,5f,5f,5f,5f};
    public Path clipPath;
    public RectF contentRect;
    public int viewWidth;
    public int viewHeight;
    public int circleRadius;
    /**
     * Corner radius in pixels; init converts it from dp, and for type 1 onSizeChanged overwrites
     * it with half the smaller side.
     */
    public int radius = 0;
    public int centerX;
    public int centerY;
    public ViewOutlineProvider outlineProvider;
    public RoundImageView(Context context) {
        this(context,null);
    }
    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }
    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clipPath = new Path();
        init(context,attrs);
    }
    public final void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Index 1 of the styleable is read as the type (default 0) and index 0 as the radius
            // in dp (default 5), which DensityUtils.dpToPx turns into pixels.
            TypedArray roundConfig = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            roundType = roundConfig.getInt(1, 0);
            radius = DensityUtils.dpToPx(context,roundConfig.getInt(0, 5));
            // Recycling must come after both reads, since the array may not be used once recycled.
            roundConfig.recycle();
        }else {
            //default
            roundType = 0;
            radius = DensityUtils.dpToPx(context,5.0F);
        }

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // DST_IN keeps only the destination pixels covered by this opaque fill, so drawing the
        // path over the image below API 28 erases everything outside the path.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // test API 28
        if (Build.VERSION.SDK_INT >= 28) {
            // all-corners and circle types are clipped by the outline provider
            if (roundType != 0 && roundType != 1) {
                canvas.clipPath(clipPath);
            }
            super.onDraw(canvas);
        }else {
            // The layer isolates the image so the DST_IN path masks only the image and not what
            // lies beneath the view; restore then composites the masked layer back. If the type
            // was 1 from the start, contentRect stays null and the layer spans the whole canvas.
            canvas.saveLayer(contentRect, null, Canvas.ALL_SAVE_FLAG);
            super.onDraw(canvas);
            canvas.drawPath(clipPath, paint);
            canvas.restore();
        }
    }
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (clipPath == null) {
            clipPath = new Path();
        }
        if (roundType == 1) { // 0 all corners, 1 circle, 2-9 selected corners
            // The circle's radius and radius both take the smaller half-size. For example,
            // 200x100 gives a circle of radius 50 centred at (100,50), and radius 50.
            circleRadius = Math.min(w, h)/2;
            centerX = w/2;
            centerY = h/2;
            clipPath.reset();
            clipPath.addCircle(centerX, centerY, circleRadius, Path.Direction.CW);
            radius = Math.min(centerX, centerY);
        } else if (roundType != 0){
            // Each case fills only the pairs for the named corners; for example, LEFT (2) with
            // radius 10 gives {10,10,0,0,0,0,10,10}, which rounds top-left and bottom-left.
            switch (roundType) {
                case 2: // LEFT
                    cornerRadii = new float[]{radius,radius,0,0,0,0,radius,radius};
                    break;
                case 3: // RIGHT
                    cornerRadii = new float[]{0,0,radius,radius,radius,radius,0,0};
                    break;
                case 4: // TOP
                    cornerRadii = new float[]{radius,radius, radius,radius,0,0,0,0};
                    break;
                case 5: // BOTTOM
                    cornerRadii = new float[]{0,0,0,0,radius,radius,radius,radius};
                    break;
                case 6: // LT
                    cornerRadii = new float[]{radius,radius,0,0,0,0,0,0};
                    break;
                case 7: // LB
                    cornerRadii = new float[]{0,0,0,0,0,0,radius,radius};
                    break;
                case 8: // RT
                    cornerRadii = new float[]{0,0,radius,radius,0,0,0,0};
                    break;
                case 9: // RB
                    cornerRadii = new float[]{0,0,0,0,radius,radius,0,0};
                    break;
                // Other values keep the previous cornerRadii, which start at 5 px on every corner.
                default:break;
            }
        }else {
            cornerRadii = new float[]{radius,radius,radius,radius,radius,radius,radius,radius};
        }
        // The path is rebuilt only on the first layout or on a real size change, inset by padding.
        // Radii or a type set later through the setters reach the path only at the next size
        // change. Type 1 keeps the circle built above.
        if (roundType != 1 && (contentRect == null || w != viewWidth || h != viewHeight)) {
            contentRect = new RectF(getPaddingLeft(), getPaddingTop(),
                    w - getPaddingRight(), h - getPaddingBottom());
            clipPath.reset();
            clipPath.addRoundRect(contentRect, cornerRadii, Path.Direction.CW);
        }

        // Stored after the comparison above so that the comparison sees the previous size;
        // getOutline reads these values later.
        viewWidth = w;
        viewHeight = h;
        setClipToOutline(true);
        // Types 0 and 1 rely on the outline on API 28 and above. One provider is created and
        // reused, and it reads roundType, radius and the stored size each time the outline is
        // queried.
        if (roundType == 0 || roundType ==1) {
            if (outlineProvider == null) {
                outlineProvider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        if (roundType == 0) {
                            // The outline spans the full view and ignores padding, unlike the
                            // padded contentRect.
                            outline.setRoundRect(0, 0, viewWidth, viewHeight, radius);
                        } else if (roundType == 1) {
                            // setOval over the full bounds gives an ellipse on a non-square view,
                            // while the path used below API 28 is the inscribed circle.
                            outline.setOval(0, 0, viewWidth, viewHeight);
                        }
                    }
                };
            }
            setOutlineProvider(outlineProvider);
        }
    }

    /**
     * Only stores the value and redraws; the clip path and outline provider are updated only in
     * onSizeChanged.
     */
    public void setRadius(int radius) {
        this.radius =  radius;
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    /**
     * onDraw uses the new type at once, but the path and outline provider follow only after the
     * next onSizeChanged.
     */
    public void setRoundType(int type) {
        this.roundType = type;
        invalidate();
    }

    public int getRoundType() {
        return roundType;
    }
}
