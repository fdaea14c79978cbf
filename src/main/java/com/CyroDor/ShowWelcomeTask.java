package com.CyroDor;

class ShowWelcomeTask implements Runnable {
    @Override
    public void run() {
        if (CyroDor.instance != null) {
            CyroDor.instance.showWelcome();
        }
    }
}
