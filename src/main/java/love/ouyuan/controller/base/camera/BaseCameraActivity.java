/*
 * Runs a photo screen that keeps a fixed row of photo slots, fills them from the camera or the
 * gallery, shows them through CameraPhotosAdapter and sends new or changed photos to the profile
 * service. onCreate builds the slot list, and loadViews must run before onResume, which uses the
 * camera view and the permission overlay. A shot is written to a JPEG file on a background thread,
 * decoded, and passed to imageSelected on the UI thread, which puts it in the first slot. Gallery
 * picks go the same way through onActivityResult. Tapping a filled slot offers delete or
 * make-main, and the next button uploads, counting pending requests before calling dissmiss.
 */
package love.ouyuan.controller.base.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.cameraview.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import love.ouyuan.BuildConfig;
import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.model.PhotoItem;
import love.ouyuan.service.ConnectionManager_Profile;
import love.ouyuan.service.ResponsesManager;
import love.ouyuan.util.MyLog;
import love.ouyuan.util.PhotoUtils;

import org.json.JSONObject;

/**
 * The items list is the same ArrayList object the adapter keeps, so every change to it must be
 * followed by notifyDataSetChanged on the UI thread, or the RecyclerView shows stale rows.
 */
public class BaseCameraActivity extends BaseActivity {
    private static final String TAG = "BaseCameraActivity";

    /**
     * onActivityResult only accepts results that carry this request code.
     */
    private static final int SELECT_PHOTO_REQUEST_CODE = 1069;

    /**
     * FLASH_OPTIONS and FLASH_ICONS are parallel arrays indexed by mCurrentFlash, so both must
     * keep the same length and order.
     */
    private static final int[] FLASH_OPTIONS = {
            CameraView.FLASH_AUTO,
            CameraView.FLASH_OFF,
            CameraView.FLASH_ON,
    };

    /**
     * Slot list shown by the adapter; an empty slot is a PhotoItem with neither an image nor a
     * url.
     */
    private ArrayList<PhotoItem> items = new ArrayList<>();
    public int numMaxPhotos = BuildConfig.kNumMaxPhotos;
    /**
     * Items received in the intent; they are read only in onCreate, to seed the slot list.
     */
    private ArrayList<PhotoItem> photoItems;

    private RelativeLayout mPermissionDeniedLayout;

    private static final int[] FLASH_ICONS = {
            R.drawable.ic_flash_auto,
            R.drawable.ic_flash_off,
            R.drawable.ic_flash_on,
    };

    private CameraView mCameraView;

    /**
     * Created lazily by getBackgroundHandler and its looper is quit in onDestroy.
     */
    private Handler mBackgroundHandler;

    /**
     * Starts at 0, the auto entry, but neither the camera nor the icon is set from it until the
     * flash button is first tapped.
     */
    private int mCurrentFlash;

    private ImageButton mFlashButton;
    private CameraPhotosAdapter mCameraPhotosAdapter;
    private RecyclerView mPhotoRecyclerView;
    private PhotoUtils mPhotoUtils;
    /**
     * Count of uploads started by sendPhotosToServer whose success response has not yet arrived.
     */
    private int semaphore;

    private CameraView.Callback mCallback
            = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {
            MyLog.d(TAG, "onCameraOpened");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            MyLog.d(TAG, "onCameraClosed");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            MyLog.d(TAG, "onPictureTaken " + data.length);
            // The JPEG is written on the background HandlerThread rather than the camera callback
            // thread. imageSelected then runs on the UI thread, where the adapter reads the list.
            getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The file goes in the app's external pictures folder and is named from the
                    // current time in milliseconds.
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                            "ouyuan_"+ Calendar.getInstance().getTimeInMillis() +".jpg");
                    OutputStream os = null;
                    try {
                        os = new FileOutputStream(file);
                        os.write(data);
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        MyLog.e(TAG, "Cannot write to " + file + e);
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                                // The bitmap is decoded from the file only when the stream was
                                // opened. If the FileOutputStream constructor fails, os stays null
                                // and no photo is added.
                                final Bitmap bitmap = PhotoUtils.getBitmapFromFil(file);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageSelected(bitmap);
                                    }
                                });

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                }
            });
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is optional; when it is absent the cast yields null, which the next lines turn
        // into an empty list.
        this.photoItems = ( ArrayList<PhotoItem> ) getIntent().getSerializableExtra("photoItems");

        // generar items (vacios hasta numMaxPhotos si no se han pasado photoItems por parametro)
        if (this.photoItems == null) this.photoItems =  new ArrayList<PhotoItem>();
        // Pads up to numMaxPhotos. For example, with 6 slots and 2 passed items you get 2 items
        // plus 4 empty ones. When numMaxPhotos or more are passed, no empty slot is added.
        this.items.addAll(this.photoItems);
        if (this.photoItems.size() < this.numMaxPhotos) {
            for (int i = this.photoItems.size(); i < this.numMaxPhotos; i++) {
                this.items.add(new PhotoItem());
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Without permission the camera is not started and the overlay stays visible.
        // onRequestPermissionsResult does not start it, so the preview only appears on a later
        // onResume.
        if (PhotoUtils.checkPermissions(BaseCameraActivity.this)) {
            mCameraView.start();
            mPermissionDeniedLayout.setVisibility(View.INVISIBLE);
        }
        else {
            mPermissionDeniedLayout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera that onResume started, so the device is released while the screen is
        // hidden.
        mCameraView.stop();
    }


    /**
     * Called once every upload has succeeded or none was needed. It is empty here and public, so a
     * subclass can override it.
     */
    public void dissmiss() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBackgroundHandler != null)
        {
            // quitSafely needs API 18; it lets picture writes already queued finish, while quit
            // drops pending messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundHandler.getLooper().quitSafely();
            } else {
                mBackgroundHandler.getLooper().quit();
            }
            mBackgroundHandler = null;
        }
    }

    /**
     * Looks views up by id in the current content view, so a layout with these ids must be set
     * first. It also hands the shared items list to the adapter.
     */
    public void loadViews() {
        this.mPermissionDeniedLayout = findViewById( R.id.permissionDenied_layout );
        mCameraView =  findViewById( R.id.camera );
        if (mCameraView != null) {
            mCameraView.addCallback(mCallback);
        }
        mFlashButton = findViewById(R.id.flash_imageButton);
        mFlashButton.setOnClickListener(mFlashOnClickListener);
        findViewById(R.id.switchCamera_imageButton).setOnClickListener(mSwitchCameraOnClickListener);
        findViewById(R.id.takePicture_imageButton).setOnClickListener(mTakePictureOnClickListener);
        findViewById(R.id.gallery_imageButton).setOnClickListener(this.mGalleryOnClickListener);

        mPhotoRecyclerView = findViewById( R.id.photo_recyclerView );
        this.mCameraPhotosAdapter = new CameraPhotosAdapter(this, this.items);
        this.mCameraPhotosAdapter.setClickListener(this.itemClickListener);
        this.mPhotoRecyclerView.setAdapter(this.mCameraPhotosAdapter);

        findViewById(R.id.next_button).setOnClickListener( this.nextOnClickListener );
    }

    //**********************************************************************************************
    // Adding photos method
    //**********************************************************************************************
    //region Region Adding Photos Methods

    private void imageSelected(final Bitmap bitmap) {
        // A null bitmap, for example from a failed decode, is ignored.
        if (bitmap == null) return;
        final BaseCameraActivity me = this;

        // A slot counts as filled when it has a url or an image.
        int numPhotos = 0;
        for(PhotoItem item : this.items) {
            if (item.getUrl() != null || item.getImage() != null ) {
                numPhotos++;
            }
        }

        // Example with 6 slots: [A, B, -, -, -, -] becomes [N, A, B, -, -, -]. With all 6 filled,
        // the alert below is shown instead.
        if (numPhotos < this.numMaxPhotos) {

            ArrayList<PhotoItem> copyOfPhotosInAlbum = new ArrayList<PhotoItem>();

            PhotoItem photo = new PhotoItem();
            photo.setImage(bitmap);
            photo.setToUpdate(true);

            copyOfPhotosInAlbum.add(photo);

            // the new photo goes first; the existing items move one slot on and the last one is dropped
            for (int i = 0; i < (this.items.size() - 1); i++) {
                copyOfPhotosInAlbum.add(this.items.get(i));
            }

            this.items.clear();
            this.items.addAll(copyOfPhotosInAlbum);

            // The adapter is notified on the UI thread, where this runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    me.mCameraPhotosAdapter.notifyDataSetChanged();
                }
            });


        }
        else {
            // The dialog only informs; its one button does nothing more, and setCancelable(false)
            // means it must be pressed to close.
            String messageString =  getString(R.string.string_text_309);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.string_text_19);
            builder.setMessage(messageString);
            builder.setPositiveButton(R.string.string_text_22, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * Offers three choices for a filled slot: delete it, make it the main photo, or cancel.
     */
    private void askWhatDoWithPhotoItem(final PhotoItem photoItem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_text_44);
        builder.setPositiveButton(R.string.string_text_45, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deletePhotoItem(photoItem);
            }
        });
        builder.setNegativeButton(R.string.string_text_46, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked Cancel
            }
        });
        builder.setNeutralButton(R.string.string_text_233, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // make it the main photo
                principalPhotoItem(photoItem);

            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Moves the item to index 0, the position sendPhotosToServer treats as main. A server photo is
     * also updated at once, with no image data, position 0 and the main flag set.
     */
    private void principalPhotoItem(PhotoItem photoItem) {
        final BaseCameraActivity me = this;
        int currentItemIndex = this.items.indexOf(photoItem);
        // The photo comes from the adapter's getItem over this same list, so indexOf finds it.
        this.items.remove(currentItemIndex);
        this.items.add(0, photoItem);
        this.mCameraPhotosAdapter.notifyDataSetChanged();

        if (photoItem.getIdentifier() > 0) {
            showProgress(true);
            ConnectionManager_Profile.getInstance().updatePhoto(photoItem.getIdentifier(), null, 0, true, new ResponsesManager.SuccessResponse() {
                @Override
                public void onResponse(JSONObject response) {
                    me.showProgress(false);
                }
            }, this.responseErrorListener);
        }
    }

    private void deletePhotoItem(PhotoItem photoItem) {
        final BaseCameraActivity me = this;
        // Local-only photos (identifier 0 or less) are taken out of the list at once; server
        // photos once the server has deleted them.
        if (photoItem.getIdentifier() > 0){
            showProgress(true);
            ConnectionManager_Profile.getInstance().deletePhoto(photoItem.getIdentifier(), new ResponsesManager.SuccessResponse() {
                @Override
                public void onResponse(JSONObject response) {
                    me.showProgress(false);
                    me.removeFromPhotoItemOfList(photoItem);
                }
            }, this.responseErrorListener);
        }
        else {
            removeFromPhotoItemOfList(photoItem);
        }
    }

    /**
     * Removes the item and pads the list back to numMaxPhotos. For example, with 6 slots one
     * removal leaves 5 and one empty slot is appended at the end. A list that was already longer
     * than the limit is not padded.
     */
    private void removeFromPhotoItemOfList(PhotoItem photoItem) {
        this.items.remove(photoItem);
        int numFaltantes = this.items.size();
        for (int i = numFaltantes; i < this.numMaxPhotos; i++) {
            this.items.add(new PhotoItem());
        }

        this.mCameraPhotosAdapter.notifyDataSetChanged();
    }

    /**
     * Counts slots that have neither an image nor a url.
     */
    private int slotsEmpty() {
        int slotsEmpty = 0;
        for (PhotoItem item : this.items) {
            if (item.getImage() == null && item.getUrl() == null) {
                slotsEmpty++;
            }
        }
        return slotsEmpty;
    }

    /**
     * Server photos (identifier above 0) marked to update are sent with their index as position
     * and index 0 as main. Local images marked to update are posted as new photos. Empty slots and
     * unchanged server photos are skipped.
     */
    private void sendPhotosToServer() {
        showProgress(true);
        final BaseCameraActivity me = this;

        // Each request raises the count before it is sent and each success lowers it. The callback
        // that brings it to zero hides the progress and calls dissmiss; for example, two uploads
        // go 2, then 1, then 0.
        this.semaphore = 0;
        for (int i=0; i<this.items.size(); i++) {
            PhotoItem item = this.items.get(i);
            if ((item.getIdentifier() > 0 && item.isToUpdate())) {
                this.semaphore++;
                ConnectionManager_Profile.getInstance().updatePhoto(item.getIdentifier(), item.getBase64Photo(), i, i == 0, new ResponsesManager.SuccessResponse() {
                    @Override
                    public void onResponse(JSONObject response) {
                        me.semaphore--;
                        if (me.semaphore <=0 ) {
                            me.showProgress(false);
                            me.dissmiss();
                        }

                    }
                }, responseErrorListener);
            }
            else if ( item.getImage() != null && item.isToUpdate() ) {
                this.semaphore++;
                ConnectionManager_Profile.getInstance().postPhoto(item.getBase64Photo(), new ResponsesManager.SuccessResponse() {
                    @Override
                    public void onResponse(JSONObject response) {
                        me.semaphore--;
                        if (me.semaphore <=0 ) {
                            me.showProgress(false);
                            me.dissmiss();
                        }
                    }
                }, responseErrorListener);
            }
        }

        // When no request was started, the screen finishes at once instead of waiting for a
        // callback.
        if (semaphore <=0 ) {
            showProgress(false);
            this.dissmiss();
        }
    }

    /**
     * Creates one HandlerThread the first time it is called; all picture writes are then queued on
     * it and run in order.
     */
    private Handler getBackgroundHandler() {
        if (mBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            mBackgroundHandler = new Handler(thread.getLooper());
        }
        return mBackgroundHandler;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mPhotoUtils was created by the gallery click listener before the picker opened, so it is
        // set when a result with this code arrives. This path calls imageSelected directly on the
        // UI thread.
        if (requestCode == SELECT_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = this.mPhotoUtils.decodeBitmap(data);
            if (bitmap!= null) {
                this.imageSelected(bitmap);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result of the check is not used; the overlay and camera state change only on the
        // next onResume.
        PhotoUtils.checkPermissions(this);
    }
    //endregion

    //**********************************************************************************************
    //  Listeners
    //**********************************************************************************************
    //region Listeners
    private CameraPhotosAdapter.ItemClickListener itemClickListener = new CameraPhotosAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Empty slots open no dialog. Only items with a server identifier or a local image do.
            PhotoItem photoItem = mCameraPhotosAdapter.getItem(position);
            if (photoItem.getIdentifier() > 0 || photoItem.getImage() != null) {
                askWhatDoWithPhotoItem(photoItem);
            }
        }
    };
    private View.OnClickListener mTakePictureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCameraView != null) {
                mCameraView.takePicture();
            }
        }

    };

    private View.OnClickListener mFlashOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCameraView != null) {
                // Cycles 0 auto, 1 off, 2 on, then back to 0.
                mCurrentFlash = (mCurrentFlash + 1) % FLASH_OPTIONS.length;
                mFlashButton.setImageDrawable(getResources().getDrawable(FLASH_ICONS[mCurrentFlash]));
                mCameraView.setFlash(FLASH_OPTIONS[mCurrentFlash]);
            }
        }
    };

    private View.OnClickListener mSwitchCameraOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCameraView != null) {
                int facing = mCameraView.getFacing();
                // Switches between the front and back cameras, whichever is not in use.
                mCameraView.setFacing(facing == CameraView.FACING_FRONT ?
                        CameraView.FACING_BACK : CameraView.FACING_FRONT);
            }
        }
    };

    private View.OnClickListener mGalleryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // The instance is kept in a field so that onActivityResult decodes the picked photo
            // with it.
            mPhotoUtils = new PhotoUtils();
            mPhotoUtils.pickPhotoFromGallery(BaseCameraActivity.this, null);
        }
    };

    private View.OnClickListener nextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            sendPhotosToServer();
        }
    };

    //endregion
}
