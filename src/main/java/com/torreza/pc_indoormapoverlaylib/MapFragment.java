/*
 * Fragment that builds an IndoorMap as its whole view, using the screen density.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class MapFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new map is made on every onCreateView call, and getMap returns null until then.
        m_map = new IndoorMap(getActivity(), getResources().getDisplayMetrics().density);
        return m_map;
    }

    public final IndoorMap getMap() { return m_map; }

    private IndoorMap m_map;
};
