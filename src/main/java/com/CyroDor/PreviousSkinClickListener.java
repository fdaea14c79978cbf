package com.CyroDor;

import android.view.View;

class PreviousSkinClickListener implements View.OnClickListener {
    final CyroDor host;

    PreviousSkinClickListener(CyroDor host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.changeSkin(false);
    }
}
