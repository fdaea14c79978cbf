package com.CyroDor;

/**
 * Shows the current skin again, with its buttons.
 */
class SkinRefreshTask implements Runnable {
    @Override
    public void run() {
        if (CyroDor.instance != null && CyroDor.skins.size() > 0) {
            CyroDor.skinIndex--;
            CyroDor.instance.changeSkin(true);
        }
    }
}
