/*
 * Retrofit service that declares four GET endpoints under services/roster, each taking the app id
 * as a path segment and returning an Observable of a parsed list; the constants hold the
 * authorization header name, its Basic prefix and a server timestamp pattern.
 */
package com.zalralor.source;

import com.zalralor.model.client.Coach;
import com.zalralor.model.client.Player;
import com.zalralor.model.server.ServerTable;

import java.util.ArrayList;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface NetworkDataSource {
    public static final String PREFIX_ACCESS = "Basic ";
    public static final String ACCESS_TOKEN = "Access-Ticket";
    public static final String HEADER_ACCESS_TOKEN = "Authorization";

    /**
     * The trailing Z is quoted, so SimpleDateFormat treats it as a literal character and the time
     * zone has to be set on the formatter itself.
     */
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    @GET("services/roster/coaches/{appId}")
    Observable<ArrayList<Coach>> getCoaches(@Path("appId") String appId);

    @GET("services/roster/playersStats/{appId}")
    Observable<ArrayList<ServerTable>> getStatistics(@Path("appId") String appId);

    @GET("services/roster/standings/{appId}")
    Observable<ArrayList<ServerTable>> getStandings(@Path("appId") String appId);

    @GET("services/roster/players/{appId}")
    Observable<ArrayList<Player>> getPlayers(@Path("appId") String appId);

}
