/*
 * Binds the top-users DataRow list to list rows, each showing a rank number, a circular avatar, a
 * nickname and a points total. The circular error image is built once in the constructor from the
 * app placeholder and shared by every row. Row views are recycled through a ViewHolder kept in the
 * view's tag. Tapping a row opens that user's profile when the network is up, and otherwise shows
 * an offline message.
 */
package com.zalralor.devpackage.topusers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.user.UserProfileActivity;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

public class TopUsersListAdapter extends AbstractListAdapter {

    public static final String TAG = TopUsersListAdapter.class.getName();

    private final Drawable errorDrawable;

    public TopUsersListAdapter(final Activity activity) {
        super(activity);
        Drawable placeholderDrawable = activity.getResources().getDrawable(Utils.getPlaceholderId());
        // The placeholder resource must be a bitmap drawable, since the cast here fails on any
        // other drawable type.
        Bitmap img = ((BitmapDrawable) placeholderDrawable).getBitmap();
        RoundedBitmapDrawable errorDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), img);
        errorDrawable.setCircular(true);
        this.errorDrawable = errorDrawable;
    }

    private class ViewHolder {
        TextView nickname;
        TextView position;
        TextView total;
        ImageView avatar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is built only for freshly inflated rows; recycled rows reuse the one stored in
        // their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.top_users_item_row, parent, false);

            ViewHolder newHolder = new ViewHolder();
            newHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            newHolder.position = (TextView) convertView.findViewById(R.id.position);
            newHolder.total = (TextView) convertView.findViewById(R.id.total);
            newHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);

            convertView.setTag(newHolder);
        }

        final DataRow item = items.get(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // The rank comes from the list index, not from the data, so index 0 shows "1"; the order
        // of items sets the ranking.
        ViewBuilder.rowNumberText(holder.position, String.valueOf((position + 1)));

        String url = item.getValue(R.string.K_PROFILE_IMAGE);

        // Cancels any pending load on a recycled ImageView, so an earlier row's avatar cannot
        // arrive late into this row.
        Glide.clear(holder.avatar);
        Glide
                .with(activity)
                .load(url)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(errorDrawable)
                .into(new BitmapImageViewTarget(holder.avatar) {
                    // Each loaded bitmap is wrapped as a circular drawable before display,
                    // matching the circular error image.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.avatar.setImageDrawable(circularBitmapDrawable);
                    }
                });

        ViewBuilder.contentTitleText(holder.nickname, item.getValue(R.string.K_NICKNAME));

        // The total value, a space and the points label are joined into one subtitle string.
        String text = Strings.build(new String[]{item.getValue(R.string.K_TOTAL), " ", activity.getString(R.string.points)});
        ViewBuilder.subtitleText(holder.total, text);

        return ViewBuilder.listViewRow(convertView, position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (Utils.isNetworkUp()) {
            showProfile(position);
        } else {
            // The offline message is shown instead of opening the profile.
            MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
        }
    }

    private void showProfile(int position) {
        DataRow row = items.get(position);

        Intent intent = new Intent(App.get(), UserProfileActivity.class);
        String deviceId = row.getValue(R.string.K_DEVICE_ID);
        // The profile screen receives the row's device id under the "userId" key.
        intent.putExtra("userId", deviceId);
        activity.startActivity(intent);
    }

}
