/*
 * Shows a searchable list of attendees with sticky letter headers. onCreate sets up the toolbar
 * search and the list adapter, then asks DataAccess for the attendees feed. The result returns
 * through onDataReady and is posted to handler, where attendeesReady fills the adapter, hides the
 * progress view and adds the count to the title. Each change to the search text filters the full
 * attendees list by first name, last name or company. Rows with a URL or Twitter handle open
 * WebActivity when tapped.
 */
package com.zalralor.devpackage.attendees;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.SearchViewFormatter;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

public class AttendeesActivity extends BaseActivity {

	private SearchView search;
	
	private AttendeesHeadersAdapter adapter;
	private TextView titleView;
	private View progress;
	/**
	 * Full list from the last load. The search filter always starts from this list, while the
	 * adapter holds only the current matches.
	 */
	private List<DataRow> attendees;
	
	/**
	 * Runs through handler once data arrives; data holds the AttendeesModel that onDataReady
	 * stored.
	 */
	private DataReadyRunnable attendeesReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			AttendeesModel dataModel = (AttendeesModel)data;
			attendees = dataModel.getData();
			adapter.setItems(attendees);
			progress.setVisibility(View.GONE);
			appendCount(attendees.size());
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_links_list);
		GATrackingHelper.trackScreen(GAScreen.ATTENDEES);
		
		ViewBuilder.backgroundStyle(findViewById(R.id.window_container));
		// Falls back to the attendees string when no title was supplied.
		title = Utils.isEmpty(title) ? getString(R.string.attendees) : title;
		// configToolBar must come first, because setSearchView looks for the search view on
		// toolbar and getTitleTextView reads the toolbar's title.
		configToolBar();
		setSearchView();
		titleView = getTitleTextView();
		progress = findViewById(R.id.progress_component_large);
		progress.setVisibility(View.VISIBLE);
		
		// The adapter must exist before getAttendees, since both attendeesReady and the search
		// listener call it.
		setupRecyclerView();
		
		getAttendees();
	}
	
	
	@Override
	protected void onDestroy() {
		// Disables attendeesReady, the runnable that onDataReady posts, before the activity is
		// torn down.
		attendeesReady.setEnabled(false);
		super.onDestroy();
	}
	
	public void setSearchView() {
        if (toolbar != null) {
            search = (SearchView) toolbar.findViewById(R.id.search_view);
            if (search != null) {
            	search.setVisibility(View.VISIBLE);
            	search.setQueryHint(getString(R.string.search));
            	int textMainColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR);
            	int iconsColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR);
            
				// The hint colour is the title colour at alpha 126 of 255, about half opaque;
				// white text, for example, gives argb(126, 255, 255, 255).
				new SearchViewFormatter().
					setSearchBackGroundColorResource(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR)).
					setInsideSearchIconVisible(false).
					setSearchTextColorResource(textMainColor).
					setSearchHintColorResource(Color.argb(126, Color.red(textMainColor), Color.green(textMainColor), Color.blue(textMainColor))).
					setSearchCloseColorResource(iconsColor).
					setSearchIconOutsideColorResource(iconsColor).
					setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS).
					format(search);
				
				search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// While focused, the search box takes the full toolbar width and the title
						// hides. Losing focus shrinks the box back to its content and shows the
						// title again. Only gaining focus is tracked.
						if (hasFocus) {
							titleView.setVisibility(View.GONE);
							ViewGroup.LayoutParams searchParams = search.getLayoutParams();
							searchParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
							search.setLayoutParams(searchParams);
							GATrackingHelper.trackAttendeesSearch();
						} else {
							titleView.setVisibility(View.VISIBLE);
							ViewGroup.LayoutParams searchParams = search.getLayoutParams();
							searchParams.width =  ViewGroup.LayoutParams.WRAP_CONTENT;
							search.setLayoutParams(searchParams);
						}
					}
				});
				
				search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
		            @Override
		            public boolean onQueryTextSubmit(String query) {
		                // Returning false leaves submit to SearchView's own handling; filtering
		                // has already run on each keystroke.
		                return false;
		            }

		            @Override
		            public boolean onQueryTextChange(String newText) {
		            	// Runs on every change, including a cleared box, where the empty query
		            	// matches every row.
		            	adapter.getFilter().filter(newText);
		                return false;
		            }
		        });
            }
        }
    }
	
	
	public void setupRecyclerView() {
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		ViewBuilder.backgroundStyle(recyclerView);
	
		adapter = new AttendeesHeadersAdapter();
		adapter.addAll(attendees);
		recyclerView.setAdapter(adapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
		recyclerView.setLayoutManager(layoutManager);
		final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
		recyclerView.addItemDecoration(headersDecor);
	
		// Filtering ends in notifyDataSetChanged, which fires onChanged. Invalidating here makes
		// the decoration rebuild headers for the new rows instead of reusing ones cached for old
		// positions.
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
		    @Override
		    public void onChanged() {
		    	headersDecor.invalidateHeaders();
		    }
		});
	}
	
	//----------------- Service Calls --------------------
	private void getAttendees() {
		// The URL is kept in serviceUrl. DataAccess reports back to this activity through
		// onDataReady or onDataError.
		serviceUrl = confMan.getAttendeesUrl(categoryId);
		DataAccess.newInstance().getData(serviceUrl, AppSections.ATTENDEES, this);
	}
	
	//----------------------- Data Callbacks -----------------
	@Override
	public void onDataError(Exception e) {
		// Both failures and results are handed to handler rather than handled inside the callback.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// Data is stored on the runnable before posting, because execute reads it from there.
		attendeesReady.setData(data);
		handler.post(attendeesReady);
	}
	
	private void appendCount(int count) {
		titleView.setText(Strings.appendCount(title, count));
	}
	
	private class AttendeesHeadersAdapter extends AttendeesAdapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, Filterable {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendee_list_item, parent, false);
			return new VHItem(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			DataRow row = getItem(position);
			VHItem viewHolder = (VHItem) holder;
			final String url = row.getValue(R.string.K_MUSIC_URL);
            final String twitter = row.getValue(R.string.K_TWITTER);

			// A row can be tapped only when it has a URL or a Twitter handle.
			if (!Utils.isEmpty(url) || !Utils.isEmpty(twitter)) {
				ViewBuilder.listViewRow(viewHolder.view, -1);
				viewHolder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Utils.isNetworkUp()) {
							MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
						} else {
							String resultUrl = url;
							if (!Utils.isEmpty(twitter)) {
								StringBuffer sb = new StringBuffer("http://www.twitter.com");
								sb.append("/").append(twitter);
								resultUrl = sb.toString();
							}
							// WebActivity receives the address in the "url" extra.
							Intent intent = new Intent(context, WebActivity.class);
							intent.putExtra("url", resultUrl);
							startActivity(intent);
						}
					}
				});
			} else {
				// Holders are recycled, so a row without links must clear the listener,
				// clickability and background that a previous row may have left.
				viewHolder.view.setOnClickListener(null);
				viewHolder.view.setClickable(false);
				viewHolder.view.setBackground(null);
			}
			
			String firstName = row.getValue(R.string.K_FIRST_NAME);
			// Example: "Ana" and "Lee" give "Ana Lee"; with no first name the result is " Lee",
			// with a leading space.
			StringBuffer fullName = new StringBuffer("");
			if (!Utils.isEmpty(firstName)) {
				fullName.append(firstName);
			}
			String lastName = row.getValue(R.string.K_LAST_NAME);
			if (!Utils.isEmpty(lastName)) {
				fullName.append(" ").append(lastName);
			}
			ViewBuilder.contentTitleText(viewHolder.titleTv, fullName.toString());
			
			String company = row.getValue(R.string.K_COMPANY);
			// Visibility is set on both paths because a recycled holder may carry the other state.
			if (Utils.isEmpty(company)) {
                viewHolder.subTitleTv.setVisibility(View.GONE);
            } else {
                viewHolder.subTitleTv.setVisibility(View.VISIBLE);
                ViewBuilder.subtitleText(viewHolder.subTitleTv, company);			
            }
			
			String country = row.getValue(R.string.K_COUNTRY);
			if (Utils.isEmpty(country)) {
                viewHolder.image.setVisibility(View.GONE);
            } else {
                viewHolder.image.setVisibility(View.VISIBLE);
                
				// Loads the flag image from confMan's URL for the country and keeps it in both the
				// memory and disk caches.
				Glide
				.with(AttendeesActivity.this)
				.load(confMan.getFlagUrl(country))
				.centerCrop()
				.crossFade()
				.skipMemoryCache(false)
	            .diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(viewHolder.image);		
            }
		}

		@Override
		public long getHeaderId(int position) {
			 // Consecutive rows with the same id share one header. The id is the upper-cased first
			 // letter of the last name, so "lee" and "Lopez" both give 'L'. Every row with an
			 // empty last name gets 0x20, so those rows form one group.
			 final String lastname = getItem(position).getValue(R.string.K_LAST_NAME);
		     return TextUtils.isEmpty(lastname) ? 0x20 : Character.toUpperCase(lastname.charAt(0));
		}

		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header_attendees, parent, false);
			return new VHHeader(view);
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
			VHHeader viewHolder = (VHHeader) holder;
			final String lastname = getItem(position).getValue(R.string.K_LAST_NAME);
			if (TextUtils.isEmpty(lastname)) {
				viewHolder.label.setText("");
			} else {
				// Matches getHeaderId: the upper-cased first letter, or empty text for the group
				// with no last name.
				viewHolder.label.setText(String.valueOf(Character.toUpperCase(lastname.charAt(0))));
			}
			
			// The top header has no divider above it.
			viewHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		}
		
		@Override
		public Filter getFilter() {
			// A new Filter is built on each call. Android runs performFiltering on a worker thread
			// and publishResults on the UI thread.
			Filter filter = new Filter() {
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Replaces the adapter's items with the matches; notifyDataSetChanged also
					// triggers the header invalidation registered in setupRecyclerView.
					setItems((List<DataRow>) results.values);
	                notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
	                ArrayList<DataRow> FilteredArrayNames = new ArrayList<DataRow>();
	             
	                // The query is trimmed and lower-cased, so " AC " matches "Jacobs" or the
	                // company "Acme".
	                constraint = constraint.toString().trim().toLowerCase();
	                // Always scans the whole attendees list, not the current matches, so deleting
	                // characters widens the results again.
	                for (int i = 0; i < attendees.size(); i++) {
	                	DataRow dataRow = attendees.get(i);
	                    if (dataRow.getValue(R.string.K_FIRST_NAME).toLowerCase().contains(constraint) 
	                    		|| dataRow.getValue(R.string.K_LAST_NAME).toLowerCase().contains(constraint)
	                    		|| dataRow.getValue(R.string.K_COMPANY).toLowerCase().contains(constraint)
	                    	) {
	                    	FilteredArrayNames.add(dataRow);
	                    } 
	                }
	                 
	                results.count = FilteredArrayNames.size();
	                results.values = FilteredArrayNames;
	                return results;
				}
			};
			return filter;
		}

		public class VHHeader extends RecyclerView.ViewHolder {
	        public final View view;
	        public final TextView label;
	        public final ImageView divider;

	        public VHHeader(View view) {
	            super(view);
	            this.view = view;
	            label = (TextView) view.findViewById(R.id.label);
	            divider = (ImageView) view.findViewById(R.id.divider);
	            // Header styling is applied once, when the holder is created, not on each bind.
	            ViewBuilder.backgroundStyle(this.view);
				ViewBuilder.sectionTextMedium(label);
				ViewBuilder.sectionDelimiter(divider);
	        }
	    }
		
		public class VHItem extends RecyclerView.ViewHolder {
	        public final View view;
	        public final ImageView image;
	        public final TextView titleTv, subTitleTv;

	        public VHItem(View view) {
	            super(view);
	            this.view = view;
	            image = (ImageView) view.findViewById(R.id.image);
	            titleTv = (TextView) view.findViewById(R.id.title);
	            subTitleTv = (TextView) view.findViewById(R.id.sub_title);
	        }
	    }
	}
	
	//Close the keyboard
	@Override
	public void onBackPressed() {
		// Hides the soft keyboard from whichever view has focus, such as the search box, before
		// the normal back handling runs.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		super.onBackPressed();
	}
}
