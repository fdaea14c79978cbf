/*
 * Shows one book's details and its reviews in a single RecyclerView: a header row built from the
 * "extras" child rows of the DataRow passed as an argument, then one row per review, then an
 * optional progress footer. onAttach reads the row, onCreateView builds the list and enables
 * dataReady, and onActivityCreated calls getReviews, which either requests reviews from a URL
 * built from the "Praise" section id or posts dataReady at once. Every success and error callback
 * posts dataReady on the handler, which puts the review list into the adapter and drops the
 * footer; onDestroyView disables dataReady.
 */
package com.zalralor.devpackage.locations;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.BaseTextActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.items.BookInfoModel;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class BookInfoListFragment extends StatedFragment implements OnDataReadyListener{

    public static final String TAG = LocationsInfoFragment.class.getName();

    /**
     * The fragment argument holding the data row shown by this fragment.
     */
    public static final String DATA_ROW = "DATA_ROW";

    /**
     * Bound to the looper of the thread that builds the fragment, so dataReady is run there rather
     * than inside the data-access callback.
     */
    protected Handler handler = new Handler();

    private DataRow row;	//data to populate the fragment

    /**
     * Starts empty so the adapter can be created before any data arrives; with the footer on, the
     * list then shows just the header and the spinner, two rows in total.
     */
    private ArrayList<DataRow> reviews = new ArrayList<>();
    /**
     * Run through the handler; data is filled in by onDataReady, while the no-extras, no-id and
     * error paths post it without setting new data.
     */
    private DataReadyRunnable dataReady = new DataReadyRunnable() {

        @Override
        public void execute() {

            BookInfoModel dataModel = (BookInfoModel)data;
            // With no data set, or null delivered, the current reviews list is kept, so the footer
            // is still removed and the list is simply shown without new reviews.
            if (dataModel != null) {
                reviews = dataModel.getReviewsList();
            }

            // Passing false removes the progress footer, so with 3 reviews the count drops from 5
            // rows to 4.
            listAdapter.setItems(reviews, false);
        }
    };

    /**
     * Returns a new instance of this fragment for the given data row.
     * @param row
     */
    public static BookInfoListFragment newInstance(DataRow row){
        Bundle args = new Bundle();
        args.putSerializable(DATA_ROW, row);
        BookInfoListFragment bookInfo = new BookInfoListFragment();
        bookInfo.setArguments(args);
        return bookInfo;
    }

    /**
     * Android recreates fragments through a public no-argument constructor; all state comes from
     * the arguments bundle.
     */
    public BookInfoListFragment(){}

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // The layout root itself is the RecyclerView; attachToRoot is false because the fragment
        // manager adds the returned view.
        RecyclerView rv = (RecyclerView)inflater.inflate(
                R.layout.fragment_albums_list, container, false);

        ViewBuilder.recyclerView(rv);
        setupRecyclerView(rv);
        // Paired with the setEnabled(false) in onDestroyView, so the switch follows the lifetime
        // of the view and its adapter.
        dataReady.setEnabled(true);

        return rv;
    }

    @Override
    public void onDestroyView() {
        dataReady.setEnabled(false);
        super.onDestroyView();
    }

    /**
     * Created in setupRecyclerView; dataReady calls into it, so dataReady must not execute before
     * onCreateView has run.
     */
    private SimpleStringRecyclerViewAdapter listAdapter;
    private void setupRecyclerView(RecyclerView recyclerView){

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        // The adapter receives the same list object held in reviews until setItems replaces it.
        listAdapter = new SimpleStringRecyclerViewAdapter(reviews);
        recyclerView.setAdapter(listAdapter);
    }

    /**
     * Positions: 0 is the header, 1 to n are the n reviews, and n+1 is the progress footer while
     * showBottomProgress is true.
     */
    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<DataRow> reviewsList;

        /**
         * True at first so a spinner shows below the header until the first setItems call.
         */
        private boolean showBottomProgress = true;

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_PROGRESS_FOOTER = 2;

        public SimpleStringRecyclerViewAdapter(List<DataRow> items){
            reviewsList = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.book_review_item, parent, false);
                ViewBuilder.listViewRow(view, -1);
                holder = new VHItem(view);
            } else if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.book_info_header, parent, false);
                holder = new VHHeader(view);
            } else if (viewType == TYPE_PROGRESS_FOOTER) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.progress_large_centered, parent, false);
                holder = new VHFooter(view);
            } else {
                // getItemViewType returns only the three types above, so this branch is reached
                // only by an unknown type.
                throw new RuntimeException("Could not inflate layout");
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            if (viewHolder instanceof VHItem) {

                // The item's position is shifted by one past the header inside getItem.
                final DataRow dataItem = getItem(position);
                VHItem listItem = (VHItem)viewHolder;
                // The review source is both the row's text and the title of the screen opened on
                // click.
                listItem.mBoundString = dataItem.getValue("REVIEW_SOURCE_KEY");
                listItem.mTextView.setText(dataItem.getValue("REVIEW_SOURCE_KEY"));

                listItem.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens BaseTextActivity with the source under "title" and the review text
                        // under "data".
                        Intent intent = new Intent(getActivity(), BaseTextActivity.class);
                        intent.putExtra("title", dataItem.getValue("REVIEW_SOURCE_KEY"));
                        intent.putExtra("data", dataItem.getValue("REVIEW_CONTENT_KEY"));
                        startActivity(intent);
                    }
                });

            } else if (viewHolder instanceof VHHeader){

                VHHeader header = (VHHeader)viewHolder;

                // Without extras, the description and excerpt sections are hidden and the reviews
                // section shows only when reviews exist; the return skips all section lookups.
                if (Utils.isEmpty(row.getChildren(R.string.K_EXTRAS))){
                    header.descriptionLayout.setVisibility(View.GONE);
                    header.excerptLayout.setVisibility(View.GONE);
                    if (Utils.isEmpty(reviewsList)){
                        header.reviewsLayout.setVisibility(View.GONE);
                    } else {
                        header.reviewsLayout.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // Raw cast: the children list returned for K_EXTRAS must actually be an ArrayList.
                ArrayList<DataRow> extras = (ArrayList)row.getChildren(R.string.K_EXTRAS);
                String descriptionValue = getValueForExtraSection("Description", "body", extras);
                String descriptionImg = getValueForExtraSection("Description", "image", extras);
                // Four cases: neither text nor image hides the whole section; image only hides the
                // text; text only hides the image; both show text and image.
                if (Utils.isEmpty(descriptionValue) && Utils.isEmpty(descriptionImg)) {
                    header.descriptionLayout.setVisibility(View.GONE);
                } else {
                    header.descriptionLayout.setVisibility(View.VISIBLE);

                    if (Utils.isEmpty(descriptionValue)) {
                        header.descriptionValue.setVisibility(View.GONE);
                        header.descriptionImage.setVisibility(View.VISIBLE);
                        // Glide loads the image address into the view asynchronously, scaled with
                        // fitCenter.
                        Glide.with(header.descriptionImage.getContext())
                                .load(descriptionImg)
                                .fitCenter()
                                .into(header.descriptionImage);
                    } else {
                        if (Utils.isEmpty(descriptionImg)) {
                            header.descriptionImage.setVisibility(View.GONE);
                            header.descriptionValue.setVisibility(View.VISIBLE);
                            header.descriptionValue.setText(descriptionValue);
                        } else {
                            header.descriptionValue.setVisibility(View.VISIBLE);
                            header.descriptionValue.setText(descriptionValue);
                            header.descriptionImage.setVisibility(View.VISIBLE);
                            Glide.with(header.descriptionImage.getContext())
                                    .load(descriptionImg)
                                    .fitCenter()
                                    .into(header.descriptionImage);
                        }
                    }
                }

                String excerptValue = getValueForExtraSection("Excerpt", "body", extras);
                // An empty excerpt hides its section; otherwise the excerpt divider is hidden when
                // no description section sits above it.
                if (Utils.isEmpty(excerptValue)) {
                    header.excerptLayout.setVisibility(View.GONE);
                } else {
                    header.excerptValue.setText(excerptValue);
                    if (header.descriptionLayout.getVisibility() == View.GONE) {
                        header.excerptDivider.setVisibility(View.GONE);
                    }
                }

                // With no reviews the bottom spacer takes the place of the reviews section, and
                // the other way round.
                if (Utils.isEmpty(reviewsList)){
                    header.reviewsLayout.setVisibility(View.GONE);
                    header.bottomSpaceLayout.setVisibility(View.VISIBLE);
                } else {
                    header.reviewsLayout.setVisibility(View.VISIBLE);
                    header.bottomSpaceLayout.setVisibility(View.GONE);
                    //no section above the reviews, so no divider needed
                    if (header.descriptionLayout.getVisibility() == View.GONE &&
                            header.excerptLayout.getVisibility() == View.GONE){

                        header.reviewsDivider.setVisibility(View.GONE);
                    }
                }
            }

        }

        /**
         * Subtracts one for the header row: adapter position 1 maps to list index 0, position 3 to
         * index 2.
         */
        private DataRow getItem(int position) {
            return reviewsList.get(position - 1);
        }

        @Override
        public int getItemCount() {
            // Header plus reviews, plus one for the footer: 3 reviews give 5 rows with the footer
            // and 4 without; an empty list with the footer gives 2.
            return showBottomProgress ? reviewsList.size() + 2 : reviewsList.size() + 1;
        }

        /**
         * Replaces the list reference and redraws every row, including the header, which reads
         * reviewsList to decide its reviews section.
         */
        public void setItems(List<DataRow> items, boolean showBottomProgress){
            this.showBottomProgress = showBottomProgress;
            reviewsList = items;
            notifyDataSetChanged();
        }

        public class VHItem extends RecyclerView.ViewHolder {
            public final View mView;
            public String mBoundString;
            public final TextView mTextView;

            public VHItem(View view) {
                super(view);
                mView = view;
                mTextView = (TextView) view.findViewById(R.id.review_source_tv);
                // Colour is taken from the theme once, when the holder is created, not on each
                // bind.
                mTextView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mTextView.getText();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The header test runs first, so position 0 is always the header; with an empty list
            // and the footer on, position 1 is the footer.
            return isPositionHeader(position) ?
                    TYPE_HEADER : isPositionFooter(position) ?
                    TYPE_PROGRESS_FOOTER : TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        private boolean isPositionFooter(int position) {
            // Position size+1 is only inside the item count while showBottomProgress is true, so
            // without the footer this never matches a real position.
            return position == reviewsList.size() + 1;
        }

        class VHHeader extends RecyclerView.ViewHolder {
            public final View mView;

            public final LinearLayout descriptionLayout;
            public final TextView descriptionLabel;
            public final ImageView descriptionDivider;
            public final TextView descriptionValue;
            public final ImageView descriptionImage;

            public final LinearLayout excerptLayout;
            public final TextView excerptLabel;
            public final ImageView excerptDivider;
            public final TextView excerptValue;

            public final LinearLayout reviewsLayout;
            public final TextView reviewsLabel;
            public final ImageView reviewsDivider;

            public final LinearLayout bottomSpaceLayout;

            public VHHeader(View view) {

                super(view);
                mView = view;

                descriptionLayout = (LinearLayout) view.findViewById(R.id.description_layout);
                descriptionLabel = (TextView) view.findViewById(R.id.description_label);
                descriptionDivider = (ImageView) view.findViewById(R.id.description_divider);
                descriptionValue = (TextView) view.findViewById(R.id.description_value);
                descriptionImage = (ImageView) view.findViewById(R.id.description_image);

                excerptLayout = (LinearLayout) view.findViewById(R.id.excerpt_layout);
                excerptLabel = (TextView) view.findViewById(R.id.excerpt_label);
                excerptDivider = (ImageView) view.findViewById(R.id.excerpt_divider);
                excerptValue = (TextView) view.findViewById(R.id.excerpt_value);

                reviewsLayout = (LinearLayout) view.findViewById(R.id.reviews_layout);
                reviewsLabel = (TextView) view.findViewById(R.id.reviews_label);
                reviewsDivider = (ImageView) view.findViewById(R.id.reviews_divider);

                bottomSpaceLayout = (LinearLayout) view.findViewById(R.id.bottom_space);

                // Styling is applied once per holder; binding only changes visibility and content.
                ViewBuilder.sectionText(descriptionLabel);
                ViewBuilder.sectionText(excerptLabel);
                ViewBuilder.sectionText(reviewsLabel);
                ViewBuilder.sectionDelimiter(excerptDivider);
                ViewBuilder.sectionDelimiter(reviewsDivider);
                ViewBuilder.sectionContentText(descriptionValue);
                ViewBuilder.sectionContentText(excerptValue);
            }
        }

        public class VHFooter extends RecyclerView.ViewHolder {
            public final View mView;

            public VHFooter(View view) {
                super(view);
                mView = view;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // By this point onAttach has set row, which getReviews needs.
        getReviews();
    }

    private void getReviews(){

        // A request is made only when extras exist and the "Praise" section has an id; otherwise
        // dataReady is posted at once to drop the footer and show the list without reviews.
        if (!Utils.isEmpty(row.getChildren(R.string.K_EXTRAS))){
            String id = getValueForExtraSection("Praise", "id", (ArrayList)row.getChildren(R.string.K_EXTRAS));
            if (!Utils.isEmpty(id)){
                String serviceUrl = ConfigManager.get().getBookExtrasUrl(id);
                // This fragment is passed as the listener, so the response comes back through
                // onDataReady(Object) or one of the onDataError methods.
                DataAccess.newInstance().getFreshData(serviceUrl, "BookReviews", this);
            } else {
                handler.post(dataReady);
            }
        } else {
            handler.post(dataReady);
        }
    }

    @Override
    public void onDataReady(Object data) {
        // Data is stored before posting so execute sees it when the handler runs it.
        dataReady.setData(data);
        handler.post(dataReady);
    }

    @Override
    public void onDataReady(Object data, String id) {
    }

    @Override
    public void onDataReady(Object data, String id, Object data2) {
    }

    @Override
    public void onDataError(Exception e) {

        // Posts without new data, so on failure the spinner goes away and the current reviews list
        // is shown.
        handler.post(dataReady);
    }

    @Override
    public void onDataError(Exception e, String id) {

        // Errors tagged with an id are handled the same way as untagged ones.
        onDataError(e);
    }

    @Override
    public void onDataError(Exception e, String id, Object data) {

        onDataError(e);
    }

    /**
     * Scans extras in order and returns the key's value from the first row whose title equals
     * section, or null when extras is null or no title matches; for example ("Praise", "id") gives
     * the id used to fetch reviews.
     */
    public static String getValueForExtraSection(String section, String key, ArrayList<DataRow> extras){
        String theResult = null;

        if (extras != null){
            String title;
            for (DataRow row : extras){
                title = row.getValue(R.string.K_TITLE);
                if (!Utils.isEmpty(title) && title.equals(section)){
                    theResult = row.getValue(key);
                    break;
                }
            }
        }
        return theResult;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read in onAttach so row is set before onCreateView binds the header and before
        // getReviews runs.
        row = (DataRow) getArguments().getSerializable(DATA_ROW);
    }
}
