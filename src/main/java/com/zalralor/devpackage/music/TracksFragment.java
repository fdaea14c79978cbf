/*
 * Shows a list of track rows in a RecyclerView, marks each row with a lock, play or pause icon,
 * and sends taps to an unlock screen, a detail screen or the shared media player. newInstance
 * stores the rows as an argument, onAttach reads them back, and onCreateView builds the adapter
 * over that same list. While the fragment is started it observes MediaPlayerHelper and rebinds
 * every row on player state changes, so the icons follow the current track. A result from the
 * unlock screen clears the unlock fields of the row that was sent there and rebinds the list.
 */
package com.zalralor.devpackage.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.constants.RequestCodes;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.R;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.IMediaPlayerObserver;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;

public class TracksFragment extends StatedFragment implements IMediaPlayerObserver
{
	public static final String TAG    = TracksFragment.class.getName();
	
	public static final String TRACKS_KEY = "tracks";
	
	/**
	 * Rows shown in the list. onAttach replaces this with the list from the arguments, and the
	 * adapter holds this same list object.
	 */
	private ArrayList<DataRow> items;
	private TracksAdapter adapter;
	/**
	 * Answers lock-state queries for getState. It is created once per fragment instance in the
	 * constructor.
	 */
	private ContentManager lockedMan;
	/**
	 * Row last sent to the unlock screen, which onActivityResult updates. It stays null until a
	 * locked row is tapped.
	 */
	private DataRow selectedItem;
	
	public TracksFragment()
	{
		items = new ArrayList<DataRow>();
		lockedMan = ContentManager.newInstance();	
	}
	
	/**
	 * Stores the rows as a serializable argument so fragment recreation keeps them. onAttach reads
	 * them back under the same key.
	 */
	public static TracksFragment newInstance(ArrayList<DataRow> items)
	{
		TracksFragment albumsListFragment = new TracksFragment();
		Bundle args = new Bundle();
		args.putSerializable(TRACKS_KEY, items);
		albumsListFragment.setArguments(args);
		
		return albumsListFragment;
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		
		// Precondition: the fragment was created through newInstance, otherwise there are no
		// arguments to read from.
		items = (ArrayList<DataRow>) getArguments().get(TRACKS_KEY);
	}
	
	@Override
	@Nullable
    public View onCreateView(	LayoutInflater inflater, 
    	   				    	ViewGroup container, 
    	   				     	Bundle savedInstanceState )	
	{
		RecyclerView rv = (RecyclerView) inflater.inflate(R.layout.fragment_albums_list, container, false);
		rv.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		
		setupRecyclerView(rv);
		
		return rv;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Registration is paired with onStop, so icon refreshes only reach the fragment while it
		// is started; the rows are rebound here for changes made while it was stopped.
		MediaPlayerHelper.getInstance().registerObserver(this);		
		if (adapter != null) adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		MediaPlayerHelper.getInstance().unRegisterObserver(this);		
	}
    
    private void setupRecyclerView(RecyclerView recyclerView)
	{
    	recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		
		// The adapter is rebuilt with each new view. onStart, the player callback and
		// onActivityResult all use this field, and the last two need onCreateView to have run
		// first.
		adapter = new TracksAdapter(getActivity(), items);
		recyclerView.setAdapter(adapter);
	}

	
    
    public class TracksAdapter extends RecyclerView.Adapter<TracksAdapter.ViewHolder>
    {
    	private ArrayList<DataRow> mValues;
        private final TypedValue mTypedValue = new TypedValue();
        
        public TracksAdapter(Context context, ArrayList<DataRow> items)
        {
            context.getTheme().resolveAttribute( R.attr.selectableItemBackground, 
            		                             mTypedValue, 
            		                             true );
            
    	    mValues = items;
        }
    	    
        public String getValueAt(int position)
        {
        	return mValues.get(position).getValue(R.string.K_TITLE);
        }
        
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.music_item, parent, false);
            
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position)
        {
        	ViewBuilder.listViewRow(holder.mView, -1);
        	
        	holder.mTextView.setText(getValueAt(position));
        	
        	// Rows are recycled, so both click listeners are set again on every bind and capture
        	// the row at this position.
        	final DataRow item = mValues.get(position);
        	
            holder.mView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (isLocked(item)) {
                        handleLockedItem(item);
                    } else {
                        openMusicDetail(item);
                    }
                }
            });
            
            MediaPlayerHelper mpHelper = MediaPlayerHelper.getInstance();
            // The playing item is read once, at bind time. The status click below compares against
            // this snapshot and does not ask the player again.
            final DataRow currentPlayingItem = mpHelper.getCurrentPlayingItem();
            final String currentPlayingItemGuid;
            if(currentPlayingItem != null) {
            	currentPlayingItemGuid = currentPlayingItem.getValue(R.string.K_GUID);
            } else {
            	// When nothing is playing, a non-null guid is used so the equals check below needs
            	// no null test.
            	currentPlayingItemGuid = "";
            }
            final boolean isCurrentItemPlaying = item.getValue(R.string.K_GUID).equals(currentPlayingItemGuid);
            
            // A locked row shows the lock icon whatever the playback state is.
            if(isLocked(item)) {
				holder.mStatusTV.setText(R.string.ic_locked);
				holder.mStatusTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
				
			} else {
				holder.mStatusTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
				
				boolean playing = mpHelper.isPlaying();
				
				// The pause icon shows only when this row is the current item and the player
				// reports playing. A current item that is paused shows the play icon.
				if(isCurrentItemPlaying && playing) { 
                	holder.mStatusTV.setText(R.string.ic_pause);
                } else {
                	holder.mStatusTV.setText(R.string.ic_play);
                }
			}
            
            holder.mStatusLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
				{
					if(isLocked(item)) {
						handleLockedItem(item);
					} else {
						String currentPlayingItemGuid;
						if(currentPlayingItem != null) {
							currentPlayingItemGuid = currentPlayingItem.getValue(R.string.K_GUID);
						} else {
							currentPlayingItemGuid = "";
						}
						final boolean isCurrentItemPlaying = item.getValue(R.string.K_GUID).equals(currentPlayingItemGuid);
						
						// Tapping the current item toggles play and pause. Tapping any other row
						// starts streaming that row and records a play event.
						if(isCurrentItemPlaying) {
							MediaPlayerHelper.getInstance().togglePlay();
						} else {
							MediaPlayerHelper.getInstance().startStreaming(item);
							GATrackingHelper.trackPlayTrack();
						}
						// Rebinds all rows right away so the icons reflect the new player state.
						notifyDataSetChanged();
					}
                }
            });
        }

	    /**
	     * A row counts as locked only when getState returns 1 and its unlock method is "share" or
	     * "e4m". For example, state 1 with method "qr" is treated as unlocked, and a tap opens the
	     * detail screen.
	     */
	    public boolean isLocked(DataRow row)
	    {
	        if(getState(row) == 1) {
	            String method = row.getValue(R.string.K_UNLOCK_METHOD);
	            if("share".equals(method) || "e4m".equals(method)) {
	                return true;
	            }
	        }
	
	        return false;
	    }
	
	    /**
	     * Remembers the row for onActivityResult, then opens ContentUnlockActivity with
	     * RequestCodes.UNLOCK. A row with an empty unlock method is sent with the "qr" lock type.
	     */
	    private void handleLockedItem(DataRow row)
	    {
	        selectedItem = row;
	        String lockType = row.getValue("unlock_method");
	        if(Utils.isEmpty(lockType)) {
	            lockType = "qr";
	        }
	
	        Intent intent = new Intent(getActivity(), ContentUnlockActivity.class);
	        populateIntent(intent, row, lockType);
	        intent.putExtra("dataRow", row);
	        startActivityForResult(intent, RequestCodes.UNLOCK);
	    }
	
	    /**
	     * Copies row fields into intent extras. The album goes in as the subtitle, the artist as
	     * the description, and the section is always MUSIC.
	     */
	    private void populateIntent(Intent intent, DataRow row, String lockType)
	    {
	        intent.putExtra("guid",        row.getValue("guid"));
	        intent.putExtra("title",       row.getValue("title"));
	        intent.putExtra("subtitle",    row.getValue("album"));
	        intent.putExtra("description", row.getValue("artist"));
	        intent.putExtra("image",       UrlUtils.getListImageUrl(row));
	        intent.putExtra("groupId",     row.getValue("unlock_group_id"));
	        intent.putExtra("lockType",    lockType);
	        intent.putExtra("section",     AppSections.MUSIC);
	    }
	
	    /**
	     * Returns 0 without any query when the "hidden" value is empty or "0". Otherwise it asks
	     * the content manager, passing the guid, the unlock group id, the music section and the
	     * hidden value. A non-numeric guid is sent as "0": guid "abc" with hidden "1" is queried
	     * as guid "0".
	     */
	    private int getState(DataRow row)
	    {
	        String guid     = "0";
	        String attrVal  = row.getValue("guid");
	        if(Utils.isNumeric(attrVal)) {
	            guid = attrVal;
	        }
	
	        int retVal   = 0;
	        String hiddenVal = row.getValue("hidden");
	        if(!Utils.isEmpty(hiddenVal)
	                && !"0".equals(hiddenVal)) {
	            retVal  = lockedMan.getItemState(guid,
	                                             row.getValue("unlock_group_id"),
	                                             AppSections.MUSIC,
	                                             hiddenVal);
	        }
	
	        return retVal;
	    }
	
	    
        private void openMusicDetail(DataRow row)
		{
            // The application context only names the target component, and the fragment's own
            // startActivity does the launch.
            Intent intent =	new Intent(App.get(), MusicDetailActivity.class);
		    intent.putExtra("guid", row.getValue("guid"));
		    intent.putExtra("artist", row.getValue("artist"));
		    // The same string resource is used both as the extra key and as the key read from the
		    // row.
		    intent.putExtra(getString(R.string.K_7DIGITAL_URL), 
		    		        row.getValue(getString(R.string.K_7DIGITAL_URL)));
		    startActivity(intent);
        }

		@Override
        public int getItemCount()
	    {
	        return mValues.size();
	    }

	    /**
	     * Caches each row's title, status icon and tappable status area. The status text uses the
	     * icon typeface so the icon string resources render as glyphs.
	     */
	    public class ViewHolder extends RecyclerView.ViewHolder
	    {
	        public final View mView;
	        public final TextView mTextView;
	        public final TextView mStatusTV;
	        public final LinearLayout mStatusLayout;
	        
			public ViewHolder(View view)
	        {
	            super(view);
	            mView = view;
	            
	    		mTextView = (TextView)view.findViewById(R.id.album_tv);
	    		
	    		mStatusTV = (TextView)view.findViewById(R.id.status_tv);
	    		mStatusTV.setTypeface(FontIcon.iconTypeface);
	    		
	    		mStatusLayout = (LinearLayout)view.findViewById(R.id.status_layout);
	        	
	    		mTextView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));	
	        }

	        @Override
	        public String toString()
	        {
	            return super.toString() + " '" + mTextView.getText();
	        }
	    }
    }


	/**
	 * Only the overload that carries a state refreshes the list. This one, progress changes and
	 * network changes are ignored.
	 */
	@Override
	public void handleStateChanged()
	{
	}
	
	@Override
	public void handleStateChanged(MediaPlayerStates state)
	{
		// Rebinds every row so the play and pause icons follow the player. This relies on the
		// adapter created in onCreateView.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void handleProgressChanged(int progressState, String time)
	{	
	}
	
	@Override
	public void handleNetworkStateChanged(boolean isNetworkUp)
	{
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Either accepted result code, together with a row remembered by handleLockedItem, clears
	    // that row's unlock fields and rebinds the list. Any other result, including a cancel,
	    // leaves the row as it was.
	    if((resultCode == 130
	            || resultCode == 200)
			        && selectedItem != null) {
	        selectedItem.setValue("lockType", null);
	        selectedItem.setValue("unlock_method", "");
	        adapter.notifyDataSetChanged();
	    }
	}
    
}
