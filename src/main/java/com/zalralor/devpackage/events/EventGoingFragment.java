/*
 * Shows the users going to one event and lets the logged-in user mark the event as going or cancel
 * that. onCreate reads the id, type, count, list position and event row from the arguments.
 * onCreateView builds the views and picks the button state from the comma-separated id list saved
 * under "myEvents". onActivityCreated then asks DataAccess for the going users, and its callbacks
 * post runnables to the handler that update the list and the count. Going and cancel requests run
 * on worker threads, which store their outcome and post a runnable back. That runnable updates
 * myEventIds, the saved preference, the button and, after a cancel, the calendar.
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.RequestCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.SocialFeaturesHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class EventGoingFragment extends Fragment implements OnDataReadyListener {
	public static final String TAG = EventGoingFragment.class.getName();
	private ConfigManager confMan = ConfigManager.get();

	private String id;
	private int type;
	/**
	 * Going count as text; setGoingAmount replaces it with the loaded list's size.
	 */
	private String going;	
	private List<DataRow> goingUsers = new ArrayList<DataRow>();
	private EventGoingUsersModel dataModel;
	private View progress;
	private View view;
	private EventGoingListAdapter listAdapter;
	private Button goingButton;
	private ProgressDialog progressDialog;
	private String requestResult;
	/**
	 * Comma-separated ids of the events marked going, each followed by a comma, e.g. "12,40,". It
	 * is read from the "myEvents" preference and written back to it.
	 */
	private String myEventIds;
	private int position;
	/** Set when a tap asked the user to log in: the login's result then retries going. */
	private boolean loginAsked;
	private DataRow event;
	protected boolean initialized;
	private RecyclerView recyclerView;
	/**
	 * Set in onDataError and read later by the error runnable after a handler post. volatile makes
	 * the write visible to whichever thread runs that runnable.
	 */
	private volatile boolean noResults;
	protected Handler handler = new Handler();
	protected String serviceUrl;
	
	/**
	 * Runs on the handler after onDataReady stores the loaded model through setData. Setting
	 * initialized lets onResume post it again to reapply the last model.
	 */
	private DataReadyRunnable dataReady = new DataReadyRunnable() {
		@Override
		public void execute(){
			dataModel = (EventGoingUsersModel) data;
			goingUsers = dataModel.getData();
			noResults = false;
			setGoingAmount();
			progress.setVisibility(View.GONE);
			initialized = true;
		}
	};	
	
	private StateCheckRunnable error = new StateCheckRunnable(){
		@Override
		public void execute(){
			// Only a "Zero Records" error empties the list. Other errors keep whatever rows were
			// shown before.
			if (goingUsers != null && noResults) {
				goingUsers.clear();
				listAdapter.setItems(goingUsers);
				listAdapter.notifyDataSetChanged();
			}
			setGoingAmount();
			progress.setVisibility(View.GONE);
			
		}
	};	
	
	/**
	 * Packs the values into the arguments bundle that onCreate reads back. The fragment manager
	 * keeps that bundle when it re-creates the fragment, which it does not do for constructor
	 * fields.
	 */
	public static EventGoingFragment newInstance(String itemId, String going_count, int type, int position,DataRow event) {
		EventGoingFragment eventGoingFragment = new EventGoingFragment();
		
		Bundle args = new Bundle();
		args.putString("id", itemId);
		args.putString("going", going_count);
		args.putInt("type", type);
		args.putInt("position", position);
		args.putSerializable("eventItem", event);
		eventGoingFragment.setArguments(args);
		
		return eventGoingFragment;
	}	
	
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		Bundle extras = getArguments();
		this.id = extras.getString("id");
		this.type = extras.getInt("type");
		this.going = extras.getString("going");
		this.position = extras.getInt("position");
		this.event = (DataRow)extras.getSerializable("eventItem");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_event_going, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        listAdapter = new EventGoingListAdapter(getActivity());
        recyclerView.setLayoutManager(
                new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(listAdapter);

		view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		progress  = view.findViewById(R.id.progress_component_large);
		
		this.goingButton = (Button) view.findViewById(R.id.going_button);				
		
		myEventIds = PreferenceManager.get().getString("myEvents", "");
		// Matching on ",id," keeps id "2" from matching inside "12,".
		if (Utils.isEmpty(myEventIds) ||
				!("," + myEventIds).contains(Strings.build(new String[] {",", this.id, ",",}))) {
			setGoingButton();
		} else {
			// The leading comma added to the saved list lets its first entry match too. For
			// example, the list "40," and id 40 give ",40,", which contains ",40,", so the cancel
			// button is shown.
			setCancelGoingButton();
		}
		
		// progress dialog
		this.progressDialog = new ProgressDialog(getActivity());
		this.progressDialog.setMessage(this.getString(R.string.loading));
		// The user cannot dismiss the dialog. Only the request outcomes below dismiss it.
		this.progressDialog.setCancelable(false);
		this.progressDialog.setCanceledOnTouchOutside(false);

		// The four runnables are enabled only while the view exists; onDestroyView disables them
		// again.
		dataReady.setEnabled(true);
		cancelGoingReady.setEnabled(true);
		deleteError.setEnabled(true);
		error.setEnabled(true);
		
		return view;
    }

	@Override
	public void onDestroyView() {
		dataReady.setEnabled(false);		
		cancelGoingReady.setEnabled(false);
		deleteError.setEnabled(false);
		error.setEnabled(false);
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		// Runs after onCreateView, so progress is already set when getTours shows it.
		getTours(false);		
	}
	
	private void getTours(boolean isFresh){
		// Shows the spinner and requests the going-users list. The answer comes back to this
		// fragment through onDataReady or onDataError.
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getToursGoingUrl(this.id);
		DataAccess.newInstance().getFreshData(serviceUrl, "TourGoingUsers",	this);		
	}

	private String makeGoingButtonText() {
		// Type 0 shows the i_went label, and every other type shows i_am_going.
		return this.type == 0 ? getString(R.string.i_went) : getString(R.string.i_am_going);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (initialized) {
			handler.post(dataReady);
		}
	}	
	
	@Override 
	public void onDataError(final Exception e) {
		// An error whose message is "Zero Records" means an empty result, so the flag makes the
		// error runnable clear the list.
		if ("Zero Records".equals(e.getMessage())) {
			noResults = true;
		}
		handler.post(error);		
	}
	
	@Override public void onDataError(final Exception e, final String s) {}
	@Override public void onDataError(final Exception e, final String s, final Object o) {}
	
	@Override
	public void onDataReady(final Object o) {
		// The model is stored on the runnable before the post, so the view work runs on the
		// handler's thread and onResume can replay it.
		dataReady.setData(o);
		handler.post(dataReady);		
	}	
	
	@Override public void onDataReady(final Object o, final String s) {}
	@Override public void onDataReady(final Object o, final String s, final Object o2) {}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch(requestCode) {
		case RequestCodes.TOUR_GOING:
			// Posts going only when this fragment asked for the login and the user is now logged
			// in. Clearing the flag first keeps a later result from posting again.
			if(loginAsked && Utils.isLoggedIn()) {
				loginAsked = false;
				postGoing();
			}
			break;
		// Every other request code is forwarded to the host, which must be an EventDetailActivity
		// or the cast fails.
		default:
			((EventDetailActivity)getActivity()).onActivityResult(requestCode, resultCode, data);

		}
	}		
	
	/**
	 * Runs after a successful cancel: it restores the going button and reloads the going-users
	 * list.
	 */
	private StateCheckRunnable cancelGoingReady = new StateCheckRunnable(){
		@Override
		public void execute(){	
			progressDialog.dismiss();			
			goingButton.setEnabled(true);			
			setGoingButton();						
			getTours(true);
		}
	};
	
	private StateCheckRunnable deleteError = new StateCheckRunnable(){
		@Override
		public void execute(){			
			//set error message			
			MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);
			progressDialog.dismiss();
			goingButton.setEnabled(true);			
		}
	};

	private void postGoing() {
		GATrackingHelper.trackEventIAmGoing();
		// The button stays disabled until requestResultReady re-enables it, which blocks repeated
		// posts while the request runs.
		progressDialog.show();
		goingButton.setEnabled(false);
		
		Thread t = ThreadFactory.newThread(new Runnable() {	      
			@Override public void run() {
				HttpClient httpClient = HttpClient.get();				
				// Written on the worker thread and read only after the post below hands control to
				// the handler.
				requestResult = httpClient.makeHttpGetRequestGetString(
					confMan.getToursGoingPostUrl(id));
				handler.post(requestResultReady);
			} 
		}, Strings.build(new String[] { TAG, "->", "OnGoingButtonTouchListener"}));

		t.start();
	}
	
	private Runnable requestResultReady = new Runnable() {
		@Override
		public void run() {
			// Returns before touching any view when the fragment has no activity or the activity
			// is finishing.
			if(EventGoingFragment.this.getActivity() == null){
				return;
			}
			
			if(EventGoingFragment.this.getActivity().isFinishing()){
				return;
			}

			progressDialog.dismiss();
			int previousState = 0;
			// A numeric reply becomes the previous state, and anything else counts as 0. For
			// example, "1" reloads the list and "0" does not.
			if (Utils.isNumeric(requestResult)) {
				previousState = Integer.parseInt(requestResult);
	        }
			
			if(previousState != 0) {		
				getTours(true);
			}		
			
			goingButton.setEnabled(true);
			
			if (EventGoingFragment.this.type == 1) {
				// Only type 1 makes the activity show its managed dialog 0.
				getActivity().showDialog(0);
			}
			
			if (EventGoingFragment.this.type == 1 || EventGoingFragment.this.type == 0) {
				String newId = Strings.build(new String[] {id, ","});
				
				// Appends "id," only when ",id," is not already in the list with a comma added in
				// front, e.g. list "12," and id 40 give "12,40,". Other types leave the list and
				// the button unchanged.
				if (("," + myEventIds).indexOf("," + newId) < 0) {
					myEventIds = Strings.build(new String[] {myEventIds, newId});				
					
					PreferenceManager.get().setString(
							"myEvents", myEventIds);			
					
					setCancelGoingButton();					
				}
			}
		}
	};	
	
	public void setGoingAmount() {	
		// With no list the count becomes "0", and the activity is not told.
		if (goingUsers == null) {
			going = "0";
		} else {
			going = String.valueOf(goingUsers.size());
			EventDetailActivity activity = (EventDetailActivity)getActivity();
	    	activity.updateCommentsCount(going);
	    	// An empty list leaves the adapter's previous rows in place; the error runnable clears
	    	// them itself.
	    	if (goingUsers.size() > 0) {
	    		listAdapter.setItems(goingUsers);
	    	}
		}			
	}

	private void setGoingButton() {
		ViewBuilder.buttonStyle(goingButton, true);
		goingButton.setText(makeGoingButtonText());		
		goingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {				
				// Offline taps only show a toast. Logged-out taps start the social login and set
				// loginAsked so that onActivityResult can retry.
				if (!Utils.isNetworkUp()) {
					MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT,
							215132);
				} else if(Utils.isLoggedIn()) {
					postGoing();
				} else {					
					loginAsked = true;
					SocialFeaturesHelper.logInSocialAccount(getActivity());
				}
			}
		});		
	}	
	
	private void setCancelGoingButton() {
		ViewBuilder.buttonRevertActionStyle(goingButton);
		goingButton.setText(R.string.cancel);
		goingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				GATrackingHelper.trackEventCancel();
				deleteMyEvent();
			}
		});		
	}
	
	private void deleteMyEvent() {
		// Nothing happens when no ids are saved.
		if (!Utils.isEmpty(myEventIds)) {
			progressDialog.show();
			goingButton.setEnabled(false);
			
			Thread t = ThreadFactory.newThread(new Runnable() {	      
				@Override public void run() {
					HttpClient httpClient = HttpClient.get();				
					String response = httpClient.makeHttpGetRequestGetString(
							confMan.getToursRemoveGoingUrl(id));	
					// Only a reply of exactly "1" counts as success; null or any other text posts
					// deleteError.
					if(response != null && response.equals("1")) {
						Intent data = new Intent();
						data.putExtra("itemId", id);
						data.putExtra("position", position);						
						
						// The result carries the event id and its list position back to whatever
						// started the host activity.
						getActivity().setResult(Activity.RESULT_OK, data);	
						handler.post(cancelResultsSave);
					} else {
						handler.post(deleteError);
					}
				} 
			}, Strings.build(new String[] { TAG, "->", "deleteMyEvent"}));

			t.start();			
		}			
	}
	
	/**
	 * The saved id list without every comma-separated entry equal to the id, e.g. "12,40," minus
	 * 40 gives "12,".
	 */
	static String withoutEventId(String eventIds, String id) {
		List<String> keptIds = new ArrayList<>();
		// The limit of -1 keeps the empty piece after a trailing comma, so the join restores that
		// comma. An empty list gives one empty piece and returns "".
		for (String eventId : eventIds.split(",", -1)) {
			if (!eventId.equals(id)) {
				keptIds.add(eventId);
			}
		}
		return TextUtils.join(",", keptIds);
	}

	/**
	 * Runs on the handler after the server confirms the cancel. It saves the shortened list,
	 * deletes the event through CalendarHelper, then runs cancelGoingReady directly rather than
	 * posting it.
	 */
	private Runnable cancelResultsSave = new Runnable() {
		@Override
		public void run() {
			myEventIds = withoutEventId(myEventIds, id);
			
			PreferenceManager.get().setString(
					"myEvents", myEventIds);
			
			CalendarHelper calendarHelper = new CalendarHelper(getActivity());
	        calendarHelper.delete(event);	    		
			cancelGoingReady.run();
		} 
	};	
}
