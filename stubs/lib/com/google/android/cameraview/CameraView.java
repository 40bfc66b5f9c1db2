// Stand-in for com.google.android.cameraview (Google's CameraView sample library, not served):
// the camera as a device with a blank sensor. Only the members BaseCameraActivity calls; usable
// from XML (<com.google.android.cameraview.CameraView/>). A taken picture is a JPEG of a plain
// grey frame, handed to the callbacks on the main thread.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera preview area. start() opens the camera and stop() closes it, each telling the
 * callbacks; takePicture() works only while the camera is open.
 */
public class CameraView extends FrameLayout {

    private static final String TAG = "CameraView";

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_AUTO = 2;

    /** Size of a taken picture, portrait. */
    private static final int PICTURE_WIDTH = 480;
    private static final int PICTURE_HEIGHT = 640;
    private static final int FRAME_COLOR = Color.rgb(0x80, 0x80, 0x80);

    /**
     * Told when the camera opens or closes and when a picture is taken.
     */
    public abstract static class Callback {

        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        /**
         * @param data the picture as JPEG bytes
         */
        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private final List<Callback> mCallbacks = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mOpened;
    private int mFacing = FACING_BACK;
    private int mFlash = FLASH_AUTO;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    /**
     * Opens the camera and shows its (blank) preview.
     */
    public void start() {
        if (mOpened) {
            return;
        }
        mOpened = true;
        setBackgroundColor(FRAME_COLOR);
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onCameraOpened(this);
        }
    }

    /**
     * Closes the camera.
     */
    public void stop() {
        if (!mOpened) {
            return;
        }
        mOpened = false;
        setBackgroundColor(Color.BLACK);
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onCameraClosed(this);
        }
    }

    /**
     * Takes a picture of the blank frame and hands its JPEG to the callbacks on the main thread.
     * Nothing happens while the camera is closed.
     */
    public void takePicture() {
        if (!mOpened) {
            Log.d(TAG, "takePicture: camera is not open");
            return;
        }
        Bitmap frame = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOR);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        frame.recycle();
        final byte[] data = jpeg.toByteArray();

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(mCallbacks)) {
                    callback.onPictureTaken(CameraView.this, data);
                }
            }
        });
    }

    /**
     * Switches between the back and front camera; an open camera is closed and opened again.
     */
    public void setFacing(int facing) {
        if (mFacing == facing) {
            return;
        }
        mFacing = facing;
        if (mOpened) {
            stop();
            start();
        }
    }

    public int getFacing() {
        return mFacing;
    }

    /**
     * Chooses the flash mode; the blank sensor takes the same picture with any mode.
     */
    public void setFlash(int flash) {
        mFlash = flash;
    }
}
