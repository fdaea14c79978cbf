/*
 * Shows a team roster as a cover flow of headshots, with the selected athlete's name and number
 * beneath it. onCreate wires the views and calls getRoster, which requests the roster for
 * categoryId through DataAccess with this activity as the listener. A result arrives in
 * onDataReady and is posted to handler, where dataReady stores the model's rows in items, fills
 * the adapter and swaps the progress view for the bottom bar. Selecting a cover updates the two
 * text views from items, and tapping one opens that athlete's detail page.
 */
package com.zalralor.devpackage.sports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.constants.AppSections;
import com.zalralor.coverflow.AbstractSimpleCoverflowActivity;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.MoroActionListener;


public class RosterCoverflowActivity extends AbstractSimpleCoverflowActivity {
	
	public static final String TAG = RosterCoverflowActivity.class.getName();

    private RosterCoverFlowAdapter listAdapter;
    private TextView coverflowNumber;

    private AthleteModel dataModel;
    private RelativeLayout bottomBar;

    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roster_coverflow);

        listAdapter = new RosterCoverFlowAdapter(this);
        coverFlow   = (CoverFlow) findViewById(R.id.coverflow);
        // Hooks the adapter and both listeners into the cover flow; each of them reads the rows
        // that dataReady puts into items.
        ViewBuilder.coverFlow(coverFlow, listAdapter, new OnRosterItemClick(), new OnRosterItemSelected());
        coverFlow.setSpacing(Utils.pix(-50));
        registerForContextMenu(coverFlow);


        coverflowTitle   = (TextView) findViewById(R.id.title);
        ViewBuilder.coverFlowTitleText(coverflowTitle);

        coverflowNumber = (TextView) findViewById(R.id.number);
        ViewBuilder.coverFlowTitleText(coverflowNumber);

        progress   = (RelativeLayout) findViewById(R.id.progress_component_large);
        bottomBar  = (RelativeLayout) findViewById(R.id.bottombar);
        bottomBar.setBackgroundResource(R.drawable.mrs_footerbar);


        getRoster();
    }
    
    
    
    @Override
    protected void onDestroy() {
    	// Disables the runnable that onDataReady posts, before the base class tears down the views
    	// it touches.
    	dataReady.setEnabled(false);
    	super.onDestroy();
    }

    private class OnRosterItemSelected extends OnItemSelectedAdapter{
    	  @Override
    	  public void onItemSelected(AdapterView<?> parent, 
					              View v, 
					              int position, 
					              long id){
    		  
    		// position indexes the same list the adapter holds, because dataReady gives both the
    		// same items.
    		DataRow row = items.get(position);
      		
      		// A row with first name "Ana" and last name "Ruiz" gives the title "Ana Ruiz".
      		String titleStr = Strings.build(
                    row.getValue(R.string.K_FIRST_NAME), " ", row.getValue(R.string.K_LAST_NAME)
            );

            String numStr = row.getValue(R.string.K_NUMBER);

      		    	  	
      	  	coverflowTitle.setText(titleStr);
      		coverflowNumber.setText(numStr);
          	
          }
    }

    private class OnToggleClickListener extends MoroActionListener {

        public OnToggleClickListener() {
            super(RosterCoverflowActivity.this);
        }

        @Override
        public void execute() {
        }
    }

    private class OnRosterItemClick implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id){
        	showPreview(position);
        }
    }
    
    
    
    /**
     * Runs on handler after onDataReady sets its data. The cast assumes the data layer built an
     * AthleteModel for the roster section; any other type throws ClassCastException.
     */
    private DataReadyRunnable dataReady = new DataReadyRunnable(){
    	@Override
    	public void execute(){
    		dataModel      = (AthleteModel)data;
    		items          = dataModel.getData();
            listAdapter.setItems(items);
    	    progress.setVisibility(View.GONE);
    	    bottomBar.setVisibility(View.VISIBLE);

    	}
    };
		
    private void getRoster()
    {
    	// The bottom bar stays hidden until dataReady shows it along with the loaded roster.
    	bottomBar.setVisibility(View.GONE);   
    	serviceUrl = confMan.getRosterUrl(categoryId); 
    	DataAccess.newInstance().getData(serviceUrl, AppSections.ROSTER, this);
    }
    
    @Override
    public void onDataReady(Object data)
    {         
        // onDataReady only stores the data and posts the runnable; the views are changed inside
        // dataReady on handler.
        dataReady.setData(data);
        handler.post(dataReady);    
    }    
    
    @Override
    public void onDataError(Exception e)
    {
    	// Failures are handed to the base class's error runnable on the same handler.
    	handler.post(error);
    }
        
    private void showPreview(int position){
    	Intent intent = new Intent(context, SportsAthleteDetailActivity.class);
        // The detail screen receives the row's player id and this screen's title as extras.
        intent.putExtra("id", items.get(position).getValue(R.string.K_PLAYER_ID));
        intent.putExtra("title", title);
		startActivity(intent);
    }
        
}
