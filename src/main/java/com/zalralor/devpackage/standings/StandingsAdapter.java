package com.zalralor.devpackage.standings;

import android.content.Context;

import com.zalralor.devpackage.statistics.GoaliesStatisticsAdapter;

import java.util.ArrayList;

/**
 * A standings table: its first two columns stay in place, and the highlighted rows (the team's
 * own) are shaded and bold.
 */
public class StandingsAdapter extends GoaliesStatisticsAdapter {

    public StandingsAdapter(Context context, String[][] table, ArrayList<String> highlighted) {
        super(context, table, highlighted);
    }

    @Override
    protected boolean isBoldStyle(int row) {
        // Rows match by their index as a string, e.g. row 3 is bold when the list holds "3". A
        // null list highlights none.
        return mSelectedRows != null && mSelectedRows.contains(String.valueOf(row));
    }
}
