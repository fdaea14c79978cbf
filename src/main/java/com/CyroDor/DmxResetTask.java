package com.CyroDor;

import android.graphics.Color;

/**
 * Resets the screen to black and the flash off.
 */
class DmxResetTask implements Runnable {
    @Override
    public void run() {
        CyroDor.mainLayout.setBackgroundColor(Color.BLACK);
        ShowController.relayOn = false;
        new ToggleLampTask().run();
    }
}
