/*
 * Lists the albums that own at least one track and opens an album's detail screen on tap.
 * newInstance counts tracks per album against the full track list, drops albums with none, and
 * stores both the filtered album map and the unfiltered track list in the fragment arguments.
 * onAttach reads the map back before onCreateView binds its keys as rows. A tap copies the album's
 * fields into Intent extras under the keys AlbumDetailActivity reads. It also attaches only that
 * album's tracks, found by rescanning the stored track list.
 */
package com.zalralor.devpackage.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AlbumsListFragment extends Fragment {

    /**
     * Track rows name their album under this key; the value must equal an album map key for the
     * track to count.
     */
    private static final String ALBUM_KEY = "album";
    private static final String ALBUM_DATA = "albumData";
    /**
     * Public because it is also the extra name under which an album's tracks reach the detail
     * screen.
     */
    public static final String TRACKS_DATA = "tracksData";
    /**
     * Maps album name to album row, in the insertion order of the map given to newInstance.
     */
    private LinkedHashMap<String, DataRow> albumData;

    public static AlbumsListFragment newInstance(LinkedHashMap<String, DataRow> albumData, ArrayList<DataRow> data) {
        AlbumsListFragment albumsListFragment = new AlbumsListFragment();
        Bundle args = new Bundle();
        LinkedHashMap<String, DataRow> albumDataFiltered = new LinkedHashMap<>();
        // Every album starts at zero, so the get-and-increment below never unboxes null.
        LinkedHashMap<String, Integer> tracksCount = new LinkedHashMap<>();
        for (String key : albumData.keySet()) {
            tracksCount.put(key, 0);
        }
        for (DataRow item : data) {
            // Tracks whose album is null or not in the map are skipped. Example: albums A, B, C
            // and tracks naming A, A, C, D give counts A=2, B=0, C=1, and D is ignored.
            if (item.getValue(ALBUM_KEY) != null && albumData.containsKey(item.getValue(ALBUM_KEY))) {
                tracksCount.put(item.getValue(ALBUM_KEY), tracksCount.get(item.getValue(ALBUM_KEY)) + 1);
            }
        }

        // Iterating the original map keeps its order; with the example counts the result holds A
        // then C.
        for (String key : albumData.keySet()) {
            if (tracksCount.get(key) > 0)
                albumDataFiltered.put(key, albumData.get(key));
        }
        args.putSerializable(ALBUM_DATA, albumDataFiltered);
        // The full list is kept, not a filtered one, so getTracksByAlbumName can pick one album's
        // tracks at tap time.
        args.putSerializable(TRACKS_DATA, data);
        albumsListFragment.setArguments(args);
        return albumsListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read on attach, so the map is set before onCreateView builds the adapter whose rows and
        // click listeners use it.
        albumData = (LinkedHashMap) getArguments().get(ALBUM_DATA);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_albums_list, container, false);
        recyclerView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        setupRecyclerView(recyclerView);
        return recyclerView;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        ArrayList<String> albumsList = new ArrayList<>();
        // Row order follows the album map order, and row titles are the map keys.
        albumsList.addAll(albumData.keySet());

        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), albumsList));
    }

    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        /**
         * Album names; the same strings are used to look up rows in albumData.
         */
        private List<String> mValues;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView mTextView;
            public String mBoundString;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.album_iv);
                mTextView = (TextView) view.findViewById(R.id.album_tv);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mTextView.getText();
            }
        }

        public String getValueAt(int position) {
            return mValues.get(position);
        }

        public SimpleStringRecyclerViewAdapter(Context context, List<String> items) {
            // The resolved value is written into the fragment's mTypedValue, which already exists
            // because field initializers run when the fragment is constructed.
            context.getTheme().resolveAttribute(
                    R.attr.selectableItemBackground, mTypedValue, true);
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.album_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            ViewBuilder.listViewRow(holder.mView, -1);
            holder.mBoundString = mValues.get(position);
            holder.mTextView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
            holder.mTextView.setText(mValues.get(position));

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album name is the lookup key for every extra below and is also sent as
                    // the title.
                    String albumTxt = mValues.get(position);
                    Intent intent = new Intent(getActivity(), AlbumDetailActivity.class);
                    intent.putExtra("guid", albumData.get(albumTxt).getValue("id"));
                    intent.putExtra("title", albumTxt);
                    intent.putExtra("mCategoryId", (albumData.get(albumTxt)).getValue("mCategoryId"));
                    intent.putExtra("image_url", (albumData.get(albumTxt)).getValue("image_url"));
                            intent.putExtra("release_year", (albumData.get(albumTxt)).getValue("release_year"));
                    intent.putExtra("record_label", (albumData.get(albumTxt)).getValue("record_label"));
                    intent.putExtra("description", (albumData.get(albumTxt)).getValue("description"));
                    // The extra name is the resource string itself, matching the key
                    // AlbumDetailActivity uses to read it.
                    intent.putExtra(getString(R.string.K_7DIGITAL_URL), albumData.get(albumTxt).getValue(getString(R.string.K_7DIGITAL_URL)));
                    // Sends only this album's tracks, under the key AlbumDetailActivity reads for
                    // its TracksFragment.
                    intent.putExtra(TRACKS_DATA, getTracksByAlbumName(albumTxt));
                    startActivity(intent);
                }
            });
            // The cover is loaded on each bind from the album row's image_url; fitCenter keeps the
            // whole image inside the view.
            Glide.with(holder.mImageView.getContext())
                    .load(albumData.get(mValues.get(position)).getValue("image_url"))
                    .fitCenter()
                    .into(holder.mImageView);
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }
    }

    private final TypedValue mTypedValue = new TypedValue();

    private ArrayList<DataRow> getTracksByAlbumName(String albumName) {
        // Scans every stored track on each call, so the cost grows with the full track list;
        // tracks with a null album name are skipped.
        ArrayList<DataRow> data = (ArrayList<DataRow>) getArguments().get(TRACKS_DATA);
        ArrayList<DataRow> albumTracks = new ArrayList<>();
        for (DataRow dataRow : data) {
            String album = dataRow.getValue(ALBUM_KEY);
            if (album != null && album.equals(albumName)) {
                albumTracks.add(dataRow);
            }
        }
        return albumTracks;
    }
}
