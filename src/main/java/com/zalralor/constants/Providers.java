package com.zalralor.constants;

import com.zalralor.config.ConfigConsts;

/**
 * The URL is built from ConfigConsts.Urls.baseUrl when this interface is first initialised.
 */
public interface Providers {
	/** The platform's privacy policy page; the mailing list appends "/<appId>". */
	String MORO_PRIVACY_URL = ConfigConsts.Urls.baseUrl + "/home/privacy";
}
