/*
 * Draws one bitmap for an animation layer. The bitmap comes from an animated image override if
 * there is one, otherwise from the p.F lookup, otherwise from the image asset fetched in the
 * constructor. Property callbacks passed to b set or clear the color-filter and image overrides
 * that getBitmap and t read later. e reports bounds from the asset size. t scales the chosen
 * bitmap into a destination rectangle and paints it with the given alpha.
 */
package app.anim.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.g0_2;
import com.airbnb.lottie.k0_2;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.a_2;

import o.q_2;

import x.j_2;

public class BitmapLayer extends a_2 {
    public final Paint paint = new m.a_2(3);
    public final Rect srcRect = new Rect();
    public final Rect dstRect = new Rect();
    /**
     * Fetched once in the constructor; when it is null, e keeps the bounds set by the superclass
     * and t draws nothing.
     */
    @Nullable
    public final g0_2 imageAsset;
    @Nullable
    public o.a_2<ColorFilter, ColorFilter> colorFilterAnimation;
    @Nullable
    public o.a_2<Bitmap, Bitmap> imageAnimation;

    public BitmapLayer(LottieDrawable lottieDrawable, Layer layer) {
        super(lottieDrawable, layer);
        this.imageAsset = lottieDrawable.N(layer.m());
    }

    /**
     * Returns the first non-null of three sources in a fixed order, so an image set through
     * property N wins over the other two; the result is null only when all three give nothing.
     */
    @Nullable
    public final Bitmap getBitmap() {
        Bitmap animatedBitmap;
        o.a_2<Bitmap, Bitmap> animation = this.imageAnimation;
        if (animation != null && (animatedBitmap = animation.h()) != null) {
            return animatedBitmap;
        }
        Bitmap drawableBitmap = this.p.F(this.q.m());
        if (drawableBitmap != null) {
            return drawableBitmap;
        }
        g0_2 asset = this.imageAsset;
        if (asset != null) {
            return asset.a();
        }
        return null;
    }

    /**
     * Property K installs or clears the color-filter override and property N the image override; a
     * null callback removes that override, and any other property only reaches the superclass.
     */
    @Override
    public <T> void b(T property, @Nullable y.c_2<T> callback) {
        super.b(property, callback);
        if (property == k0_2.K) {
            if (callback == null) {
                this.colorFilterAnimation = null;
                return;
            } else {
                this.colorFilterAnimation = new q_2(callback);
                return;
            }
        }
        if (property == k0_2.N) {
            if (callback == null) {
                this.imageAnimation = null;
            } else {
                this.imageAnimation = new q_2(callback);
            }
        }
    }

    @Override
    public void e(RectF rectF, Matrix matrix, boolean applyParents) {
        super.e(rectF, matrix, applyParents);
        if (this.imageAsset != null) {
            float scale = j_2.e();
            // Bounds are the asset's e() by c() times the j_2.e() factor, then mapped through o;
            // for example, 100 by 50 with a factor of 2 gives 200 by 100 before mapping.
            rectF.set(0.0f, 0.0f, this.imageAsset.e() * scale, this.imageAsset.c() * scale);
            this.o.mapRect(rectF);
        }
    }

    @Override
    public void t(@NonNull Canvas canvas, Matrix matrix, int alpha) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || bitmap.isRecycled() || this.imageAsset == null) {
            return;
        }
        float scale = j_2.e();
        this.paint.setAlpha(alpha);
        o.a_2<ColorFilter, ColorFilter> animation = this.colorFilterAnimation;
        if (animation != null) {
            // When there is no override, the reused paint keeps whatever filter was last set on
            // it.
            this.paint.setColorFilter(animation.h());
        }
        canvas.save();
        canvas.concat(matrix);
        this.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // p.O() picks the asset size over the bitmap size for the target; for example, a 100 by 50
        // bitmap with factor 2 becomes a 200 by 100 target, the whole source is stretched into it,
        // and the int cast drops any fractions.
        if (this.p.O()) {
            this.dstRect.set(0, 0, (int) (this.imageAsset.e() * scale), (int) (this.imageAsset.c() * scale));
        } else {
            this.dstRect.set(0, 0, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
        }
        canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, this.paint);
        canvas.restore();
    }
}
