/*
 * Coaches tab shown inside the staff list screen. onCreateView inflates the layout, binds views,
 * applies the background style and attaches a CoachesListAdapter that reports row taps back to
 * this fragment. The presenter, taken from the application component, pushes data through
 * setCoaches and loading state through setProgressVisibility. A tap opens CoachDetailActivity for
 * that coach.
 */
package com.zalralor.devpackage.roster.coach.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.roster.coach.detail.CoachDetailActivity;
import com.zalralor.framework.BaseMvpFragment;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.model.client.Coach;

import java.util.ArrayList;

public class CoachesListFragment extends BaseMvpFragment<CoachesListFragmentView, CoachesListFragmentPresenter>
        implements CoachesListFragmentView, CoachesListAdapter.ItemClickListener {

    @BindView(R.id.layout_container)
    RelativeLayout mLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress_component_large)
    View mProgress;

    private CoachesListAdapter listAdapter;

    public static CoachesListFragment newInstance() {
        return new CoachesListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_staff_list, container, false);
        ButterKnife.bind(this, root);
        ViewBuilder.backgroundStyle(mLayout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter exists only after onCreateView, so setCoaches must not be called before the
        // view is created.
        listAdapter = new CoachesListAdapter(this);
        mRecyclerView.setAdapter(listAdapter);
        return root;
    }

    @Override
    public CoachesListFragmentPresenter createPresenter() {
        // getContext() must be non-null here, which means the fragment is attached.
        component = ((App) getContext().getApplicationContext()).getComponent();
        return component.coachesListFragmentPresenter();
    }

    @Override
    public void viewCoach(Coach item) {
        // Passes the hosting activity and the tapped coach to the detail screen's launch helper.
        CoachDetailActivity.launch(getActivity(), item);
    }

    @Override
    public void setCoaches(ArrayList<Coach> playerlist) {
        listAdapter.setItems(playerlist);
    }

    @Override
    public void setProgressVisibility(boolean loading) {
        // GONE removes the spinner from layout entirely once loading ends.
        mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
