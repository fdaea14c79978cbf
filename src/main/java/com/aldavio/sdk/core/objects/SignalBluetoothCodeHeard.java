/*
 * Records one heard Bluetooth code with its signal strength and, optionally, the list of codes
 * heard alongside it, which may be null. The constructors always pass flags to the base class,
 * defaulting to 0, so the storewide flag is not taken from bit 31 of the code. Equality needs the
 * same masked code and the same RSSI.
 */
package com.aldavio.sdk.core.objects;

import android.util.Log;

import java.util.List;

public class SignalBluetoothCodeHeard extends SignalCodeHeard
{

	private int mRssi;
	private List<SignalBluetoothCodeHeard> mAllCodesHeard;

	public SignalBluetoothCodeHeard(long beaconCode, int rssi) {
		 this( beaconCode, rssi, null, 0);
	}

	public SignalBluetoothCodeHeard(long beaconCode, int rssi, int flags) {
		this( beaconCode, rssi, null, flags);
	}

	public SignalBluetoothCodeHeard(long beaconCode, int rssi, List<SignalBluetoothCodeHeard>  allCodesHeard, int flags) {
		super(beaconCode, flags);
        Log.v("SonicBluetoothCodeHeard", "beaconCode " + beaconCode);
		this.mRssi = rssi;
		this.mAllCodesHeard = allCodesHeard;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o != null && o instanceof SignalBluetoothCodeHeard) {
			SignalBluetoothCodeHeard ch = (SignalBluetoothCodeHeard) o;
			// Only identical RSSI readings count as the same sighting, e.g. -60 and -60
			// are equal but -60 and -68 are not. hashCode uses only the code, so this stays
			// consistent with hashing.
			return super.equals(o) && this.mRssi == ch.getRssi();
		}

		return false;
	}

	public List<SignalBluetoothCodeHeard> getAllCodesHeard() {
		return mAllCodesHeard;
	}

	@Override
	public int getRssi() {
		return mRssi;
	}

	@Override
	public String getSignalType() {
		return "BLUETOOTH";
	}
	public void setAllCodesHeard(List<SignalBluetoothCodeHeard> allCodesHeard) {
		this.mAllCodesHeard = allCodesHeard;
	}
	/**
	 * Changing the RSSI of an object already held in a hash set changes its equality but not its
	 * hash.
	 */
	public void setRssi(int rssi) {
		this.mRssi = rssi;
	}
}
