/*
 * Binds message rows to list row views and opens a replies screen when a top-level message is
 * tapped. getView reuses a recycled row through a holder kept in the view's tag. It loads the
 * avatar with Glide into a circular drawable and builds a details line from the nickname and
 * elapsed time. When the layout has no separate count view, the reply count and a comment icon are
 * also added to that details line. The isReplies flag, set through setIsReplies, decides whether a
 * tap launches MessagesRepliesActivity with the tapped row's id and sender id.
 */
package com.zalralor.devpackage.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.news.CustomTypefaceSpan;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

/**
 * Messages List Adapter.
 */
class MessagesListAdapter extends AbstractListAdapter {

    static final String TAG = MessagesListAdapter.class.getName();

    /**
     * Defaults to false; MessagesRepliesActivity sets it to true so that tapping a reply does
     * nothing.
     */
    private boolean isReplies; //flag that tells us this is a list of replies to a specific message

    /**
     * Constructor
     *
     * @param activity the current activity
     */
    MessagesListAdapter(final Activity activity) {
        super(activity);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final DataRow row = items.get(position);

        View rowView = convertView;
        MessageViewHolder holder;

        // A new row is inflated and given a holder only when no recycled view is offered, so the
        // findViewById lookups run once per row view rather than once per bind.
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.my_message_item, parent, false);
            holder = new MessageViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (MessageViewHolder) rowView.getTag();
        }

        String val = row.getValue(R.string.K_PROFILE_IMAGE);

        // A final copy is needed because holder is assigned in two branches and so cannot be
        // captured by the anonymous Glide target.
        final MessageViewHolder holder1 = holder;
        Glide
                .with(activity)
                .load(val)
                .asBitmap()
                .centerCrop()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(holder.mAvatarIV) {
                    // Replaces the default bitmap display so the loaded image is wrapped in a
                    // circular RoundedBitmapDrawable before it is shown.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder1.mAvatarIV.setImageDrawable(circularBitmapDrawable);
                    }
                });

        String commentText = row.getValue(R.string.K_BODY);
        // An empty body makes the view INVISIBLE rather than GONE, so the row keeps the space
        // reserved for the comment.
        holder.mCommentTV.setText(commentText);
        //Hide the text view when there is no comment text
        holder.mCommentTV.setVisibility(TextUtils.isEmpty(commentText) ? View.INVISIBLE : View.VISIBLE);

        String userName = row.getValue(R.string.K_NICKNAME);
        String createdAt = row.getValue(R.string.K_CREATED);

        // The nickname must stay at the start of details, because the bold span below covers
        // offsets 0 to userName.length().
        String details = userName + " " + DateUtil.getTimeElapsed(createdAt);

        int repliesCount = row.getInt(R.string.K_REPLY_COUNT);

        int repliesLength = 0;

        // The count view is cleared first so that a recycled row does not keep the previous item's
        // count when this item has no replies.
        if (holder.mCommentCountTV != null) holder.mCommentCountTV.setText("");

        if (repliesCount > 0) {

            // The two leading spaces separate the count from the elapsed time, and the icon string
            // from R.string.ic_content_comment ends the text. For example, a count of 3 gives two
            // spaces, "3", a space, and then the icon string.
            String replies = "  " + repliesCount + " " + getString(R.string.ic_content_comment);

            // Layouts that contain comment_count_tv show the count there. Otherwise the count is
            // appended to details, and its length is recorded so the spans below can locate it.
            if (holder.mCommentCountTV != null) {
                holder.mCommentCountTV.setText(replies);
                holder.mCommentCountTV.setTypeface(FontIcon.iconTypeface);
                holder.mCommentCountTV.setTextColor(
                        ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            } else {
                details += replies;
                // repliesLength stays 0 when there are no replies or the count view exists, and
                // that skips both extra spans.
                repliesLength = replies.length();
            }

        }

        SpannableStringBuilder sb = new SpannableStringBuilder(details);

        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        sb.setSpan(bss, 0, userName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        if (repliesLength > 0) {

            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(FontIcon.iconTypeface);
            // The icon typeface is applied to the last two characters of the builder, which is
            // where the appended icon string ends.
            sb.setSpan(typefaceSpan, sb.length() - 2, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            bss = new StyleSpan(Typeface.BOLD);
            // The bold span runs from the start of the appended replies text to one character
            // before the end. For example, with a replies string of length 5 and a builder of
            // length 11, the span covers offsets 6 to 10.
            sb.setSpan(bss, sb.length() - repliesLength, sb.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        }

        holder.mCommentDetailsTV.setText(sb);
        holder.mCommentDetailsTV.setTextColor(
                ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

        holder.mCommentTV.setTextColor(
                ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));

        // The view handed back is whatever ViewBuilder.listViewRow returns for the bound row, not
        // necessarily rowView itself.
        return ViewBuilder.listViewRow(rowView, position, false, null);

    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View rowView, final int position, final long id) {
        if (!isReplies) showMessages(position);
    }

    /**
     * Reads the row's id and sender device id. MessagesRepliesActivity is started only when the id
     * is non-empty, and the "parentId" and "userId" extras are the keys that activity reads in
     * onCreate.
     */
    private void showMessages(final int position) {
        final DataRow row = items.get(position);
        final String messageId = row.getValue(R.string.K_ID);
        final String userId = row.getValue(R.string.K_FROM_DEVICE_ID);
        if (!Utils.isEmpty(messageId)) {
            Intent intent = new Intent(App.get(), MessagesRepliesActivity.class);
            intent.putExtra("parentId", messageId);
            intent.putExtra("userId", userId);
            activity.startActivity(intent);
        }
    }

    void setIsReplies(boolean isReplies) {
        this.isReplies = isReplies;
    }

    /**
     * Caches the four child views of a row. comment_count_tv may be absent from the layout, so
     * getView checks mCommentCountTV for null before each use.
     */
    public class MessageViewHolder {

        public ImageView mAvatarIV;
        public TextView mCommentTV;
        public TextView mCommentCountTV;
        public TextView mCommentDetailsTV;

        public MessageViewHolder(View v) {
            mAvatarIV = (ImageView) v.findViewById(R.id.avatar_iv);
            mCommentTV = (TextView) v.findViewById(R.id.comment_tv);
            mCommentDetailsTV = (TextView) v.findViewById(R.id.comment_details_tv);
            mCommentCountTV = (TextView) v.findViewById(R.id.comment_count_tv);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mCommentTV.getText();
        }
    }

}
