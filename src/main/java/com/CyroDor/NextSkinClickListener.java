package com.CyroDor;

import android.view.View;

class NextSkinClickListener implements View.OnClickListener {
    final CyroDor host;

    NextSkinClickListener(CyroDor host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.changeSkin(true);
    }
}
