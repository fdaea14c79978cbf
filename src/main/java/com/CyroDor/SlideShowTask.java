package com.CyroDor;

class SlideShowTask implements Runnable {
    @Override
    public void run() {
        if (CyroDor.instance != null) {
            CyroDor.instance.startSlideShow();
        }
    }
}
