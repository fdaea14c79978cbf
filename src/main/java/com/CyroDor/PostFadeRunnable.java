package com.CyroDor;

/**
 * Ends the short relay pulse that a fade starts.
 */
class PostFadeRunnable implements Runnable {
    final ShowController controller;

    PostFadeRunnable(ShowController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.setRelay(false);
    }
}
