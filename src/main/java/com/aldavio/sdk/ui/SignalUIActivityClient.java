package com.aldavio.sdk.ui;

import com.aldavio.sdk.core.objects.SignalActivation;

/**
 * An activity that implements this is asked before content is shown over it.
 */
public interface SignalUIActivityClient {
	/**
	 * Boxed, so null is a third answer besides true and false.
	 */
	Boolean canActivate(SignalUI signalUI, SignalActivation activation);
}
