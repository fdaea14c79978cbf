/*
 * When sound is enabled, picks this.url, or ShowController.soundUrl if this.url is the same object
 * as the literal "". If the chosen URL is not that literal, it starts a SoundCheckTask to test it.
 */
package com.CyroDor;

final class UrlChecker implements Runnable {
    final String url;

    UrlChecker(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        if (CyroDor.dmxState.soundEnabled) {
            String toUrl;
            if (this.url == "") {
                toUrl = ShowController.soundUrl;
            } else {
                toUrl = this.url;
            }
            System.out.println(toUrl);
            if (toUrl != "") {
                System.out.println("Checking if URL exists.");
                SoundCheckTask sct = new SoundCheckTask(toUrl);
                sct.execute();
            }
        }
    }
}
