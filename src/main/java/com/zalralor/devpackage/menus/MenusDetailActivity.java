/*
 * Shows the items of one menu section, chosen by the "guid" extra that MenusListAdapter puts on
 * its intent. It mirrors MenusActivity: it shows the progress view, binds a
 * MenusSectionListAdapter to an empty list, requests AppSections.MENUS_SECTION data, and handles
 * success or failure through runnables posted on handler. Those runnables are switched off in
 * onDestroy. Unlike the section list, this recycler view gets no divider decoration.
 */
package com.zalralor.devpackage.menus;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class MenusDetailActivity extends BaseDetailActivity {
    
    private MenusSectionListAdapter adapter;
    private ArrayList<DataRow> sections = new ArrayList<>();
    private View progress;
    
    private DataReadyRunnable menuSectionsReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            // The payload here must be a MenusSectionModel, not the MenusModel used by the section
            // list.
            MenusSectionModel dataModel = (MenusSectionModel) data;
            // sections now refers to the model's list, while the adapter keeps and refills its own
            // list.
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
    public String getController() {
        // This screen reports no controller name, unlike MenusItemDetailActivity.
        return null;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_links_list);
        GATrackingHelper.trackScreen(GAScreen.MENU_ITEMS);
        ViewBuilder.backgroundStyle(findViewById(R.id.window_container));
        // An empty title falls back to the menus string. A non-empty title can come from the
        // "title" extra set by the section list.
        title = Utils.isEmpty(title) ? getString(R.string.menus) : title;
        configToolBar();
        progress = findViewById(R.id.progress_component_large);
        progress.setVisibility(View.VISIBLE);
        // The adapter must exist before getSectionItem starts the request, because the ready
        // runnable calls adapter.setItems.
        setupRecyclerView();
        getSectionItem();
    }
    
    public void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ViewBuilder.backgroundStyle(recyclerView);
        adapter = new MenusSectionListAdapter(sections, this);
        recyclerView.setAdapter(adapter);
        
        //Sets recyclerView layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
    }
    
    private void getSectionItem() {
        // This repeats the VISIBLE already set in onCreate, so calling the method again also shows
        // the spinner.
        progress.setVisibility(View.VISIBLE);
        // If the "guid" extra is missing, getString yields null and the URL is built from that.
        serviceUrl = confMan.getMenusUrl(MenusActivity.ACTION_SECTION, extras.getString("guid"));
        DataAccess.newInstance().getData(serviceUrl, AppSections.MENUS_SECTION, this);
    }
    
    @Override
    public void onDataError(Exception e) {
        // An error only hides the spinner, and the section list stays empty.
        handler.post(error);
    }
    
    @Override
    public void onDataReady(Object data) {
        // The data is kept on the runnable so that execute can read it when the handler runs it.
        menuSectionsReady.setData(data);
        handler.post(menuSectionsReady);
    }
    
    @Override
    protected void onDestroy() {
        menuSectionsReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroy();
    }
}
