package com.elmelix.photo.mirror.blend.editor.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elmelix.photo.mirror.blend.editor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Returns a decode subsample factor for the source size stored in options. Example: a
     * 4000x3000 source with a 1000x1000 request gives ratios 4 and 3, so the minimum is 3; then
     * 12,000,000 / 9 ≈ 1.33M is within the 2M pixel cap, so the result is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if ((height > reqHeight) || (width > reqWidth)) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // Math.round can also round up. For example, 2600/1000 gives 3, which leaves about 866
            // px, under the request.
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into the memory allocated.
        final float totalPixels = width * height;

        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Each step divides the pixel count by the square of the factor, so the loop stops once
        // the sampled image holds no more than twice the requested pixels.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Draws a blurred rectangle inset by borderSize, then paints the bitmap with SRC_IN so only
     * the pixels covered by that mask remain. The edges fade out over about borderSize. The output
     * has the same size and config as the input.
     */
    public static Bitmap applyBlurMask(Bitmap bitmap, int borderSize) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        BlurMaskFilter blurMask = new BlurMaskFilter(borderSize, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurMask);

        Path path = new Path();
        path.moveTo(borderSize, borderSize);
        path.lineTo(canvas.getWidth() - borderSize, borderSize);
        path.lineTo(canvas.getWidth() - borderSize, canvas.getHeight() - borderSize);
        path.lineTo(borderSize, canvas.getHeight() - borderSize);
        path.lineTo(borderSize, borderSize);
        path.close();

        canvas.drawPath(path, paint);
        // The mode is set after the path is drawn, so it applies only to the bitmap draw.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * Keeps the aspect ratio while fitting the window width, with 120 px of height reserved.
     * Example for 1080x1920: 2000x1000 becomes 1080x540, and 500x2000 becomes 450x1800. An image
     * smaller in both directions is scaled up to the full width. A result still taller than the
     * window less 120 px is fitted to that height: 1200x3000 becomes 720x1800.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int widthWindow, int heightWindow) {
        float widthRatio;
        float heightRatio;
        float maxRatio;
        float diff = 120;

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float reqWidth = widthWindow;
        float reqHeight = heightWindow - diff;

        widthRatio = width / height;
        heightRatio = height / width;

        if (width > reqWidth) {
            maxRatio = reqWidth * heightRatio;
            width = reqWidth;
            height = maxRatio;
        } else if (height > reqHeight) {
            maxRatio = reqHeight * widthRatio;
            height = reqHeight;
            width = maxRatio;
        } else {
            maxRatio = reqWidth * heightRatio;
            width = reqWidth;
            height = maxRatio;
        }
        if (height > reqHeight) {
            width = reqHeight * widthRatio;
            height = reqHeight;
        }
        // filter=false gives nearest-neighbour sampling.
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, false);
    }

    /**
     * Decodes the file with its longer side capped at 1000 px, applies the EXIF rotation, and
     * returns a bitmap re-decoded from a quality-100 JPEG. Example: a 4000x3000 source gives a
     * 1000x750 target. A file that can't be decoded, or memory that runs out, gives null.
     */
    public static Bitmap loadScaledBitmap(String path) {
        int maxSize = 1000;
        int targetHeight;
        int targetWidth;
        Bitmap result = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        targetHeight = options.outHeight;
        targetWidth = options.outWidth;
        final float ratio = (float) targetWidth / targetHeight;

        if ((targetHeight > maxSize) || (targetWidth > maxSize)) {
            if (ratio < 1) {
                targetWidth = (int) (targetWidth * ((float) maxSize / targetHeight));
                targetHeight = maxSize;
            } else if (ratio > 1) {
                targetHeight = (int) (targetHeight * ((float) maxSize / targetWidth));
                targetWidth = maxSize;
            } else {
                targetWidth = maxSize;
                targetHeight = maxSize;
            }
        }

        // For 4000x3000 both ratios are 4, giving a 1000x750 decode.
        options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        Bitmap src = null;
        Bitmap dst = null;

        try {
            src = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (src == null)
            return null;

        try {
            dst = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

        // After a full decode, options.outWidth and outHeight hold the subsampled size, so these
        // ratios stretch src exactly onto dst.
        final float ratioX = targetWidth / (float) options.outWidth;
        final float ratioY = targetHeight / (float) options.outHeight;
        final float middleX = targetWidth / 2.0f;
        final float middleY = targetHeight / 2.0f;

        final Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        final Canvas canvas = new Canvas(dst);
        canvas.setMatrix(scaleMatrix);
        // src is drawn centred on dst, and the matrix scales it about that same centre.
        canvas.drawBitmap(src, middleX - src.getWidth() / 2, middleY - src.getHeight() / 2,
                new Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            ExifInterface exif = new ExifInterface(path);
            // EXIF orientations 6, 3 and 8 map to 90°, 180° and 270° rotations. A missing tag (0)
            // and the mirrored values leave the image unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // A 90° or 270° rotation swaps the width and height of the result.
            result = Bitmap.createBitmap(dst, 0, 0, dst.getWidth(),
                    dst.getHeight(), matrix, true);
            // The result always goes through a JPEG encode and decode, so any alpha channel is
            // lost.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            result.compress(Bitmap.CompressFormat.JPEG, 100, out);
            byte[] bitmapBits = out.toByteArray();
            result = BitmapFactory.decodeByteArray(bitmapBits, 0,
                    bitmapBits.length);
        } catch (IOException e) {
            e.printStackTrace();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            dst.compress(Bitmap.CompressFormat.JPEG, 100, out);
            byte[] bitmapBits = out.toByteArray();
            result = BitmapFactory.decodeByteArray(bitmapBits, 0,
                    bitmapBits.length);
        }
        return result;
    }

    /**
     * Saves the layout's drawing cache as a quality-100 JPEG in the app cache directory and
     * broadcasts a media scan for it. When the file can't be written, the save error is shown and
     * the result is null.
     */
    public static File saveLayoutAsImage(Context context, LinearLayout layout) {
        layout.setDrawingCacheEnabled(true);
        // The drawing cache must be enabled first, or getDrawingCache has no bitmap of the
        // layout's content to return.
        Bitmap bitmap = layout.getDrawingCache();

        File mediaFile = null;
        try {
            mediaFile = File.createTempFile("temp", null, context.getCacheDir());

            // createTempFile has just created an empty file, so it is always deleted here; the
            // stream below creates it again.
            if (mediaFile.exists()) {
                mediaFile.delete();
            }
            try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.save_error, Toast.LENGTH_LONG).show();
            return null;
        }
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(mediaFile)));
        return mediaFile;
    }

    /**
     * Resolves a URI to the image's DATA column path. If the query returns no cursor or no row,
     * uri.getPath() is used; a null uri gives null.
     */
    public static String getImagePath(Uri uri, Context context) {
        String imagePath = null;
        if (uri != null) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null) {
                imagePath = uri.getPath();
            } else {
                int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                imagePath = cursor.moveToFirst() ? cursor.getString(column) : uri.getPath();
                cursor.close();
            }
        }
        return imagePath;
    }
}
