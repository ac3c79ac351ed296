package au.com.sybedor.directwireless.dwtechtool.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales a bitmap down to fit within maxWidth x maxHeight, keeping its aspect ratio. A bitmap that
 * already fits is returned as it is.
 */
public class ImageTransformation implements Transformation {

    private final int maxWidth;
    private final int maxHeight;

    public ImageTransformation(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        if (width <= maxWidth && height <= maxHeight) {
            return source;
        }

        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int targetWidth = Math.max(1, Math.round(width * ratio));
        int targetHeight = Math.max(1, Math.round(height * ratio));

        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (result != source) {
            source.recycle();
        }

        return result;
    }

    /**
     * Picasso caches transformed images by this key, so it names both bounds.
     */
    @Override
    public String key() {
        return "ImageTransformation(maxWidth=" + maxWidth + ", maxHeight=" + maxHeight + ")";
    }
}
