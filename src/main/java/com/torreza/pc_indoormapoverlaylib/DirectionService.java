package com.torreza.pc_indoormapoverlaylib;

import com.torreza.pc_indoormapoverlaylib.model.Direction;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The Google Directions web service.
 */
interface DirectionService {
    /**
     * Relative to the Retrofit base URL; all five values go in the query string, and Retrofit
     * leaves out a null one.
     */
    @GET("directions/json")
    Call<Direction> getDirection(@Query("origin") String origin, @Query("destination") String destination,
                                 @Query("mode") String mode, @Query("language") String language,
                                 @Query("key") String key);
}
