// Stand-in for the BGAQRCode library: a scanner view that opens no camera; decodeQRCode(Bitmap) feeds it a frame.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {

    private Delegate delegate;
    private boolean cameraOn;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
        spotting = false;
    }

    public void startSpotAndShowRect() {
        startCamera();
        spotting = true;
    }

    /**
     * Does nothing in this stub, unlike the library, where it switches on the camera's flash;
     * closeFlashlight is empty in the same way.
     */
    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** Takes the picture as a camera frame while spotting: reports its brightness, then its QR text (null if none). */
    public void decodeQRCode(Bitmap picture) {
        if (delegate == null || !cameraOn || !spotting) return;
        delegate.onCameraAmbientBrightnessChanged(isDark(picture));
        delegate.onScanQRCodeSuccess(processBitmap(picture));
    }

    protected abstract String processBitmap(Bitmap picture);

    private static boolean isDark(Bitmap picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        long sum = 0;
        int count = 0;
        for (int y = 0; y < h; y += Math.max(1, h / 32)) {
            for (int x = 0; x < w; x += Math.max(1, w / 32)) {
                int c = picture.getPixel(x, y);
                sum += (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                count++;
            }
        }
        return count > 0 && sum / count < 60;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
