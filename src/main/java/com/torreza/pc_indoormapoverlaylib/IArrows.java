package com.torreza.pc_indoormapoverlaylib;

/**
 * Handle of arrows added by IMap.addArrows; remove takes them off the map.
 */
public interface IArrows {
    void remove();
}
