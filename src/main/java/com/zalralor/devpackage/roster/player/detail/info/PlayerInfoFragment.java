/*
 * Shows one player's details as name/value rows plus up to two statistics tables. The Player
 * travels in the fragment arguments from newInstance, is read back in onActivityCreated and handed
 * to the presenter. The presenter then calls setPlayer and the table setters back on this
 * fragment. Those callbacks use views bound in onCreateView, so they depend on onCreateView having
 * run first.
 */
package com.zalralor.devpackage.roster.player.detail.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseMvpFragment;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.model.client.Player;
import com.zalralor.model.client.Table;
import com.zalralor.views.TableView;

public class PlayerInfoFragment extends BaseMvpFragment<PlayerInfoView, PlayerInfoPresenter> implements PlayerInfoView {

    /**
     * setPlayer fills this container with one inflated row per info entry. Each call appends rows
     * and does not clear earlier ones.
     */
    @BindView(R.id.player_info_container) LinearLayout mInfoContainer;
    @BindView(R.id.table_playoff) TableView mTablePlayoff;
    @BindView(R.id.table_regular) TableView mTableRegular;


    public static PlayerInfoFragment newInstance(Player player) {
        PlayerInfoFragment fragment = new PlayerInfoFragment();
        Bundle args = new Bundle();
        // The "player" key must match the one read in onActivityCreated, and putSerializable needs
        // Player to be Serializable.
        args.putSerializable("player", player);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player_info, container, false);
        ButterKnife.bind(this, rootView);
        ViewBuilder.backgroundStyle(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads back the Player stored by newInstance, so the fragment has to be created through
        // newInstance for this to find it.
        Player player = (Player)getArguments().get("player");
        // By now onCreateView has bound the views, so the presenter's direct calls back into
        // setPlayer, setFirstTable and setSecondTable can fill them.
        presenter.setPlayer(player);
    }

    @Override
    public PlayerInfoPresenter createPresenter() {
        // Stores the application's component in the inherited component field and asks it for the
        // presenter instance.
        component = ((App) getContext().getApplicationContext()).getComponent();
        return component.playerInfoPresenter();
    }

    private String[][] getItems() {
        return new String[][] {
                new String[]{"Season", "Team", "GP", "G", "A", "PTS", "+/-", "PIM", "PP", "SHG", "SOG", "SH%"},
                new String[]{"15-16", "BAC", "22", "02", "32", "3", "0", "14", "15", "63", "100", "14"},
                new String[]{"14-15", "OSB", "54", "02", "42", "66", "11", "4", "67", "1", "93", "32"},
                new String[]{"Total", "", "138", "5", "28", "33", "-9", "74", "109", "3", "56", "34"},
        };
    }

    @Override
    public void setPlayer(Player player) {
        // Each info entry becomes one item_roster_info row showing its field name and value. The
        // row is inflated with attachToRoot false so that addView attaches it exactly once, using
        // the container's layout params.
        for (Player.PlayerInfo inf : player.getInfo()) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_roster_info, mInfoContainer, false);
            TextView name = ((TextView) view.findViewById(R.id.text_name));
            name.setText(inf.getFieldName());
            TextView value = ((TextView) view.findViewById(R.id.text_value));
            value.setText(inf.getValue());
            mInfoContainer.addView(view);
        }
    }

    @Override
    public void setFirstTable(Table table) {
        // The presenter sends the first statistics table here, into mTableRegular. Its matrix is
        // wrapped in a RosterPlayerStatisticsAdapter and passed to the table view along with the
        // table's title.
        RosterPlayerStatisticsAdapter tableStatisticsAdapter = new RosterPlayerStatisticsAdapter(getContext(), table.getMatrix());
        mTableRegular.setData(table.getTitle(), tableStatisticsAdapter);
    }

    @Override
    public void setSecondTable(Table table) {
        // The second statistics table goes to mTablePlayoff in the same way.
        RosterPlayerStatisticsAdapter tableStatisticsAdapter = new RosterPlayerStatisticsAdapter(getContext(), table.getMatrix());
        mTablePlayoff.setData(table.getTitle(), tableStatisticsAdapter);
    }
}
