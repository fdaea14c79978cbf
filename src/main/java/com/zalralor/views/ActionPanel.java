/*
 * Holds a row of ActionButtons. createDefaultActionButton delegates to ActionButton.createDefault,
 * with this panel as the inflation parent. setUpActionButtons replaces all children at once and
 * records each typed button in a map keyed by its type.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class ActionPanel extends LinearLayout {

    private Map<ActionButton.Type, ActionButton> actionButtons;

    public ActionPanel(Context context) {
        super(context);
    }

    public ActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionButton createDefaultActionButton(ActionButton.Type type, View.OnClickListener onClickListener) {
        return ActionButton.createDefault(type, this, onClickListener);
    }

    /**
     * Every call starts a fresh map and clears all views, and a null array leaves the panel empty.
     * Untyped buttons are shown but not recorded; when two buttons share a type, both are shown
     * and the map keeps the later one.
     */
    public void setUpActionButtons(ActionButton... actionButtons) {
        this.actionButtons = new HashMap<>();

        removeAllViews();
        if (actionButtons != null) {
            for (ActionButton actionButton : actionButtons) {
                addView(actionButton);
                if(actionButton.getType() != null){
                    this.actionButtons.put(actionButton.getType(), actionButton);
                }
            }
        }
    }
}
