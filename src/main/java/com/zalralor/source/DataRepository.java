/*
 * Implements DataSource by passing each of its four queries to the Retrofit-backed
 * NetworkDataSource and returning that Observable unchanged. None of the shown methods cache,
 * merge or look anything up locally, so callers subscribe directly to the network request.
 */
package com.zalralor.source;

import com.zalralor.helpers.PreferenceManager;
import com.zalralor.model.client.Coach;
import com.zalralor.model.client.Player;
import com.zalralor.model.server.ServerTable;

import java.util.ArrayList;

import rx.Observable;

public class DataRepository implements DataSource{

    private NetworkDataSource mNetwork;
    private LocalDataSource mLocal;
    private PreferenceManager mPrefs;

    public DataRepository(NetworkDataSource network, LocalDataSource local) {
        mNetwork = network;
        mLocal = local;
        mPrefs = PreferenceManager.get();
    }

    @Override
    public Observable<ArrayList<Coach>> getCoaches(String appId) {
        // The appId goes straight into the request path, and the request runs only when a caller
        // subscribes to the returned Observable.
        return mNetwork.getCoaches(appId);
    }

    @Override
    public Observable<ArrayList<ServerTable>> getStatistics(String appId) {
        return mNetwork.getStatistics(appId);
    }

    @Override
    public Observable<ArrayList<ServerTable>> getStandings(String appId) {
        return mNetwork.getStandings(appId);
    }

    @Override
    public Observable<ArrayList<Player>> getPlayers(String appId) {
        return mNetwork.getPlayers(appId);
    }
}
