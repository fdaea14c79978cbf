/*
 * Shows the list of menu sections. onCreate builds the screen, shows the large progress view,
 * attaches a MenusListAdapter to the still-empty sections list, then asks DataAccess for the
 * section list, with this activity as the callback. onDataReady and onDataError hand their work to
 * runnables posted through handler, so the views change only inside those runnables. onDestroy
 * calls setEnabled(false) on both runnables before the base class tears down.
 */
package com.zalralor.devpackage.menus;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class MenusActivity extends BaseActivity {
    
    public static final String ACTION_ITEM = "itemDetail";
    public static final String ACTION_LIST = "index";
    public static final String ACTION_SECTION = "section";
    
    private MenusListAdapter adapter;
    private ArrayList<DataRow> sections = new ArrayList<>();
    
    private View progress;
    
    private DataReadyRunnable menuSectionsReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            // data is the value stored by setData in onDataReady; it must be a MenusModel or this
            // cast throws.
            MenusModel dataModel = (MenusModel) data;
            // sections is pointed at the model's list. The adapter still holds the list it was
            // built with, and setItems copies the new rows into that list.
            sections = (ArrayList<DataRow>) dataModel.getData();
            adapter.setItems(sections);
            progress.setVisibility(View.GONE);
        }
    };
    
    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            progress.setVisibility(View.GONE);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_links_list);
        GATrackingHelper.trackScreen(GAScreen.MENUS);
        ViewBuilder.backgroundStyle(findViewById(R.id.window_container));
        // An empty or missing title falls back to the generic menus string.
        title = Utils.isEmpty(title) ? getString(R.string.menus) : title;
        configToolBar();
        progress = findViewById(R.id.progress_component_large);
        progress.setVisibility(View.VISIBLE);
        
        // setupRecyclerView has to run before getSections, because menuSectionsReady calls
        // adapter.setItems and would fail if adapter were still null.
        setupRecyclerView();
        getSections();
    }
    
    public void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ViewBuilder.backgroundStyle(recyclerView);
        // The adapter gets the initially empty sections list, so the first layout pass shows zero
        // rows.
        adapter = new MenusListAdapter(sections, this);
        recyclerView.setAdapter(adapter);
        
        //Sets Dividers
        recyclerView.addItemDecoration(ViewBuilder.recyclerDivider());
        
        //Sets recyclerView layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
    }
    
    private void getSections() {
        // ACTION_LIST asks for the section index; the second argument is null and the list is
        // scoped by categoryId.
        serviceUrl = confMan.getMenusUrl(ACTION_LIST, null, categoryId);
        DataAccess.newInstance().getData(serviceUrl, AppSections.MENUS, this);
    }
    
    @Override
    public void onDataError(Exception e) {
        // On failure only the progress view is hidden, and the list stays empty.
        handler.post(error);
    }
    
    @Override
    public void onDataReady(Object data) {
        // The payload is stored on the runnable before it is posted, because execute reads it back
        // from its data field.
        menuSectionsReady.setData(data);
        handler.post(menuSectionsReady);
    }
    
    @Override
    protected void onDestroy() {
        // Both runnables are switched off before super.onDestroy, so a late callback posted after
        // this point is not meant to touch the views.
        menuSectionsReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }
}
