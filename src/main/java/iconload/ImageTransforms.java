package iconload;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Glide transformations for site icons.
 */
public final class ImageTransforms {

    private ImageTransforms() {
    }

    /** Rounds the corners of the image by radius pixels. */
    public static Transformation<Bitmap> roundedCorners(int radius) {
        return new RoundedCorners(radius);
    }
}
