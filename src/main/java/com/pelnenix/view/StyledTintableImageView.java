/*
 * Image view that stores an ImageSource through setImageSource and shows it only when loadImage is
 * called; setTintColorRes tints whatever it shows. A source must be set before loadImage runs.
 */
package com.pelnenix.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelnenix.view.util.ImageSource;

/**
 * An image view tinted with one color that shows an image source: the app's drawable of the
 * source's icon name when there is one, else the image at its asset URL.
 */
public class StyledTintableImageView extends ImageView {

    private ImageSource imageSource;

    public StyledTintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTintColorRes(int colorRes) {
        // ImageView.setColorFilter(int) uses SRC_ATOP, which keeps the image's shape and replaces
        // its colors with the tint.
        setColorFilter(getResources().getColor(colorRes, null));
    }

    public void setImageSource(ImageSource imageSource) {
        this.imageSource = imageSource;
    }

    public void loadImage() {
        String iconName = imageSource.getIconName();
        // getIdentifier returns 0 when the app has no drawable of that name, which sends the call
        // to the URL branch.
        int iconId = iconName == null ? 0 : getResources().getIdentifier(iconName, "drawable", getContext().getPackageName());
        if (iconId != 0) {
            setImageResource(iconId);
        } else {
            // A null asset URL clears the image.
            setImageURI(imageSource.getAssetUrl() == null ? null : Uri.parse(imageSource.getAssetUrl()));
        }
    }
}
