/*
 * Hands a layer's drawing, bounds and key-path lookups to a content group of type n.d_2, built in
 * the constructor. The v and x getters first try the inherited value and fall back to the parent
 * layer passed in.
 */
package app.anim.layer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.h_2;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.a_2;

import java.util.Collections;
import java.util.List;

import s.k_2;

import v.j_2;

public class ContainerLayer extends a_2 {

    public final n.d_2 contentGroup;
    public final com.airbnb.lottie.model.layer.b_2 parentLayer;

    public ContainerLayer(LottieDrawable lottieDrawable, Layer layer, com.airbnb.lottie.model.layer.b_2 parentLayer, h_2 composition) {
        super(lottieDrawable, layer);
        this.parentLayer = parentLayer;
        n.d_2 group = new n.d_2(lottieDrawable, this, new k_2("__container", layer.n(), false), composition);
        this.contentGroup = group;
        // Called once with two empty lists, before the group is used for drawing or bounds.
        group.c(Collections.emptyList(), Collections.emptyList());
    }

    @Override
    public void H(q.d_2 keyPath, int depth, List<q.d_2> result, q.d_2 currentKeyPath) {
        this.contentGroup.d(keyPath, depth, result, currentKeyPath);
    }

    @Override
    public void e(RectF rectF, Matrix matrix, boolean applyParents) {
        super.e(rectF, matrix, applyParents);
        // Passes this layer's o rather than the incoming matrix, so the group measures its bounds
        // in o's space.
        this.contentGroup.e(rectF, this.o, applyParents);
    }

    @Override
    public void t(@NonNull Canvas canvas, Matrix matrix, int alpha) {
        this.contentGroup.g(canvas, matrix, alpha);
    }

    @Override
    @Nullable
    public s.a_2 v() {
        // Falls back to the parent layer only when the inherited value is null, so parentLayer
        // must be non-null at that point.
        s.a_2 result = super.v();
        return result != null ? result : this.parentLayer.v();
    }

    @Override
    @Nullable
    public j_2 x() {
        j_2 result = super.x();
        return result != null ? result : this.parentLayer.x();
    }
}
