/*
 * Holds whether a feature can be selected and its z index.
 */
package com.torreza.pc_indoormapoverlaylib;

public class FeatureOptions {
    public FeatureOptions(boolean selectable, int zIndex) {
        m_selectable = selectable;
        m_zIndex = zIndex;
    }
    public boolean m_selectable;
    public int m_zIndex;
};
