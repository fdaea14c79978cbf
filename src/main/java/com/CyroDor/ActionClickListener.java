package com.CyroDor;

import android.view.View;

/**
 * The skin's action button: toggles the skin, as a tap on the screen does.
 */
class ActionClickListener implements View.OnClickListener {
    final CyroDor host;

    ActionClickListener(CyroDor host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.performSkinAction();
    }
}
