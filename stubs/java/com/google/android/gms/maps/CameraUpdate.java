// Stand-in for Google Maps' CameraUpdate: a camera move that the map works out against its view size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	interface Move {
		CameraPosition apply(GoogleMap map, CameraPosition current);
	}

	final Move move;

	CameraUpdate(Move move) {
		this.move = move;
	}
}
