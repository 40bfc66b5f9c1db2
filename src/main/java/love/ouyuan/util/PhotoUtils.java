/*
 * Lets an activity or fragment obtain a photo or video from the camera or the gallery, then turns
 * the result into a file path or a bitmap. An instance records in urlPhoto the file path it hands
 * to the camera. Every request method clears that path first, so after a gallery pick it stays
 * null, and getPath and decodeBitmap fall back to the returned intent or Uri. The instance that
 * started a request must therefore also handle its result. Static helpers then downsample, rotate
 * by EXIF, round, resize, register images with the media store and read video durations.
 */
package love.ouyuan.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import love.ouyuan.BuildConfig;
import love.ouyuan.MainApplication;
import love.ouyuan.R;

public class PhotoUtils {
    /**
     * Request codes for the permission prompts; the caller's permission-result callback receives
     * these.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 7001;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 7002;

    /**
     * Codes for startActivityForResult. Camera capture and gallery pick share one code per media
     * type, so the result code alone cannot tell them apart; urlPhoto does.
     */
    public static final int PHOTO_KEY = 1069;
    public static final int VIDEO_KEY = 1079;
    /**
     * Holds a path only while a camera capture is pending; null means a gallery pick, a denied
     * permission or a file that could not be created.
     */
    private String urlPhoto;

    public String getUrlPhoto() {
        return urlPhoto;
    }

    /**
     * Checks the camera permission first, then storage, and requests only the first one that is
     * missing, returning false. The action that called this does not resume, so the user has to
     * trigger it again after granting. For example, with the camera granted and storage denied, a
     * call asks for storage and returns false; it returns true only when both are granted. Gallery
     * picks go through this check too, so they also need the camera permission.
     */
    public static boolean checkPermissions(final Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
            return false;
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    // ----------------------------------
    // PHOTO
    // ----------------------------------

    public void requestPhoto(final Activity activity, final Fragment fragment) {
        // Three choices: the positive button takes a new picture, the neutral button picks from
        // the gallery and the negative button closes the dialog.
        new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.string_text_262, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int choice) {
                        dispatchTakePictureIntent(activity, fragment);
                    }
                }).setNeutralButton(R.string.string_text_263, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int choice) {
                pickPhotoFromGallery(activity, fragment);
            }

        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    private void dispatchTakePictureIntent(Activity activity, Fragment fragment) {
        // Cleared up front so that a capture which never starts leaves no stale path from an
        // earlier request.
        urlPhoto = null;
        if (checkPermissions(activity)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // The file is created before launch so the camera app writes the full-size image
                // to it through EXTRA_OUTPUT; getPath and decodeBitmap later read that path.
                urlPhoto = createFile("jpg");
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(urlPhoto)));
                // If no app handles the intent, nothing starts, but urlPhoto keeps the path of the
                // newly created, empty file.
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    // Starting through the fragment delivers the result to the fragment's
                    // onActivityResult instead of the activity's.
                    if (fragment != null) {
                        fragment.startActivityForResult(takePictureIntent, PHOTO_KEY);
                    } else {
                        activity.startActivityForResult(takePictureIntent, PHOTO_KEY);
                    }
                }
            } catch (IOException ex) {
                Toast.makeText(MainApplication.getContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void pickPhotoFromGallery(Activity activity, Fragment fragment) {
        // A gallery pick never sets urlPhoto, so its result is read from the returned intent.
        urlPhoto = null;
        if (checkPermissions(activity)) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            if (photoPickerIntent.resolveActivity(activity.getPackageManager()) != null) {
                if (fragment != null) {
                    fragment.startActivityForResult(photoPickerIntent, PHOTO_KEY);
                } else {
                    activity.startActivityForResult(photoPickerIntent, PHOTO_KEY);
                }
            }
        }
    }

    // ----------------------------------
    // VIDEO
    // ----------------------------------

    public void requestVideo(final Activity activity, final Fragment fragment) {
        // Same three-button layout as requestPhoto, for recording or picking a video.
        new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.string_text_220, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int choice) {
                        dispatchTakeVideoIntent(activity, fragment);
                    }
                }).setNeutralButton(R.string.string_text_221, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int choice) {
                pickVideoFromGallery(activity, fragment);
            }

        }).setNegativeButton(R.string.string_text_22, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        }).setIcon(android.R.drawable.ic_menu_camera).show();
    }

    private void dispatchTakeVideoIntent(Activity activity, Fragment fragment) {
        urlPhoto = null;
        if (checkPermissions(activity)) {
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Caps the recording length with a build-time constant; EXTRA_DURATION_LIMIT is read
            // in seconds.
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, BuildConfig.kVideoLenght);
            try {
                // The recording goes to a new .mp4 file, whose path becomes the one getPath
                // returns.
                urlPhoto = createFile("mp4");
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(urlPhoto)));
                if (takeVideoIntent.resolveActivity(activity.getPackageManager()) != null) {
                    if (fragment != null) {
                        fragment.startActivityForResult(takeVideoIntent, VIDEO_KEY);
                    } else {
                        activity.startActivityForResult(takeVideoIntent, VIDEO_KEY);
                    }
                }
            } catch (IOException ex) {
                Toast.makeText(MainApplication.getContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void pickVideoFromGallery(Activity activity, Fragment fragment) {
        // The result arrives under VIDEO_KEY with urlPhoto null.
        urlPhoto = null;
        if (checkPermissions(activity)) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("video/*");
            if (photoPickerIntent.resolveActivity(activity.getPackageManager()) != null) {
                if (fragment != null) {
                    fragment.startActivityForResult(photoPickerIntent, VIDEO_KEY);
                } else {
                    activity.startActivityForResult(photoPickerIntent, VIDEO_KEY);
                }
            }
        }
    }

    // ----------------------------------
    // FILE MANIPULATION
    // ----------------------------------

    private static String createFile(String extension) throws IOException {
        // The name is a fixed prefix plus a yyyyMMdd_HHmmss timestamp. createTempFile also adds a
        // unique part, so two calls in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileNamePrefix = "Ouyuan_" + timeStamp + "_";
        // The file goes in the app's external pictures directory. If getExternalFilesDir returns
        // null, createTempFile uses the system temporary directory instead.
        File tempFile = File.createTempFile(
                fileNamePrefix,
                "." + extension,
                MainApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        );
        return tempFile.getAbsolutePath();
    }

    /**
     * A pending camera file takes precedence over iUri. Otherwise the content resolver is asked
     * for the DATA column of iUri. Returns null when the query gives no cursor or no rows.
     * getColumnIndexOrThrow throws IllegalArgumentException if the provider has no such column.
     */
    public String getPath(Context context, Uri iUri) {
        if (urlPhoto != null) {
            return urlPhoto;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(iUri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
            cursor.close();
            return path;
        }
        return null;
    }

    /**
     * Tries three sources in order: the camera file at urlPhoto (full size, rotation-corrected), a
     * bitmap under the "data" extra, then a stream opened from the intent's data Uri. Only the
     * camera file is rotation-corrected. Returns null on any decoding error and when no source
     * applies, including an intent with extras but neither a "data" key nor a data Uri.
     */
    public Bitmap decodeBitmap(Intent intent) {
        if (urlPhoto != null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at full resolution with default options; no sampling is done here,
                // unlike in decodeSampledBitmapFromFile.
                Bitmap bitmap = BitmapFactory.decodeFile(urlPhoto, options);
                return correctRotation(urlPhoto, bitmap); // correct orientation
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else if (intent != null) {
            if (intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                if (extras.containsKey("data")) {
                    return (Bitmap) extras.get("data");
                } else if (intent.getData() != null) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // try-with-resources closes the stream after decoding, even when decoding
                        // throws.
                        try (InputStream stream = MainApplication.getContext().getContentResolver().openInputStream(intent.getData())) {
                            return BitmapFactory.decodeStream(stream, null, options);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } else if (intent.getData() != null) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    try (InputStream stream = MainApplication.getContext().getContentResolver().openInputStream(intent.getData())) {
                        return BitmapFactory.decodeStream(stream, null, options);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * The corner radius is fixed at 50 pixels and is not derived from the bitmap's size. A 100x100
     * input comes out fully round, while a larger one keeps straight edges between its rounded
     * corners.
     */
    public static Bitmap getCircularBitmap(Bitmap iBitmap) {
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(MainApplication.getContext().getResources(), iBitmap);
        roundedBitmapDrawable.setCornerRadius(50);
        roundedBitmapDrawable.setAntiAlias(true);
        // The rounding only exists when the drawable is drawn, so it is drawn into a new bitmap.
        Bitmap circular = Bitmap.createBitmap(iBitmap.getWidth(), iBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // The bounds must cover the target bitmap, or the drawable draws at zero size.
        roundedBitmapDrawable.setBounds(0, 0, iBitmap.getWidth(), iBitmap.getHeight());
        roundedBitmapDrawable.draw(new Canvas(circular));
        return circular;
    }

    /**
     * Scales uniformly so the image fits inside a kIMAGE_MAX square, using the smaller ratio to
     * keep the aspect. For a limit of 1000, a 4000x3000 bitmap gives min(0.25, 0.333) = 0.25, so
     * the result is 1000x750. Inputs smaller than the limit get a ratio above 1 and are scaled up.
     */
    public static Bitmap getResizeBitmap(Bitmap iBitmap) {
        int width = BuildConfig.kIMAGE_MAX;
        int height = BuildConfig.kIMAGE_MAX;

        float widthRatio = (float) width / iBitmap.getWidth();
        float heightRatio = (float) height / iBitmap.getHeight();
        float scaleRatio = Math.min(widthRatio, heightRatio);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleRatio, scaleRatio);

        return Bitmap.createBitmap(iBitmap, 0, 0, iBitmap.getWidth(), iBitmap.getHeight(), matrix, true);
    }

    /**
     * Bounds both sides by kIMAGE_MAX through power-of-two sampling, then applies the EXIF
     * rotation.
     */
    public static Bitmap getBitmapFromFil(File iFile) {
        return decodeSampledBitmapFromFile(iFile.getAbsolutePath(), BuildConfig.kIMAGE_MAX, BuildConfig.kIMAGE_MAX);
    }

    public static Bitmap decodeSampledBitmapFromFile(String iFile, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel; the decoder treats
        // it as a preference.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        BitmapFactory.decodeFile(iFile, options);

        // The second pass decodes the real pixels at the computed sample size.
        options.inSampleSize = PhotoUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return correctRotation(iFile, BitmapFactory.decodeFile(iFile, options));
    }

    /**
     * Returns 1 when the image already fits. Otherwise it doubles the sample size while both
     * halved sides stay above the request, so the decoded image stays at least as large as
     * requested. Example: 4000x3000 with a 1000x1000 request gives halves of 2000x1500; 2000/1 and
     * 1500/1 both exceed 1000, so the size becomes 2; then 1000/2 = 500 fails the test, so the
     * result is 2 and a 2000x1500 image is decoded.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Looks up the media store row whose DATA column equals the absolute path and builds a content
     * Uri from its _ID. With no match, it inserts a row for the file if the file exists and
     * returns the Uri from that insert; otherwise it returns null. The cursor is closed on every
     * branch that gets one.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {filePath},
                null );
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
        } else {
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                // The Uri comes from the resolver's insert and can itself be null.
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Decodes the file at full size, then applies its EXIF rotation.
     */
    public static Bitmap correctRotation(String iPhotoPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(iPhotoPath, options);
        return correctRotation(iPhotoPath, bitmap);
    }

    /**
     * Handles only the three pure rotations. Mirrored, normal and undefined orientations return
     * the bitmap unchanged, and so does a file whose EXIF data cannot be opened.
     */
    public static Bitmap correctRotation(String iPhotoPath, Bitmap iBitmap) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(iPhotoPath);
        } catch (IOException e) {
            e.printStackTrace();
            return iBitmap;
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                iBitmap = rotateImage(iBitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                iBitmap = rotateImage(iBitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                iBitmap = rotateImage(iBitmap, 270);
                break;
        }
        return iBitmap;
    }

    /**
     * Returns a new bitmap and leaves the input untouched. A 90 or 270 degree turn swaps the
     * sides, e.g. 4000x3000 becomes 3000x4000.
     */
    public static Bitmap rotateImage(Bitmap iBitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(iBitmap, 0, 0, iBitmap.getWidth(), iBitmap.getHeight(), matrix, true);
    }

    /**
     * Returns the duration in milliseconds, or 0 when the file is missing, cannot be read or has
     * no parsable duration. A null metadata value makes parseLong throw NumberFormatException,
     * which the RuntimeException handler catches.
     */
    public static long getFileDuration(String iFile){
        long timeInMillis = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileInputStream fs = new FileInputStream(iFile);
            retriever.setDataSource(fs.getFD());
            timeInMillis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
            fs.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e){
            e.printStackTrace();
        }

        return timeInMillis;
    }

}
