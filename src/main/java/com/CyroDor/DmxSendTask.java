package com.CyroDor;

/**
 * Sets the screen to the show's current colour, ending any fade still running.
 */
class DmxSendTask implements Runnable {
    @Override
    public void run() {
        if (CyroDor.fadeAnimator != null) {
            CyroDor.fadeAnimator.cancel();
        }
        CyroDor.mainLayout.setBackgroundColor(ShowController.masterLevel);
    }
}
