package com.zalralor.useractions;

/**
 * Marks the callback a user action listener reports its result to.
 */
public interface MoroActionCallback {
}
