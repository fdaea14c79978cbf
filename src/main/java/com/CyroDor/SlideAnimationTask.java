package com.CyroDor;

import android.view.animation.Animation;
import android.widget.ImageView;

class SlideAnimationTask implements Runnable {
    final CyroDor host;
    final ImageView imageView;
    final Animation animation;

    SlideAnimationTask(CyroDor host, ImageView imageView, Animation animation) {
        this.host = host;
        this.imageView = imageView;
        this.animation = animation;
    }

    @Override
    public void run() {
        imageView.startAnimation(animation);
    }
}
