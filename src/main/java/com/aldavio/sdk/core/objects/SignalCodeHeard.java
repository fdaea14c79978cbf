/*
 * Base for one heard signal code: it keeps the code with bit 31 and all higher bits cleared, the
 * flags, and the capture time, which defaults to now. Equality and hashing use only the masked
 * code, so sightings of one code at different times compare equal here.
 */
package com.aldavio.sdk.core.objects;

import android.util.Log;

import java.io.Serializable;

public abstract class SignalCodeHeard implements Serializable {
	/**
	 * As an int this is the sign bit, so isStorewide tests bit 31 of the flags.
	 */
	public static int STOREWIDE = 0x80000000; // Beacon AND this
	public static int SECURITY_1 = 0x4001; // Mask with beacon

	private final long mBeaconCode;
	private final long mTime;
	private int mFlags;


	public SignalCodeHeard(long beaconCode)
	{
        // Raw code 0x80000005 gives flags STOREWIDE and a stored code of 5.
        this(beaconCode, (beaconCode & 0x80000000L) != 0 ? STOREWIDE : 0, System.currentTimeMillis());
	}


	public SignalCodeHeard(long beaconCode, int flags) {
        this(beaconCode, flags, System.currentTimeMillis() );
	}

	public SignalCodeHeard(long beaconCode, int flags, long time)
	{
        Log.v("SonicCodeHeard", "SonicCodeHeard " + beaconCode);
        mBeaconCode = 0x7FFFFFFF & beaconCode;
        this.mTime = time;
        this.mFlags = flags;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SignalCodeHeard &&
			   o != null &&
			   ((SignalCodeHeard) o).getBeaconCode() == this.getBeaconCode();
	}

	public long getBeaconCode() { return mBeaconCode; }

    public int getFlags() {
        return mFlags;
    }

    public int getRssi() {
		return 0;
	}

	public String getSignalType() {
		return "unspecified";
	}

	public long getTime() {
		return mTime;
	}

	@Override
	public int hashCode() {
		return (int)mBeaconCode;
	}

	public boolean isStorewide() {
		return (mFlags & STOREWIDE) != 0;
	}

}
