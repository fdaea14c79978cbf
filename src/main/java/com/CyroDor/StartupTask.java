package com.CyroDor;

/**
 * Shows the start status: the waiting text until the show starts.
 */
class StartupTask implements Runnable {
    @Override
    public void run() {
        if (CyroDor.instance != null) {
            CyroDor.instance.updateWaitingText();
        }
    }
}
