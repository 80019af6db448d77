/*
 * Puts rounded-corner bitmaps from drawable resources into ImageViews.
 */
package utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public final class ImageLoader {

    /**
     * Shows the drawable resource in imageView with its corners rounded by radius pixels.
     */
    public static void load(Context context, int drawableId, ImageView imageView, int radius) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(),
                BitmapFactory.decodeResource(context.getResources(), drawableId));
        // The radius is in pixels of the decoded bitmap.
        drawable.setCornerRadius(radius);
        imageView.setImageDrawable(drawable);
    }
}
