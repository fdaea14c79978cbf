/*
 * Records one heard audio code with its duration and custom payload, and stores -1 for either when
 * it is null. It builds through the one-argument base constructor, so the storewide flag comes
 * from bit 31 of the raw code. equals needs the same masked code, duration and payload, and
 * hashCode sums those same three values, so equal objects hash alike.
 */
package com.aldavio.sdk.core.objects;

public class SignalAudioCodeHeard extends SignalCodeHeard {

	private final long mTimeInterval;
	private final int mCustomPayload;
	
	public SignalAudioCodeHeard(long beaconCode, Long durationMillis, Integer customPayload) {
		super(beaconCode);

        this.mTimeInterval = durationMillis != null ? durationMillis : -1;
        this.mCustomPayload = customPayload != null ? customPayload : -1;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof SignalAudioCodeHeard &&
                o != null &&
                super.equals(o) &&
                this.mTimeInterval == ((SignalAudioCodeHeard) o).getTimeInterval() &&
                this.mCustomPayload == ((SignalAudioCodeHeard) o).getCustomPayload());
	}

	public int getCustomPayload() {
		return mCustomPayload;
	}

	@Override
	public int getRssi() {
		return 0;
	}

	@Override
	public String getSignalType() {
		return "AUDIO";
	}
	public long getTimeInterval() {
		return mTimeInterval;
	}

	@Override
	public int hashCode() {
		return (int)(this.getBeaconCode() + mTimeInterval + mCustomPayload);
	}
}
