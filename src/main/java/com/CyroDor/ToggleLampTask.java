package com.CyroDor;

import android.hardware.Camera;

/**
 * Switches the camera flash to follow ShowController.relayOn; without a flash camera nothing
 * happens.
 */
class ToggleLampTask implements Runnable {
    @Override
    public void run() {
        if (CyroDor.camera != null) {
            CyroDor.camParam.setFlashMode(ShowController.relayOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            CyroDor.camera.setParameters(CyroDor.camParam);
        }
    }
}
