package com.CyroDor;

import android.view.View;

/**
 * Clears the pre-show content (slide or skin image, its buttons, texts) when a show starts.
 */
class ClearScreenTask implements Runnable {
    @Override
    public void run() {
        CyroDor.mainImage.clearAnimation();
        CyroDor.mainImage.setImageDrawable(null);
        CyroDor.welcomeText.setText("");
        CyroDor.statusText.setText("");
        CyroDor.ctaButton.setVisibility(View.INVISIBLE);
        CyroDor.previousButton.setVisibility(View.INVISIBLE);
        CyroDor.nextButton.setVisibility(View.INVISIBLE);
        CyroDor.actionButton.setVisibility(View.INVISIBLE);
    }
}
