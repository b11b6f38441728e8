/*
 * Fills a one-color rectangle for an animation layer. The constructor takes the color from the
 * layer model. t computes a combined alpha, maps the four corners through the given matrix and
 * fills them as a closed path. e reports the same rectangle, mapped through o, as bounds. A
 * color-filter override can be set or cleared through property K.
 */
package app.anim.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.k0_2;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.a_2;

import o.q_2;

public class SolidLayer extends a_2 {
    public final RectF rect;
    public final Paint paint;
    public final float[] points;
    public final Path path;
    public final Layer layerModel;
    @Nullable
    public o.a_2<ColorFilter, ColorFilter> colorFilterAnimation;

    public SolidLayer(LottieDrawable lottieDrawable, Layer layer) {
        super(lottieDrawable, layer);
        this.rect = new RectF();
        this.paint = new m.a_2();
        this.points = new float[8];
        this.path = new Path();
        this.layerModel = layer;
        // t recomputes the alpha before any fill it performs.
        this.paint.setAlpha(0);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(layer.o());
    }

    @Override
    public <T> void b(T property, @Nullable y.c_2<T> callback) {
        super.b(property, callback);
        if (property == k0_2.K) {
            if (callback == null) {
                this.colorFilterAnimation = null;
            } else {
                this.colorFilterAnimation = new q_2(callback);
            }
        }
    }

    @Override
    public void e(RectF rectF, Matrix matrix, boolean applyParents) {
        super.e(rectF, matrix, applyParents);
        this.rect.set(0.0f, 0.0f, this.layerModel.q(), this.layerModel.p());
        this.o.mapRect(this.rect);
        rectF.set(this.rect);
    }

    @Override
    public void t(Canvas canvas, Matrix matrix, int parentAlpha) {
        // A color whose own alpha is 0 skips drawing entirely and leaves the paint untouched.
        int colorAlpha = Color.alpha(this.layerModel.o());
        if (colorAlpha == 0) {
            return;
        }
        // Multiplies three fractions: parent alpha over 255, color alpha over 255, and the percent
        // from x.h(), taken as 100 when that is null. For example, 255, 255 and 50 give 0.5 times
        // 255 = 127.5, cut to 127.
        int alpha = (int) (parentAlpha / 255.0f * (colorAlpha / 255.0f * (this.x.h() == null ? 100 : this.x.h().h().intValue()) / 100.0f) * 255.0f);
        this.paint.setAlpha(alpha);
        o.a_2<ColorFilter, ColorFilter> animation = this.colorFilterAnimation;
        if (animation != null) {
            this.paint.setColorFilter(animation.h());
        }
        // If the alpha truncates to 0 nothing is drawn, though the filter above has already been
        // applied to the paint.
        if (alpha > 0) {
            float[] pts = this.points;
            // The corners go in order (0,0), (q,0), (q,p), (0,p) of the layer model and are then
            // mapped by the draw matrix, so the path is built in canvas space without concat.
            pts[0] = 0.0f;
            pts[1] = 0.0f;
            pts[2] = this.layerModel.q();
            float[] pts2 = this.points;
            pts2[3] = 0.0f;
            pts2[4] = this.layerModel.q();
            this.points[5] = this.layerModel.p();
            float[] pts3 = this.points;
            pts3[6] = 0.0f;
            pts3[7] = this.layerModel.p();
            matrix.mapPoints(this.points);
            this.path.reset();
            Path path = this.path;
            float[] pts4 = this.points;
            path.moveTo(pts4[0], pts4[1]);
            Path path2 = this.path;
            float[] pts5 = this.points;
            path2.lineTo(pts5[2], pts5[3]);
            Path path3 = this.path;
            float[] pts6 = this.points;
            path3.lineTo(pts6[4], pts6[5]);
            Path path4 = this.path;
            float[] pts7 = this.points;
            path4.lineTo(pts7[6], pts7[7]);
            Path path5 = this.path;
            float[] pts8 = this.points;
            path5.lineTo(pts8[0], pts8[1]);
            this.path.close();
            canvas.drawPath(this.path, this.paint);
        }
    }
}
