package com.torreza.pc_indoormapoverlaylib;

/**
 * Callers hold a polyline only through this, so removing it is all they can ask.
 */
public interface IPolyline {
    void remove();
}
