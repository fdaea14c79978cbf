/*
 * Inflates the activity_photo_view layout directly into this RelativeLayout and exposes its image
 * view through getImageView.
 */
package com.zalralor.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.manageapps.app_95125.R;

public class GalleryImageView extends RelativeLayout {
    private static final String TAG = GalleryImageView.class.getName();
    protected ImageView imageView;

    public GalleryImageView(Activity activity) {
        super(activity);
        init();
    }

    /**
     * Called from the constructor, so a subclass override runs before the subclass's field
     * initializers. Passing this as root attaches the inflated children.
     */
    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.activity_photo_view, this);

        imageView = (ImageView) findViewById(R.id.image);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
