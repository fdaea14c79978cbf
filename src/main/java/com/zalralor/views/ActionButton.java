/*
 * Inflates a button made of an icon-font glyph and a counter text. The glyph switches between a
 * normal and a selected icon. Builder gathers settings in ActionButtonParams, and create()
 * inflates the action_button layout and applies them. The createDefault and create helpers feed
 * Builder with theme colors, and createDefault also picks per-type icons. The child views are
 * found in onFinishInflate, so every setter depends on the button having been inflated from that
 * layout rather than built with the plain constructors.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;

import net.manageapps.app_95125.R;

public class ActionButton extends LinearLayout {

    /**
     * counter and actionIcon stay null until onFinishInflate runs, and every setter below
     * dereferences one of them.
     */
    private TextView counter;
    private FontIcon actionIcon;
    /**
     * Both icon ids are string resource ids passed to TextView.setText(int), so each resource
     * holds a glyph of the icon font, not a drawable.
     */
    private int iconNormalId;
    private int iconSelectedId;
    /**
     * Stays null for buttons made by create(...), which never calls setType.
     */
    private Type type;


    public enum Type {
        LIKE, COMMENT, FAVORITE, SHARE
    }

    public ActionButton(Context context) {
        super(context);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The four cases differ only in icon ids. COMMENT and SHARE pass the same id for normal and
     * pressed, so setSelected(true) shows no visible change for them.
     */
    public static ActionButton createDefault(Type type, ActionPanel parent,
                                             View.OnClickListener onClickListener) {
        Builder builder = new Builder(parent);
        ActionButton actionView = null;
        switch (type) {
            case LIKE:
                actionView = builder
                        .setIconColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setCounterTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setType(type)
                        .setOnClickListener(onClickListener)
                        .setIconNormal(R.string.ic_like_normal)
                        .setIconPressed(R.string.ic_like_selected)
                        .create();
                break;
            case COMMENT:
                actionView = builder
                        .setIconColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setCounterTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setType(type)
                        .setOnClickListener(onClickListener)
                        .setIconNormal(R.string.ic_comment_normal)
                        .setIconPressed(R.string.ic_comment_normal)
                        .create();
                break;
            case FAVORITE:
                actionView = builder
                        .setIconColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setCounterTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setType(type)
                        .setOnClickListener(onClickListener)
                        .setIconNormal(R.string.ic_favorite_normal)
                        .setIconPressed(R.string.ic_favorite_selected)
                        .create();
                break;
            case SHARE:
                actionView = builder
                        .setIconColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setCounterTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                        .setType(type)
                        .setOnClickListener(onClickListener)
                        .setIconNormal(R.string.ic_share_normal)
                        .setIconPressed(R.string.ic_share_normal)
                        .create();
                break;
        }
        return actionView;
    }

    /**
     * No type is set here, so getType() returns null and ActionPanel shows the button without
     * recording it by type.
     */
    public static ActionButton create(int iconNormalId, int iconSelectedId, ActionPanel parent,
                                      View.OnClickListener onClickListener) {
        Builder builder = new Builder(parent);
        return builder
                .setIconColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                .setCounterTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR))
                .setOnClickListener(onClickListener)
                .setIconNormal(iconNormalId)
                .setIconPressed(iconSelectedId)
                .create();
    }

    /**
     * Each create() call inflates a new button from the same params, so one builder can produce
     * several identical buttons.
     */
    public static class Builder {

        private final ActionButtonParams P;
        private ActionPanel actionPanel;

        public Builder(ActionPanel actionPanel) {
            this.actionPanel = actionPanel;
            P = new ActionButtonParams();
        }

        public Builder setIconNormal(int iconNormalId) {
            P.iconNormalId = iconNormalId;
            return this;
        }

        public Builder setIconPressed(int iconSelectedId) {
            P.iconSelectedId = iconSelectedId;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            P.onClickListener = listener;
            return this;
        }

        public Builder setType(ActionButton.Type type) {
            P.type = type;
            return this;
        }

        public Builder setIconColor(int color) {
            P.iconColor = color;
            return this;
        }

        public Builder setCounterTextColor(int color) {
            P.counterTextColor = color;
            return this;
        }

        public ActionButton create() {
            // The panel is passed as parent only so suitable layout params are generated;
            // attachToRoot is false, so the caller must add the button itself, as
            // ActionPanel.setUpActionButtons does.
            LayoutInflater inflater = LayoutInflater.from(actionPanel.getContext());
            ActionButton actionButton = (ActionButton) inflater.inflate(R.layout.action_button, actionPanel, false);

            // A normal icon is the only required setting. The check runs after inflation, so a
            // failing call still inflates a view and then throws it away.
            if (P.iconNormalId == ActionButtonParams.VALUE_NOT_SET) {
                throw new RuntimeException("iconNormalId not set");
            }
            actionButton.iconNormalId = P.iconNormalId;
            actionButton.type = P.type;
            // Falls back to the normal icon, e.g. setIconNormal(A) alone gives A for both the
            // normal and the selected state.
            actionButton.iconSelectedId =
                    P.iconSelectedId != ActionButtonParams.VALUE_NOT_SET ? P.iconSelectedId : P.iconNormalId;
            // Paints the normal glyph at once. This works only because inflation already ran
            // onFinishInflate and filled actionIcon.
            actionButton.setSelected(false);

            // Colors share the int sentinel -1, and opaque white (0xFFFFFFFF) is also -1, so
            // passing it as the counter color leaves the layout's own color in place.
            if (P.counterTextColor != ActionButtonParams.VALUE_NOT_SET) {
                actionButton.setCounterColor(P.counterTextColor);
            }
            if (P.iconColor != ActionButtonParams.VALUE_NOT_SET) {
                actionButton.setIconColor(P.iconColor);
            }
            actionButton.setIconColor(P.iconColor);
            actionButton.setOnClickListener(P.onClickListener);

            return actionButton;
        }
    }

    public Type getType() {
        return type;
    }

    public void setIconSelected(int iconSelectedId) {
        this.iconSelectedId = iconSelectedId;
    }

    public void setIconNormal(int iconNormalId) {
        this.iconNormalId = iconNormalId;
    }

    /**
     * Does not call super, so the view's own selected state is untouched and only the glyph
     * changes. New ids from setIconNormal/setIconSelected show up only on the next call here.
     */
    @Override
    public void setSelected(boolean selected) {
        actionIcon.setText(selected ? iconSelectedId : iconNormalId);
    }

    public void setCounterVisible(boolean visible) {
        counter.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCounterValue(String value) {
        counter.setText(value);
    }

    /**
     * Reapplies the icon typeface along with the color, keeping the glyph font in force.
     */
    public void setIconColor(int color) {
        actionIcon.setTextColor(color);
        actionIcon.setTypeface(FontIcon.iconTypeface);
    }

    public void setCounterColor(int color) {
        counter.setTextColor(color);
    }

    /**
     * Both ids must exist in action_button, and action_icon must be a FontIcon or the cast fails.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        actionIcon = (FontIcon) findViewById(R.id.action_icon);
        counter = (TextView) findViewById(R.id.action_value);
    }

    private static class ActionButtonParams {

        /**
         * -1 marks "not set" for both resource ids and colors.
         */
        public static final int VALUE_NOT_SET = -1;
        private int iconNormalId = VALUE_NOT_SET;
        private int iconSelectedId = VALUE_NOT_SET;
        private View.OnClickListener onClickListener;
        private int iconColor = VALUE_NOT_SET;
        private int counterTextColor = VALUE_NOT_SET;
        private Type type;

    }
}
