package com.CyroDor;

class ShowWaitTask implements Runnable {
    @Override
    public void run() {
        if (CyroDor.instance != null) {
            CyroDor.instance.updateWaitingText();
        }
    }
}
