/*
 * Binds DataRow friends to rows that show a circular avatar and a nickname, and opens a user
 * profile for the tapped row. The list comes from the activity through setItems and is kept by
 * reference. The profile is started for result with RequestCodes.EDIT, so the owning activity
 * receives the answer in its onActivityResult.
 */
package com.zalralor.devpackage.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.constants.RequestCodes;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

class FriendsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  protected List<DataRow> items = new ArrayList<>();
  /**
   * Must be an Activity, because showPreview casts it to start the profile for result.
   */
  protected Context context;

  public FriendsListAdapter(Context context) {
    this.context = context;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.friends_list_row, parent, false);
    ViewBuilder.listViewRow(view, -1);
    return new VHItem(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    final DataRow dataItem = getItem(position);

    final VHItem holder = (VHItem) viewHolder;

    // The avatar URL is read from the row's profile image key.
    String val = dataItem.getValue(R.string.K_PROFILE_IMAGE);

    // Glide loads the image as a bitmap and skips the memory cache but keeps disk copies. A failed
    // load shows a rounded error bitmap, and setResource below wraps each loaded bitmap in a
    // circular drawable.
    Glide.with(holder.avatar.getContext())
        .load(val)
        .asBitmap()
        .centerCrop()
        .skipMemoryCache(true)
        .error(Utils.getRoundedErrorBitmap(context))
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(new BitmapImageViewTarget(holder.avatar) {
          @Override
          protected void setResource(Bitmap resource) {
            RoundedBitmapDrawable circularBitmapDrawable =
                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
            circularBitmapDrawable.setCircular(true);
            holder.avatar.setImageDrawable(circularBitmapDrawable);
          }
        });

    ViewBuilder.newsContentTitleText(holder.title, dataItem.getValue(R.string.K_NICKNAME));

    // The click uses the position captured when the row was bound.
    holder.listView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showPreview(position);
      }
    });

  }

  /**
   * A position outside the list throws; positions come only from bound rows.
   */
  private DataRow getItem(int position) {
    return items.get(position);
  }

  @Override
  public int getItemCount() {
    // Returns 0 when items is null, for example after setItems(null).
    return items == null ? 0 : items.size();
  }

  /**
   * Keeps the given list itself, so later changes to it by the caller show up after the next
   * notify.
   */
  public void setItems(List<DataRow> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  /**
   * Clears the current list in place, which also empties a list the caller still holds.
   */
  public void clearItems() {
    if (items != null) {
      items.clear();
    }
    notifyDataSetChanged();
  }

  /**
   * A row with no device id shows the link_dead toast and opens nothing. Otherwise the profile
   * gets all of the row's keys and values as two string lists, plus the id as "userId".
   */
  private void showPreview(int position) {
    DataRow row = items.get(position);
    String val = row.getValue(R.string.K_DEVICE_ID);
    if (!Utils.isEmpty(val)) {
      Intent intent = new Intent(App.get(), UserProfileActivity.class);
      List<String> keys = row.getArrayListKeys();
      List<String> vals = row.getArrayListValues();
      intent.putExtra("keys", (ArrayList<String>) keys);
      intent.putExtra("values", (ArrayList<String>) vals);
      intent.putExtra("userId", val);
      ((Activity) context).startActivityForResult(intent, RequestCodes.EDIT);
    } else {
      MoroToast.makeText(R.string.link_dead, 0);
    }
  }

  /**
   * Holds the row root, which is the click target, together with its avatar and title views,
   * looked up once for each created row.
   */
  public class VHItem extends RecyclerView.ViewHolder {

    public View listView;
    public ImageView avatar;
    public TextView title;

    public VHItem(View view) {
      super(view);
      listView = view;
      avatar = (ImageView) view.findViewById(R.id.avatar);
      title = (TextView) view.findViewById(R.id.title);
    }
  }

}
