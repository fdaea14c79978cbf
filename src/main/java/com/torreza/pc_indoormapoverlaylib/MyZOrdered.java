/*
 * Holds a mutable z-index and orders objects by it ascending, so a sorted collection puts lower
 * values first.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.support.annotation.NonNull;

class MyZOrdered implements Comparable<MyZOrdered> {

    MyZOrdered(int zIndex) {
        m_zIndex = zIndex;
    }

    final void deltaZIndex(int delta) {
        m_zIndex += delta;
    }

    final int getZIndex() {
        return m_zIndex;
    }

    private int m_zIndex;

    /**
     * Compares by subtraction, which keeps the right sign only while the difference fits in an
     * int.
     */
    @Override
    public int compareTo(@NonNull MyZOrdered rhs) {
        return m_zIndex - rhs.m_zIndex;
    }
}
