/*
 * Holds one animation keyframe: a start and end value of type T, the frame range they span, and
 * optional easing as either one interpolator or separate x and y interpolators. Frame positions
 * become progress fractions of the owning composition lazily and are cached in the progress
 * fields. Numeric values are unboxed and cached the same way. A keyframe built without a
 * composition spans the whole timeline, from progress 0 to 1.
 */
package animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {
  @Nullable public final LottieComposition composition;
  public final float startFrame;
  @Nullable public final T startValue;
  @Nullable public T endValue;
  @Nullable public final Interpolator interpolator;
  @Nullable public final Interpolator xInterpolator;
  @Nullable public final Interpolator yInterpolator;
  @Nullable public Float endFrame;

  /**
   * Float.MIN_VALUE is the smallest positive float and marks a progress not yet computed; the
   * getters fill these fields on first call.
   */
  public float startProgress = Float.MIN_VALUE;
  public float endProgress = Float.MIN_VALUE;
    /**
     * The float and int caches start at fixed marker values, and the getters below replace them
     * with the unboxed start and end values on first use.
     */
    public float startValueFloat = -3987645.8f;
  public float endValueFloat = -3987645.8f;
    public int startValueInt = 784923401;
    public int endValueInt = 784923401;

  public PointF pathCp1 = null;
  public PointF pathCp2 = null;

  public Keyframe(
      LottieComposition composition, @Nullable T startValue, @Nullable T endValue,
      @Nullable Interpolator interpolator, float startFrame, @Nullable Float endFrame) {
    this.composition = composition;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = interpolator;
    this.xInterpolator = null;
    this.yInterpolator = null;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
  }

  public Keyframe(
      LottieComposition composition, @Nullable T startValue, @Nullable T endValue,
      @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator, float startFrame,
      @Nullable Float endFrame) {
    this.composition = composition;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = null;
    this.xInterpolator = xInterpolator;
    this.yInterpolator = yInterpolator;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
  }

  public Keyframe(
      LottieComposition composition, @Nullable T startValue, @Nullable T endValue,
      @Nullable Interpolator interpolator, @Nullable Interpolator xInterpolator,
      @Nullable Interpolator yInterpolator, float startFrame,
      @Nullable Float endFrame) {
    this.composition = composition;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = interpolator;
    this.xInterpolator = xInterpolator;
    this.yInterpolator = yInterpolator;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
  }

  /**
   * Holds a constant value: with no composition the progress runs from 0 to 1, so this keyframe
   * matches every progress and is static.
   */
  public Keyframe(T value) {
    this.composition = null;
    this.startValue = value;
    this.endValue = value;
    this.interpolator = null;
    this.xInterpolator = null;
    this.yInterpolator = null;
    this.startFrame = Float.MIN_VALUE;
    this.endFrame = Float.MAX_VALUE;
  }

  public Keyframe(T startValue, T endValue) {
    this.composition = null;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = null;
    this.xInterpolator = null;
    this.yInterpolator = null;
    this.startFrame = Float.MIN_VALUE;
    this.endFrame = Float.MAX_VALUE;
  }

  /**
   * Ignores this instance and returns a new keyframe with no composition that covers the whole
   * timeline.
   */
  public Keyframe<T> create(T startValue, T endValue) {
    return new Keyframe<>(startValue, endValue);
  }

  /**
   * The range is half-open, so a progress equal to the end belongs to the next keyframe and
   * adjacent keyframes never both match. Example: start 0.5 and end 0.75 match 0.5 but not 0.75.
   */
  public boolean containsProgress(@FloatRange(from = 0.0, to = 1.0) float progress) {
    return progress >= getStartProgress() && progress < getEndProgress();
  }

  public float getStartProgress() {
    if (composition == null) {
      return 0f;
    }
    // Example: a composition starting at frame 0 with 60 frames and startFrame 30 give (30 - 0) /
    // 60 = 0.5.
    if (startProgress == Float.MIN_VALUE) {
      startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
    }
    return startProgress;
  }

  public float getEndProgress() {
    if (composition == null) {
      return 1f;
    }

    if (endProgress == Float.MIN_VALUE) {
      // A missing end frame means the keyframe lasts to the end of the composition.
      if (endFrame == null) {
        endProgress = 1f;
      } else {
        // Adds the frame span as a fraction: startFrame 30, endFrame 45 and 60 frames give 0.5 +
        // 15 / 60 = 0.75.
        float endValueProgress =
            getStartProgress() + ((endFrame - startFrame) / composition.getDurationFrames());
        endProgress = endValueProgress;
      }
    }
    return endProgress;
  }


  public float getStartValueFloat() {
    if (startValueFloat == -3987645.8f) {
      // startValue must be a non-null Float here; any other type fails the cast, and null fails
      // unboxing.
      startValueFloat = (Float) startValue;
    }
    return startValueFloat;
  }
  public float getEndValueFloat() {
    if (endValueFloat == -3987645.8f) {
      endValueFloat = (Float) endValue;
    }
    return endValueFloat;
  }
  public int getStartValueInt() {
    // The same lazy unboxing for int values, so startValue must then be a non-null Integer.
    if (startValueInt == 784923401) {
      startValueInt = (Integer) startValue;
    }
    return startValueInt;
  }
  public int getEndValueInt() {
    if (endValueInt == 784923401) {
      endValueInt = (Integer) endValue;
    }
    return endValueInt;
  }

  /**
   * True only when no easing is set at all, as with the value-only constructors.
   */
  public boolean isStatic() {
    return interpolator == null && xInterpolator == null && yInterpolator == null;
  }

  @Override
  public String toString() {
    return "Keyframe{" +
        "startValue=" + startValue +
        ", endValue=" + endValue +
        ", startFrame=" + startFrame +
        ", endFrame=" + endFrame +
        ", interpolator=" + interpolator +
        '}';
  }

}
