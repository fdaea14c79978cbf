package com.zalralor.source;

/**
 * The local side of the repository; it holds nothing yet, as DataRepository reads only the network.
 */
public class LocalDataSource {
}
