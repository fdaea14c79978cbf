package com.CyroDor;

/**
 * One SlideShowItem of AppStart.txt: an image under Images/AppStart/, held and then faded out
 * (both in ms).
 */
class SlideItem {
    final CyroDor host;
    String imageName;
    int holdTime;
    int fadeOutTime;

    SlideItem(CyroDor host) {
        this.host = host;
    }
}
