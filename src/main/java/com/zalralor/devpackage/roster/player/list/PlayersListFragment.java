/*
 * Shows the list of players and opens a player's detail screen when one is tapped. onCreateView
 * binds the views and attaches a PlayersListAdapter with this fragment as its click listener. The
 * presenter then drives the screen through setPlayers and setProgressVisibility. Both rely on
 * fields that are set only in onCreateView.
 */
package com.zalralor.devpackage.roster.player.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailActivity;
import com.zalralor.framework.BaseMvpFragment;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.model.client.Player;

import java.util.ArrayList;

public class PlayersListFragment extends BaseMvpFragment<PlayersListFragmentView, PlayersListFragmentPresenter>
                                    implements PlayersListFragmentView, PlayersListAdapter.ItemClickListener {

    @BindView(R.id.layout_container) RelativeLayout mLayout;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.progress_component_large) View mProgress;

    private PlayersListAdapter listAdapter;


    public static PlayersListFragment newInstance() {
        return new PlayersListFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_staff_list, container, false);
        ButterKnife.bind(this, rootView);
        ViewBuilder.backgroundStyle(mLayout);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passing this fragment as the listener routes row taps to viewPlayer below.
        listAdapter = new PlayersListAdapter(this);
        mRecyclerView.setAdapter(listAdapter);

        return rootView;
    }

    @Override
    public PlayersListFragmentPresenter createPresenter() {
        // Stores the application's component in the inherited component field and asks it for the
        // list presenter.
        component = ((App) getContext().getApplicationContext()).getComponent();
        return component.playersListFragmentPresenter();
    }


    @Override
    public void viewPlayer(Player player) {
        // Opens the detail screen for the tapped player through PlayerDetailActivity.launch.
        PlayerDetailActivity.launch(getActivity(), player);
    }

    @Override
    public void setPlayers(ArrayList<Player> players) {
        // The adapter keeps this list and redraws every row.
        listAdapter.setItems(players);
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden progress view takes no layout space.
        mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
