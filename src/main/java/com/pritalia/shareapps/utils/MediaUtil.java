/*
 * Formats media durations and decodes image files into size-bounded bitmaps. Both decode methods
 * first read only the image bounds, then pick a subsample factor and a target size that fits the
 * limits while keeping the aspect ratio. They decode, shrink further if needed, and pass the
 * result to rotateBitmap. decodeScaledBitmap takes the angle from EXIF data through
 * getExifRotation, while decodeScaledBitmapRotated takes it from the caller.
 */
package com.pritalia.shareapps.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class MediaUtil {

    /**
     * Renders h:mm:ss when at least an hour, otherwise m:ss with minutes unpadded; e.g. 3725000 ms
     * gives 1:02:05 and 65000 ms gives 1:05, and leftover milliseconds are dropped.
     */
    public static String formatDuration(long millisecond) {
        long seconds = millisecond / 1000L;
        int hours = (int) (seconds / 3600L);
        int minutes = (int) (seconds % 3600L) / 60;
        int remainingSeconds = (int) seconds % 60;
        StringBuffer sb = new StringBuffer();
        if (hours > 0) {
            sb.append(hours);
            sb.append(":");
            if (minutes < 10) {
                sb.append("0" + minutes);
            } else {
                sb.append(minutes);
            }
            sb.append(":");
            if (remainingSeconds < 10) {
                sb.append("0" + remainingSeconds);
            } else {
                sb.append(remainingSeconds);
            }

        } else {
            sb.append(minutes);
            sb.append(":");
            if (remainingSeconds < 10) {
                sb.append("0" + remainingSeconds);
            } else {
                sb.append(remainingSeconds);
            }
        }

        return sb.toString();
    }

    /**
     * A maxHeight of 0 leaves the height unbounded. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeScaledBitmap(String photoPath, int maxWidth, int maxHeight) {
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are allocated.
        options.inJustDecodeBounds = true;
        // RGB_565 uses two bytes per pixel and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(photoPath, options);
        if (maxHeight == 0) {
            maxHeight = options.outHeight;
        }
        // Decodes at full size only when the image already fits within both limits.
        if (maxHeight < options.outHeight || maxWidth < options.outWidth) {
            float heightRatio = (float) maxHeight / options.outHeight;
            float widthRatio = (float) maxWidth / options.outWidth;
            // The smaller ratio wins so both sides fit: a 3000x2000 image with limits 1000x1000
            // gives ratios 0.5 and 0.33, scale 0.33 and target 1000x666.
            float scale = (heightRatio) > (widthRatio) ? (widthRatio) : (heightRatio);
            int scaleHeight = (int) (options.outHeight * scale);
            int scaleWidth = (int) (options.outWidth * scale);
            int widthSampleSize = options.outWidth / maxWidth;
            int heightSampleSize = options.outHeight / maxHeight;
            // The larger quotient is used, and the decoder rounds it down to a power of two, so in
            // the example 3 becomes 2 and yields 1500x1000, still above target.
            int sampleSize = (widthSampleSize > heightSampleSize) ? widthSampleSize
                    : heightSampleSize;
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            scaledBitmap = BitmapFactory.decodeFile(photoPath, options);
            if (scaledBitmap != null) {
                // Subsampling alone is coarse, so a bitmap still larger than the target is
                // filtered down to exactly scaleWidth x scaleHeight and the larger one is
                // recycled.
                if (scaledBitmap.getWidth() > scaleWidth
                        || scaledBitmap.getHeight() > scaleHeight) {
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(scaledBitmap, scaleWidth, scaleHeight,
                            true);
                    scaledBitmap.recycle();
                    scaledBitmap = resizedBitmap;
                }
            }
        } else {
            options.inJustDecodeBounds = false;
            scaledBitmap = BitmapFactory.decodeFile(photoPath, options);
        }

        if (scaledBitmap != null) {
            int angle = getExifRotation(photoPath);
            scaledBitmap = rotateBitmap(angle, scaledBitmap);
        }

        return scaledBitmap;
    }

    /**
     * Same decode as decodeScaledBitmap, but the rotation comes from angle instead of EXIF data.
     */
    public static Bitmap decodeScaledBitmapRotated(String photoPath, int maxWidth, int maxHeight, int angle) {
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(photoPath, options);
        if (maxHeight == 0) {
            maxHeight = options.outHeight;
        }
        if (maxHeight < options.outHeight || maxWidth < options.outWidth) {
            float heightRatio = (float) maxHeight / options.outHeight;
            float widthRatio = (float) maxWidth / options.outWidth;
            float scale = (heightRatio) > (widthRatio) ? (widthRatio) : (heightRatio);
            int scaleHeight = (int) (options.outHeight * scale);
            int scaleWidth = (int) (options.outWidth * scale);
            int widthSampleSize = options.outWidth / maxWidth;
            int heightSampleSize = options.outHeight / maxHeight;
            int sampleSize = (widthSampleSize > heightSampleSize) ? widthSampleSize
                    : heightSampleSize;
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            scaledBitmap = BitmapFactory.decodeFile(photoPath, options);
            if (scaledBitmap != null) {
                if (scaledBitmap.getWidth() > scaleWidth
                        || scaledBitmap.getHeight() > scaleHeight) {
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(scaledBitmap, scaleWidth, scaleHeight,
                            true);
                    scaledBitmap.recycle();
                    scaledBitmap = resizedBitmap;
                }
            }
        } else {
            options.inJustDecodeBounds = false;
            scaledBitmap = BitmapFactory.decodeFile(photoPath, options);
        }

        if (scaledBitmap != null) {
            scaledBitmap = rotateBitmap(angle, scaledBitmap);
        }

        return scaledBitmap;
    }

    /**
     * Only a positive angle rotates; the input is recycled once a rotated copy exists, so callers
     * must use the returned bitmap and drop the old reference.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Bitmap rotatedBitmap = bitmap;
        if (angle > 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle);

            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotatedBitmap != null) {
                bitmap.recycle();
            }
        }

        return rotatedBitmap;
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; mirrored orientations, a missing
     * tag and an unreadable file all give 0.
     */
    public static int getExifRotation(String photoPath) {
        int result = 0;
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(photoPath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    result = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }
}
