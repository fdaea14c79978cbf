/*
 * Contract for fetching coaches, statistics tables, standings tables and players, each as an
 * RxJava Observable that emits one list; DataRepository implements it by delegating to the
 * network.
 */
package com.zalralor.source;

import com.zalralor.model.client.Coach;
import com.zalralor.model.client.Player;
import com.zalralor.model.server.ServerTable;

import java.util.ArrayList;

import rx.Observable;

public interface DataSource {

    Observable<ArrayList<Coach>> getCoaches(String appId);

    Observable<ArrayList<ServerTable>> getStatistics(String teamId);

    Observable<ArrayList<ServerTable>> getStandings(String appId);

    Observable<ArrayList<Player>> getPlayers(String teamId);
}
