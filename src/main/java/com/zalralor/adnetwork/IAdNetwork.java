package com.zalralor.adnetwork;

public interface IAdNetwork {

	void pause();

	void resume();

	void requestAd();

	void adReceived();

	void adFailed();

	void destroy();

}
