package com.torreza.pc_indoormapoverlaylib;

/**
 * Callers hold a polygon only through this, so removing it is all they can ask.
 */
public interface IPolygon {
    void remove();
}
