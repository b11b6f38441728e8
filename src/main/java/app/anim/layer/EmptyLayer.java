/*
 * A layer that draws nothing and always reports zero bounds, while still letting the superclass
 * run its own bounds step first.
 */
package app.anim.layer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.a_2;

public class EmptyLayer extends a_2 {
    public EmptyLayer(LottieDrawable lottieDrawable, Layer layer) {
        super(lottieDrawable, layer);
    }

    @Override
    public void e(RectF rectF, Matrix matrix, boolean applyParents) {
        super.e(rectF, matrix, applyParents);
        // Overwrites whatever super.e wrote, so the result is always the rectangle (0, 0, 0, 0).
        rectF.set(0.0f, 0.0f, 0.0f, 0.0f);
    }

    @Override
    public void t(Canvas canvas, Matrix matrix, int alpha) {
    }
}
