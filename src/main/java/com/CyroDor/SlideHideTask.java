package com.CyroDor;

import android.widget.ImageView;

/**
 * Runs once a slide has faded out: hides it and goes on to the next slide.
 */
class SlideHideTask implements Runnable {
    final CyroDor host;
    final String imageUrl;
    final ImageView imageView;

    SlideHideTask(CyroDor host, String imageUrl, ImageView imageView) {
        this.host = host;
        this.imageUrl = imageUrl;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        System.out.println("Slide done: " + imageUrl);
        imageView.setImageDrawable(null);
        host.showNextSlide();
    }
}
