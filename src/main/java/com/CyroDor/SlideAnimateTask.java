package com.CyroDor;

/**
 * Moves the slide show on to its next slide. min, max and startId are kept as given.
 */
class SlideAnimateTask implements Runnable {
    final int min;
    final int max;
    final int startId;

    SlideAnimateTask(int min, int max, int startId) {
        this.min = min;
        this.max = max;
        this.startId = startId;
    }

    @Override
    public void run() {
        if (CyroDor.instance != null && CyroDor.slides.size() > 0) {
            CyroDor.instance.showNextSlide();
        }
    }
}
