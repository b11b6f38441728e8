// Stand-in for BGAQRCode (not served by the Maven registry): only the members this app calls.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A QR scanning view. There is no camera behind it: the camera and spotting calls only keep
 * state, and deliverScanResult plays the camera's part by handing over a decoded text. After
 * startSpotAndShowRect the view draws the scan frame, a centred white square outline.
 */
public abstract class QRCodeView extends FrameLayout {

    /** Receives the scan results. */
    public interface Delegate {

        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Delegate delegate;
    private boolean cameraOpened;
    private boolean spotting;
    private boolean scanRectShown;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraOpened = true;
    }

    /** Stops spotting and closes the camera. */
    public void stopCamera() {
        stopSpot();
        cameraOpened = false;
    }

    /** Starts looking for codes; results arrive only while the camera is open too. */
    public void startSpot() {
        spotting = true;
    }

    public void stopSpot() {
        spotting = false;
    }

    /** Starts spotting and shows the scan frame. */
    public void startSpotAndShowRect() {
        startSpot();
        scanRectShown = true;
        invalidate();
    }

    /** Closes the camera and drops the delegate, so no more results are delivered. */
    public void onDestroy() {
        stopCamera();
        scanRectShown = false;
        invalidate();
        delegate = null;
    }

    /**
     * Hands a decoded text to the delegate as a successful scan would: on the main thread, and
     * only if the camera is open and spotting is on at that moment; otherwise the text is dropped.
     * Called on the main thread it delivers at once, from any other thread it posts to the main
     * looper.
     */
    public void deliverScanResult(final String text) {
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                if (cameraOpened && spotting && delegate != null) {
                    delegate.onScanQRCodeSuccess(text);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            mainHandler.post(delivery);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!scanRectShown) {
            return;
        }
        // The frame's side is two thirds of the view's shorter side.
        float side = Math.min(getWidth(), getHeight()) * 2f / 3f;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        canvas.drawRect(left, top, left + side, top + side, rectPaint);
    }
}
