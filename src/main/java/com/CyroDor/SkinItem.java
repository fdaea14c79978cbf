package com.CyroDor;

/**
 * One SkinItem of AppStart.txt: an image, the image a tap toggles to, the action a tap runs
 * ("ToggleLamp") and the action button's text.
 */
class SkinItem {
    final CyroDor host;
    String imageName;
    String toggledImageName;
    String actionType;
    String buttonText;

    SkinItem(CyroDor host) {
        this.host = host;
    }
}
