package com.CyroDor;

import android.view.View;

/**
 * End of a show: the call to action and the show's texts go away.
 */
class DmxStopTask implements Runnable {
    @Override
    public void run() {
        CyroDor.ctaButton.setVisibility(View.INVISIBLE);
        CyroDor.welcomeText.setText("");
        CyroDor.statusText.setText("");
    }
}
