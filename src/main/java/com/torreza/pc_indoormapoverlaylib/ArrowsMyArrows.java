/*
 * Exposes an Arrows path through IArrows and passes remove on to it.
 */
package com.torreza.pc_indoormapoverlaylib;

public final class ArrowsMyArrows implements IArrows {

	public ArrowsMyArrows(Arrows arrows) {
		m_arrows = arrows;
	}

	public final void remove() {
		m_arrows.remove();
	}

	private Arrows m_arrows;
}
