package com.CyroDor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the link of the show's call to action.
 */
class CallToActionClickListener implements View.OnClickListener {
    final CyroDor host;

    CallToActionClickListener(CyroDor host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ShowController.ctaLink)));
    }
}
