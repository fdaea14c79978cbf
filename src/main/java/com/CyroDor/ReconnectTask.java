package com.CyroDor;

class ReconnectTask implements Runnable {
    @Override
    public void run() {
        CyroDor.connectWifi(CyroDor.appContext);
    }
}
