/*
 * Shows a paged list of comments for one item, a reply thread under one parent comment, or the
 * user's own comments, and lets the user post a comment with an optional photo or delete selected
 * own comments. The creation arguments choose the mode and feed buildGetCommentsUrl. getComments
 * hands that URL to DataAccess, whose callbacks post the commentsReady or error runnable to the
 * handler; these merge rows into the shared comments list and push it into CommentsAdapter.
 * Scrolling to the footer raises currPage and loads the next page, while pull-to-refresh, a
 * successful post and a deletion reload page one with fresh data. onCreate must run before
 * onCreateView, because onCreateView reads the extras that onCreate sets.
 */
package com.zalralor.devpackage.comments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.fanwall.CommentsModel;
import com.zalralor.devpackage.news.CustomTypefaceSpan;
import com.zalralor.devpackage.user.UserProfileModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.SocialFeaturesHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.views.FontIcon;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Listens for its own comment requests through OnDataReadyListener, and implements the post
 * callback so that a successful post reloads this list. Outside profile mode it adds a comment
 * input bar to the host activity's layout; in profile mode it adds a delete icon to the toolbar
 * instead.
 */
public class CommentsListFragment extends StatedFragment implements OnDataReadyListener, OnUserActionCommentPost {
    public static final String TAG = CommentsListFragment.class.getSimpleName();
    /**
     * The four keys below are both argument keys and the extra names on the intent that a row
     * click sends to CommentsRepliesActivity, so renaming one changes both sides.
     */
    public static final String PARENT_COMMENT_KEY = "parentComment";
    public static final String PARENT_COMMENT_ID_KEY = "commentId";
    public static final String COMMENT_TYPE_KEY = "comment_type";
    public static final String COMMENTS_OWNER_ID_KEY = "itemId";
    public static final String PROFILE_COMMENTS = "profileComments";
    /**
     * The BUNDLE_ keys are used only in onSaveInstanceState and onActivityCreated, which write and
     * read the same names.
     */
    private static final String BUNDLE_KEY = "BUNDLE_KEY";
    private static final String BUNDLE_CAPTURED_IMAGE_URI = "BUNDLE_CAPTURED_IMAGE_URI";
    private static final String BUNDLE_UPLOAD_PICTURE_URI = "BUNDLE_UPLOAD_PICTURE_URI";
    private static final String BUNDLE_SELECTED_COMMENTS_TO_DELETE = "BUNDLE_SELECTED_COMMENTS_TO_DELETE";
    private static final String BUNDLE_COMMENT_TEXT = "BUNDLE_COMMENT_TEXT";
    protected final ConfigManager confMan = ConfigManager.get();
    protected final PreferenceManager prefMan = PreferenceManager.get();
    /**
     * Set from the creation arguments in onCreate, then replaced in onActivityCreated by the copy
     * saved in onSaveInstanceState when the fragment is restored.
     */
    protected Bundle extras;
    /**
     * Becomes true after the first success or error callback; showErrorLoadingData scrolls back
     * only once this is set.
     */
    protected boolean initialized;
    /**
     * One-based page number passed to the URL builders. onLoadMore raises it, a fresh load resets
     * it to 1, and a failed load-more lowers it again.
     */
    protected int currPage = 1;
    protected String commentType = "";
    protected String serviceUrl;
    /**
     * Created with no explicit looper, so it posts to the looper of the thread that builds the
     * fragment; the data callbacks go through it so that list and view changes run there.
     */
    protected Handler handler = new Handler();
    private RecyclerView recyclerView;
    private CommentsAdapter listAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Total comment count reported by the server; the scroll listener compares it with the loaded
     * row count to decide whether more pages exist.
     */
    private int rowsCount = 0;
    private int pageCount = 0;
    private String itemId;
    private String parentCommentId;
    private View progress;
    private SwipeRefreshLayout refreshLayout;
    private boolean profileComments;
    /**
     * Content URI created in startCameraIntent before the camera starts; the camera result is read
     * from this URI, not from the returned intent.
     */
    private Uri capturedImageURI;
    /**
     * Photo attached to the next post; null means a text-only post. It is saved in state, so an
     * attached photo survives recreation.
     */
    private Uri uploadPictureUri;
    private TextView emptyView;
    /**
     * The adapter keeps a reference to this same list after setItems, so clearing or adding here
     * changes what the adapter holds.
     */
    private List<DataRow> comments = new ArrayList<>();
    /**
     * Set only by the zero-records error; it shows the empty view in profile mode and suppresses
     * the error toast.
     */
    private boolean noResults;
    /**
     * Guard that lets the scroll listener start one page load at a time; cleared when data arrives
     * and in showErrorLoadingData.
     */
    private boolean isLoadingMore = false;
    private View typeCommentView;
    private EditText postCommentET;
    private String deviceId;
    private View deleteButton;
    /**
     * Ids of the profile comments whose check boxes are ticked. The set is saved in state, and its
     * size drives the delete icon's visibility.
     */
    private HashSet<String> commentsToDelete = new HashSet<>();
    /**
     * Taken from the arguments; used to pick the analytics screen and passed on to the replies
     * activity.
     */
    private String controller;
    /**
     * Runs on the handler with the data set in onDataReady and merges one page of results into the
     * list.
     */
    final DataReadyRunnable commentsReady = new DataReadyRunnable() {
        @Override
        public void execute() {
            final CommentsModel model = (CommentsModel) data;
            rowsCount = model.getTotal();
            // Integer division: a total of 100 gives 100 / 42 = 2 pages. A total of 30 gives 0,
            // which the next line raises to 1. A total of 0 stays at 0.
            pageCount = rowsCount / 42;
            pageCount = (pageCount == 0 && rowsCount != 0) ? 1 : pageCount;
            // Only a non-empty first page replaces the list. An empty first page keeps the rows
            // already shown, and later pages append.
            if (currPage == 1 && model.getData() != null && !model.getData().isEmpty()) {
                comments.clear();
            }
            // Uses DataRow equality to skip rows already in the list, for example when a page
            // boundary shifts between requests.
            for (DataRow row : model.getData()) {
                if (!comments.contains(row)) {
                    comments.add(row);
                }
            }
            hideProgress();
            isLoadingMore = false;
            // Re-passes the same list reference so that the adapter calls notifyDataSetChanged
            // after the merge.
            listAdapter.setItems(comments, commentType);
            // The footer spinner is hidden when there is at most one page, when the current page
            // has reached the page count, at 1000 or more adapter items, or when the total is
            // zero.
            boolean disableScroll = (pageCount <= 1 || currPage >= pageCount || listAdapter.getItemCount() >= 1000 || rowsCount == 0);
            progress.setVisibility(disableScroll ? View.GONE : View.VISIBLE);

            // Reports the server total to a detail host activity. A replies host also receives the
            // parent comment from the response to build its own header.
            initialized = true;
            Activity activity = getActivity();
            if (activity != null) {
                if (activity instanceof BaseDetailActivity) {
                    ((BaseDetailActivity) activity).updateCommentsCount(rowsCount);
                    if (activity instanceof CommentsRepliesActivity) {
                        ((CommentsRepliesActivity) activity).initUI(model.getParentComment());
                    }
                }
            }
            // The empty-state text is used only in profile mode; the other modes show a plain
            // empty list.
            if (profileComments) {
                if (comments.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Deletes the ticked comments after a yes/no confirmation; offline, it shows a toast and
     * leaves the selection untouched.
     */
    private View.OnClickListener deleteCommentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Utils.isNetworkUp()) {
                MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
            } else {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.delete_comments_msg)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DeleteCommentAsyncTask().execute();
                            }
                        })
                        .create();
                dialog.show();
            }
        }
    };
    /**
     * Offers two options whose list positions, 0 for the camera and 1 for the gallery, must match
     * the indexes checked in OnSelectPhotoOptionClickListener; -1 leaves neither preselected.
     */
    private View.OnClickListener addPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogOptionsListAdapter optionsListAdapter = new DialogOptionsListAdapter(getActivity());
            ArrayList<DialogOptionsListAdapter.OptionItem> options = new ArrayList<>();
            options.add(optionsListAdapter.new OptionItem(App.get().getString(R.string.take_photo), null));
            options.add(optionsListAdapter.new OptionItem(App.get().getString(R.string.choose_photo), null));
            optionsListAdapter.setItems(options);
            AlertDialog photoDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.select_image_source)
                    .setSingleChoiceItems(optionsListAdapter, -1, new OnSelectPhotoOptionClickListener())
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            photoDialog.show();
        }
    };
    /**
     * Detaches the photo and swaps the preview layout back for the add-photo icon;
     * clearCommentValues reuses it after a successful post.
     */
    private View.OnClickListener removePhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            uploadPictureUri = null;
            typeCommentView.findViewById(R.id.photo_icon_layout).setVisibility(View.VISIBLE);
            typeCommentView.findViewById(R.id.photo_attached_layout).setVisibility(View.GONE);
        }
    };
    /**
     * Records the analytics event before the connectivity check, so every tap is counted,
     * including offline taps and logged-out taps.
     */
    private View.OnClickListener postCommentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GATrackingHelper.trackPostComment(GATrackingHelper.getDetailScreenByController(controller));

            if (!Utils.isNetworkUp()) {
                MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
            } else {
                EditText commentTextField = (EditText) typeCommentView.findViewById(R.id.comment_text);
                // A logged-out user is sent to social login and the typed text stays in the field
                // without being posted.
                if (Utils.isLoggedIn()) {
                    // A photo alone is enough to post. The body is trimmed only when it is sent,
                    // after this emptiness check.
                    if (Utils.isEmpty(commentTextField.getText().toString()) && uploadPictureUri == null) {
                        MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
                    } else {
                        postComment(commentTextField.getText().toString().trim());
                    }
                    ViewBuilder.hideSoftKeyboard(commentTextField);
                } else {
                    SocialFeaturesHelper.logInSocialAccount(getActivity());
                }
            }
        }
    };
    /**
     * Runs on the handler after any load error, including the zero-records case; it stops both
     * spinners and re-sets the adapter so a list that was just cleared is redrawn.
     */
    private StateCheckRunnable error = new StateCheckRunnable() {
        @Override
        public void execute() {
            // The empty view appears here only for a zero-records result in profile mode, not for
            // other failures.
            if (profileComments && noResults) {
                emptyView.setVisibility(View.VISIBLE);
            }
            hideProgress();
            listAdapter.setItems(comments, commentType);
            initialized = true;
            showErrorLoadingData(false);
        }
    };

    /**
     * Stores every value with putSerializable. They are read back with getString and getBoolean,
     * which works because the Bundle keeps the original String and Boolean objects.
     */
    public static CommentsListFragment newInstance(String commentsType, String controller, String id, String parentId, boolean isProfileComment) {
        CommentsListFragment fragment = new CommentsListFragment();
        Bundle args = new Bundle();
        args.putSerializable(PROFILE_COMMENTS, isProfileComment);
        args.putSerializable(COMMENT_TYPE_KEY, commentsType);
        args.putSerializable("controller", controller);
        args.putSerializable(COMMENTS_OWNER_ID_KEY, id);
        args.putSerializable(PARENT_COMMENT_ID_KEY, parentId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores saved state, sets up the input bar or the delete icon, and then starts the first
     * load.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            extras = savedInstanceState.getBundle(BUNDLE_KEY);
            Serializable comments = savedInstanceState.getSerializable(BUNDLE_SELECTED_COMMENTS_TO_DELETE);
            // A missing saved set keeps the empty set created with the field, so later add and
            // remove calls are never made on null.
            commentsToDelete = (comments != null) ? (HashSet) comments : commentsToDelete;

            if (extras != null) {
                profileComments = extras.getBoolean(PROFILE_COMMENTS, false);
                // Re-reads the mode fields from the restored extras. parentCommentId is already
                // set by onCreateView from the same arguments.
                itemId = extras.getString(COMMENTS_OWNER_ID_KEY, "0");
                commentType = extras.getString(COMMENT_TYPE_KEY, "");
            }

            // An empty string means no URI was saved, because onSaveInstanceState writes each URI
            // only when it is non-null.
            String capturedImageUriString = savedInstanceState.getString(BUNDLE_CAPTURED_IMAGE_URI, "");
            if (!capturedImageUriString.equals("")) {
                capturedImageURI = Uri.parse(capturedImageUriString);
            }

            String uploadedImageUriString = savedInstanceState.getString(BUNDLE_UPLOAD_PICTURE_URI, "");
            if (!uploadedImageUriString.equals("")) {
                uploadPictureUri = Uri.parse(uploadedImageUriString);
            }
        }

        // add the comment input bar to the activity layout, or the delete icon to the toolbar for profile comments
        if (!profileComments) {
            if (confMan.isCommentFeatureEnabled()) {
                createTypeCommentView();
                // The saved comment text is put back once the bar exists.
                if (savedInstanceState != null && typeCommentView != null) {
                    restoreTypeCommentViewState(savedInstanceState.getString(BUNDLE_COMMENT_TEXT, ""));
                }
            }
        } else {
            // The delete icon is added only when the host is a CommentsActivity. A restored
            // non-empty selection shows it at once.
            if (getActivity() instanceof CommentsActivity) {
                deleteButton = ((CommentsActivity) getActivity()).addIconToToolBar(R.string.ic_delete_comments);
                deleteButton.setVisibility(commentsToDelete.isEmpty() ? View.GONE : View.VISIBLE);
                deleteButton.setOnClickListener(deleteCommentsClickListener);
            }
        }

        // The first load uses getData rather than getFreshData, unlike the refresh, post and
        // delete paths, and asks for whatever page currPage holds.
        getComments(false, false);
    }

    /**
     * Saves the extras, the delete selection, both image URIs as strings, and the draft text from
     * the input bar when that bar exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(BUNDLE_KEY, extras);
        outState.putSerializable(BUNDLE_SELECTED_COMMENTS_TO_DELETE, commentsToDelete);
        if (capturedImageURI != null) {
            outState.putString(BUNDLE_CAPTURED_IMAGE_URI, capturedImageURI.toString());
        }
        if (uploadPictureUri != null) {
            outState.putString(BUNDLE_UPLOAD_PICTURE_URI, uploadPictureUri.toString());
        }
        if (typeCommentView != null) {
            outState.putString(BUNDLE_COMMENT_TEXT, ((EditText) typeCommentView.findViewById(R.id.comment_text)).getText().toString());
        }
    }

    /**
     * Turns both runnables off before the views go away, so that they can be kept from acting on
     * torn-down views; onCreateView turns them back on.
     */
    @Override
    public void onDestroyView() {
        commentsReady.setEnabled(false);
        error.setEnabled(false);
        super.onDestroyView();
    }

    /**
     * Needs the input bar to exist, because postCommentET is set only in createTypeCommentView.
     */
    public void showKeyboard() {
        postCommentET.requestFocus();
        ViewBuilder.showSoftKeyboard(postCommentET);
    }

    /**
     * Request code 117 pairs with startCameraIntent and 118 with startGalleryIntent. Any other
     * code, or a result other than RESULT_OK, leaves the attachment unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 117:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera writes into the URI prepared before it started, so that URI
                    // becomes the attachment rather than anything in data.
                    if (capturedImageURI != null) {
                        uploadPictureUri = capturedImageURI;
                        addPicture();
                    }
                }
                break;
            case 118: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        // The gallery returns the chosen image's URI in the result intent itself.
                        uploadPictureUri = data.getData();
                        addPicture();
                    }
                }
                break;
            }
        }
    }

    /**
     * Reads the cached id stored under "userId", with "0" meaning unknown, and requests it from
     * the account service when the user is logged in but no id is cached.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getArguments();
        controller = extras.getString("controller");
        deviceId = prefMan.getString("userId", "0");

        if (deviceId.equals("0") && Utils.isLoggedIn()) {
            fetchShortDeviceId();
        }
    }

    /**
     * Reads the mode fields from extras, builds the list and refresh views, and re-enables the
     * runnables turned off in onDestroyView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        profileComments = extras.getBoolean(PROFILE_COMMENTS, false);
        itemId = extras.getString(COMMENTS_OWNER_ID_KEY, "0");
        commentType = extras.getString(COMMENT_TYPE_KEY, "");
        parentCommentId = extras.getString(PARENT_COMMENT_ID_KEY, "0");

        final View root = inflater.inflate(R.layout.comments_fragment, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refresh resets to page 1 with fresh data and uses the swipe spinner
                // instead of the footer spinner.
                CommentsListFragment.this.getComments(true, true);
            }
        });

        // Must run before any load, because it creates the adapter and assigns progress, which
        // showProgress and the callbacks use.
        setupRecyclerView(recyclerView);
        root.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        setupEmptyView(root);
        commentsReady.setEnabled(true);
        error.setEnabled(true);
        return root;
    }

    /**
     * Requires the input bar to exist; it hides the add-photo icon, shows the preview layout, and
     * loads uploadPictureUri into the preview through Glide.
     */
    public void addPicture() {
        typeCommentView.findViewById(R.id.photo_icon_layout).setVisibility(View.GONE);
        View postedPhotoLayout = typeCommentView.findViewById(R.id.photo_attached_layout);
        postedPhotoLayout.setVisibility(View.VISIBLE);

        Glide.with(getActivity())
                .load(uploadPictureUri)
                .centerCrop()
                .crossFade()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) postedPhotoLayout.findViewById(R.id.photo_attached));
    }

    /**
     * Called after a successful post; it empties the text field and, when a photo was attached,
     * runs the remove-photo listener to restore the icon layout.
     */
    public void clearCommentValues() {
        if (uploadPictureUri != null) {
            removePhotoListener.onClick(typeCommentView.findViewById(R.id.photo_attached_layout));
            uploadPictureUri = null;
        }
        ((EditText) typeCommentView.findViewById(R.id.comment_text)).setText("");
    }

    /**
     * Shows the preview again for a restored attachment before putting back the draft text.
     */
    public void restoreTypeCommentViewState(String commentText) {
        if (uploadPictureUri != null) {
            addPicture();
        }
        ((EditText) typeCommentView.findViewById(R.id.comment_text)).setText(commentText);
    }

    /**
     * isFresh resets to page 1 and uses getFreshData; otherwise getData is used for currPage.
     * manualUpdate only chooses the spinner: the swipe spinner when true, the footer spinner when
     * false.
     */
    public void getComments(boolean isFresh, boolean manualUpdate) {
        showProgress(manualUpdate);
        // Hides the empty view while a request is running; the success or error runnable decides
        // whether it comes back.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (isFresh) {
            currPage = 1;
            DataAccess.newInstance().getFreshData(buildGetCommentsUrl(), "Comments", this, null);
        } else {
            DataAccess.newInstance().getData(buildGetCommentsUrl(), "Comments", this);
        }
    }

    /**
     * Can be called off the main thread, so it only stores the data in the runnable and lets the
     * handler run the merge.
     */
    @Override
    public void onDataReady(final Object data) {
        commentsReady.setData(data);
        handler.post(commentsReady);
    }

    @Override
    public void onDataReady(Object data, String appSection) {

    }

    @Override
    public void onDataReady(Object data, String appSection, Object subSection) {

    }

    @Override
    public void onDataError(Exception e) {
        // The "Zero Records" message is the only error treated as an empty result. It clears the
        // rows and the total, and suppresses the error toast.
        if ("Zero Records".equals(e.getMessage())) {
            noResults = true;
            rowsCount = 0;
            // This clear is posted before the error runnable, so the handler runs the clear first;
            // the error runnable then pushes the emptied list into the adapter.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    comments.clear();
                }
            });
        }

        handler.post(error);
    }

    @Override
    public void onDataError(Exception e, String appSection) {

    }

    @Override
    public void onDataError(Exception e, String appSection, Object subSection) {

    }


    /**
     * Called from the error runnable with noResults and isLoadingMore in their current state; the
     * onRefresh argument is not read.
     */
    public void showErrorLoadingData(boolean onRefresh) {
        if (initialized && isLoadingMore) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls back seven rows from the end so that the footer leaves the screen
                    // and a later scroll can trigger the load again. With 50 comments it goes to
                    // position 43; with 5 it goes to 0.
                    recyclerView.scrollToPosition(((comments.size() - 7) > 0) ? (comments.size() - 7) : 0);
                }
            });
        }

        if (!noResults) {
            MoroToast.makeText(getString(R.string.error_try_again), Toast.LENGTH_SHORT);
        }

        // Undoes the page raise from onLoadMore: a failed request for page 3 sets currPage back to
        // 2. Page 1 is never lowered.
        if (isLoadingMore && currPage > 1) {
            currPage--;
        }
        isLoadingMore = false;
    }

    /**
     * Called on success both directly and through the host activity; it reloads page 1 with fresh
     * data so the new comment appears.
     */
    @Override
    public void onCommentPostedSuccessfully(String body) {
        getComments(true, false);
    }

    protected void onLoadMore() {
        // The page is advanced before the request. A failed load rolls it back, so the next
        // attempt asks for the same page.
        currPage++;
        getComments(false, false);
    }

    /**
     * Profile mode pages through the user's own comments by page number alone; otherwise the type,
     * owner item, parent comment and page select the thread. The result is also kept in
     * serviceUrl.
     */
    protected String buildGetCommentsUrl() {
        if (profileComments) {
            serviceUrl = confMan.getMyCommentsUrl(currPage);
        } else {
            serviceUrl = confMan.getCommentsUrl(commentType, itemId, parentCommentId, currPage);
        }

        return serviceUrl;
    }

    /**
     * Uses the same type, owner item and parent comment as the list URL, but takes no page number.
     */
    protected String buildPostCommentUrl() {
        String postUrl = confMan.getCommentsPostUrl(commentType, itemId, parentCommentId);
        return postUrl;
    }

    private void setupEmptyView(final View root) {
        emptyView = (TextView) root.findViewById(R.id.text_empty);
        emptyView.setText(getString(R.string.no_comments_msg));
        emptyView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
    }

    /**
     * A manual refresh hides the footer spinner and shows the swipe spinner; other loads show the
     * footer spinner.
     */
    private void showProgress(boolean manualUpdate) {
        if (manualUpdate) {
            refreshLayout.setRefreshing(true);
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
    }


    private void hideProgress() {
        refreshLayout.setRefreshing(false);
        progress.setVisibility(View.GONE);
    }

    /**
     * Adds the input bar at most once. Nothing is created when the activity content has no view
     * with id root_view, and typeCommentView then stays null.
     */
    private void createTypeCommentView() {
        if (typeCommentView != null) {
            return;
        }
        ViewGroup activityLayout = (ViewGroup) getActivity().findViewById(android.R.id.content).findViewById(R.id.root_view);
        if (activityLayout != null) {
            typeCommentView = getActivity().getLayoutInflater().inflate(R.layout.type_comment_layout, null);

            postCommentET = (EditText) typeCommentView.findViewById(R.id.comment_text);
            ViewCompat.setBackgroundTintList(postCommentET, ThemeManager.buildColorStateList(
                    ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR),
                    ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR)
            ));

            // set the cursor drawable through reflection; failures are ignored
            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(postCommentET, R.drawable.cursor_drawable);
            } catch (Exception ignored) {
            }

            // These RelativeLayout params pin the bar to the bottom of root_view, which the cast
            // here requires to be a RelativeLayout.
            RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            rLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

            activityLayout.addView(typeCommentView, rLParams);
            ViewBuilder.postCommentLayout(typeCommentView, addPhotoListener, removePhotoListener, postCommentListener);
            // In a paged detail screen, the bar is shown only while the selected page's fragment
            // is a CommentsListFragment; on other pages it is hidden and the keyboard is closed.
            if (getActivity() instanceof BaseDetailActivity) {
                final ViewPager viewPager = ((BaseDetailActivity) CommentsListFragment.this.getActivity()).getViewPager();
                if (viewPager != null) {
                    ViewPager.SimpleOnPageChangeListener simpleOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            final PagerAdapter pagerAdapter = viewPager.getAdapter();
                            if (pagerAdapter != null && pagerAdapter instanceof FragmentPagerAdapter) {
                                Fragment fragment = ((FragmentPagerAdapter) pagerAdapter).getItem(position);
                                if (fragment instanceof CommentsListFragment) {
                                    typeCommentView.setVisibility(View.VISIBLE);
                                } else {
                                    typeCommentView.setVisibility(View.GONE);
                                    ViewBuilder.hideSoftKeyboard(typeCommentView);
                                }
                            }
                        }
                    };
                    viewPager.addOnPageChangeListener(simpleOnPageChangeListener);
                    // Applies the visibility rule to page 0 at once, since the listener only fires
                    // on later page changes.
                    simpleOnPageChangeListener.onPageSelected(0);
                }
            }
        }
    }

    /**
     * Inserts an empty MediaStore image entry to get a URI for the camera to write into. That URI
     * is saved in state so that it is still known when the result arrives after recreation.
     */
    private void startCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("return-data", true);
        capturedImageURI = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);
        try {
            // Started through the host activity with request code 117; a device with no camera app
            // is only logged.
            getActivity().startActivityForResult(intent, 117);
        } catch (ActivityNotFoundException e) {
            L.e(TAG, "", e);
        }
    }

    /**
     * Starts an image picker through the host activity with request code 118, which
     * onActivityResult handles.
     */
    private void startGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        getActivity().startActivityForResult(intent, 118);
    }

    /**
     * Posts on a background thread behind a modal progress dialog that cannot be cancelled. The
     * success or failure result controls whether the input is cleared and the list reloaded.
     */
    private void postComment(final String commentBody) {

        AsyncTask<Void, Void, Boolean> commentTask = new AsyncTask<Void, Void, Boolean>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.posting));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... parameters) {
                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("body", commentBody));
                // Latitude and longitude are sent only when a recent location is available;
                // otherwise the request carries just the body.
                Location location = LocationHelper.getRecentLocation();
                if (location != null) {
                    params.add(new BasicNameValuePair("lat", Double.toString(location.getLatitude())));
                    params.add(new BasicNameValuePair("lon", Double.toString(location.getLongitude())));
                }

                String url = buildPostCommentUrl();
                // With a photo attached, the request goes as multipart with the image under the
                // "image" field; success is the uploadedSuccessfully return code.
                if (uploadPictureUri != null) {
                    MultipartPostRequest mpr = new MultipartPostRequest(url, params, uploadPictureUri, "image");
                    MultipartPostRequest.ReturnCode retCd = mpr.upload();
                    if (!retCd.equals(MultipartPostRequest.ReturnCode.uploadedSuccessfully)) {
                        return false;
                    }
                } else {
                    HttpClient httpClient = HttpClient.get();
                    String result = httpClient.postRequest(url, params);
                    // A plain post counts as successful only when the response body equals this
                    // exact string; any other response reports failure.
                    if (!result.equals("truetrue")) {
                        return false;
                    }
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean commentPosted) {
                if (commentPosted) {
                    // Clears the input first, then posts the callbacks so that the host activity,
                    // when it implements the interface, and this fragment both learn of the new
                    // comment.
                    clearCommentValues();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() instanceof OnUserActionCommentPost) {
                                OnUserActionCommentPost.class.cast(getActivity())
                                        .onCommentPostedSuccessfully(commentBody);
                            }
                            onCommentPostedSuccessfully(commentBody);
                        }
                    });
                } else {
                    MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT);
                }
                // Dismissed on both the success and the failure path.
                progressDialog.dismiss();
            }
        };

        commentTask.execute();
    }

    /**
     * Builds the adapter with the configured style, which decides whether the user's own comments
     * align right. Profile mode gets dividers and no footer.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        fetchShortDeviceId();
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        String style = confMan.getValue(R.string.K_FANWALL_STYLE);
        listAdapter = new CommentsAdapter(getActivity(), style);
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_progress, recyclerView, false);
        if (profileComments) {
            recyclerView.addItemDecoration(ViewBuilder.recyclerDivider());
        } else {
            listAdapter.addFooter(footerView);
        }
        recyclerView.setAdapter(listAdapter);
        // progress is taken from the footer in every mode. In profile mode the footer is never
        // added, so toggling progress there has no visible effect but still works.
        progress = footerView.findViewById(R.id.load_more_progress);
        footerView.findViewById(R.id.space).setVisibility(View.VISIBLE);

        setupOnScrollListener();
    }

    /**
     * Pages in more rows when the user scrolls to the end of the list.
     */
    private void setupOnScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Hold the first visible position and first child top recorded when the last load
            // started; both start at 0.
            private int topOffset;
            private int firstVisiblePosition;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // Loading starts when the last item, including the footer, is fully visible, fewer
                // rows are loaded than the server total, and no load is already running.
                // The footer counts toward getItemCount.
                if (layoutManager.findLastCompletelyVisibleItemPosition() >= (listAdapter.getItemCount() - 1)
                        && comments.size() < rowsCount
                        && !isLoadingMore) {
                    // Skips the load when the first fully visible position is at or before the one
                    // recorded and the first child's top is below the recorded offset. With both
                    // still 0, a first row whose top sits at 8 pixels skips it. Otherwise it
                    // records new values and loads.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() <= firstVisiblePosition
                            && recyclerView.getChildAt(0).getTop() > topOffset) {
                        L.e("test", "not in the bottom! -> return ");
                    } else {
                        topOffset = recyclerView.getChildAt(0).getTop();
                        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        isLoadingMore = true;
                        onLoadMore();
                    }
                }
            }
        });
    }

    /**
     * Fetches the account with fresh data and stores its device id both in memory and in
     * preferences under "userId". A missing profile or a logged-out user resets the id to "0" and
     * removes the stored value.
     */
    private void fetchShortDeviceId() {
        String url = confMan.getUserAccountUrl();
        DataAccess.newInstance().getFreshData(url, AppSections.USER_ACCOUNT, new OnDataReadyAdapter() {
            @Override
            public void onDataReady(final Object data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UserProfileModel profileData = (UserProfileModel) data;
                        DataRow profile = profileData.getFirst();
                        if (profile != null && Utils.isLoggedIn()) {
                            deviceId = profile.getValue(R.string.K_DEVICE_ID);
                            prefMan.setString("userId", deviceId);
                            // Redraws the rows because getItemViewType compares each row's device
                            // id with deviceId to pick the right-aligned layout.
                            if (listAdapter != null && listAdapter.getItemCount() > 0) {
                                listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            deviceId = "0";
                            prefMan.remove("userId");
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes the ticked comments one by one behind a modal dialog, then reloads the list.
     */
    private class DeleteCommentAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // Sends one GET request per selected id on the background thread; the responses are
            // not read, and the whole set is cleared afterwards.
            for (String commentId : commentsToDelete) {
                String url = ConfigManager.get().getCommentsDeleteUrl(commentId);
                HttpClient httpClient = HttpClient.get();
                httpClient.makeHttpGetRequestGetString(url);
            }
            commentsToDelete.clear();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Hides the delete icon to match the now empty selection, then reloads page 1 with
            // fresh data using the swipe spinner.
            progressDialog.dismiss();
            deleteButton.setVisibility(View.GONE);
            getComments(true, true);
        }
    }

    /**
     * Index 0 starts the camera when the device has one; every other index opens the gallery. The
     * dialog is dismissed in every case.
     */
    public class OnSelectPhotoOptionClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog_, int whichButton) {
            if (whichButton == 0) {
                if (Utils.isCameraAvailable()) {
                    startCameraIntent();
                } else {
                    MoroToast.makeText(R.string.feature_not_supported_device, Toast.LENGTH_SHORT);
                }
            } else {
                startGalleryIntent();
            }
            dialog_.dismiss();
        }
    }

    /**
     * Lays out positions as headers, then comment rows, then footers, and maps each row to a left,
     * right or profile layout.
     */
    public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<View> headers = new ArrayList<>();
        List<View> footers = new ArrayList<>();
        public static final int TYPE_HEADER = 10001;
        public static final int TYPE_FOOTER = 10002;
        public static final int TYPE_ITEM = 10003;
        public static final int TYPE_ITEM_RIGHT = 10004;
        public static final int TYPE_PROFILE = 10005;

        /**
         * Resolves the theme's selectableItemBackground once; it is applied to the left and right
         * item layouts but not to profile rows.
         */
        private final TypedValue mTypedValue = new TypedValue();
        private final LayoutInflater inflater;
        private int mBackground;
        private List<DataRow> mValues;
        /**
         * The default is replaced by the constructor's style argument; "BubbleStyle" keeps every
         * non-profile row on the left layout.
         */
        private String mStyle = "BubbleStyle";
        private String commentType;

        public CommentsAdapter(Context context, String style) {
            mValues = new ArrayList<>();
            inflater = LayoutInflater.from(context);
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mStyle = style;
        }

        /**
         * Keeps the caller's list by reference and redraws everything; the type is read later by
         * the row click handler.
         */
        public void setItems(List<DataRow> items, String commentType) {
            this.commentType = commentType;
            mValues = items;
            notifyDataSetChanged();
        }

        /**
         * Header and footer holders wrap the first registered view of their kind, so each kind
         * supports a single view.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View view;
            switch (viewType) {
                case TYPE_HEADER:
                    holder = new HeaderFooterViewHolder(headers.get(0));
                    break;
                case TYPE_FOOTER:
                    holder = new HeaderFooterViewHolder(footers.get(0));
                    break;
                case TYPE_ITEM_RIGHT:
                    view = inflater.inflate(R.layout.comment_item_right, parent, false);
                    view.setBackgroundResource(mBackground);
                    holder = new CommentViewHolder(view);
                    break;
                case TYPE_PROFILE:
                    view = inflater.inflate(R.layout.my_comment_item, parent, false);
                    holder = new CommentViewHolder(view);
                    break;
                case TYPE_ITEM:
                default:
                    view = inflater.inflate(R.layout.comment_item, parent, false);
                    view.setBackgroundResource(mBackground);
                    holder = new CommentViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Header and footer positions bind nothing; the rows below are offset by the number of
            // headers.
            if (position < headers.size()) {
                headers.get(position);
            } else if (position >= headers.size() + mValues.size()) {
                footers.get(position - mValues.size() - headers.size());
            } else {
                final CommentViewHolder holder = (CommentViewHolder) viewHolder;

                ViewBuilder.listViewRow(holder.mView, position);
                final DataRow row = mValues.get(position - headers.size());

                String msg = row.getValue(R.string.K_BODY);
                holder.mCommentTV.setText(msg);
                holder.mCommentTV.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);

                String creator = row.getValue(R.string.K_NICKNAME);
                String date = row.getValue(R.string.K_CREATED);
                // The creator name comes first, so the bold span below covers exactly its length:
                // for "Ann" that is characters 0 to 3.
                String details = creator + " " + DateUtil.getTimeElapsed(date);

                int repliesCount = row.getInt(R.string.K_REPLIES);

                int repliesLength = 0;

                // Reset first so that a recycled holder does not keep an earlier row's reply
                // count.
                if (holder.mCommentCountTV != null) {
                    holder.mCommentCountTV.setText("");
                }

                // Layouts with a count view show the replies there; otherwise the replies text is
                // appended to the details line and its length is kept for the spans.
                if (repliesCount > 0) {
                    String repliesDetails = "  " + repliesCount + " " + getString(R.string.ic_content_comment);
                    if (holder.mCommentCountTV != null) {
                        holder.mCommentCountTV.setText(repliesDetails);
                        holder.mCommentCountTV.setTypeface(FontIcon.iconTypeface);
                        holder.mCommentCountTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
                    } else {
                        details += repliesDetails;
                        repliesLength = repliesDetails.length();
                    }
                }

                final SpannableStringBuilder sb = new SpannableStringBuilder(details);

                final StyleSpan bss = new StyleSpan(Typeface.BOLD);
                sb.setSpan(bss, 0, creator.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                if (repliesLength > 0) {
                    final CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(FontIcon.iconTypeface);
                    // The icon-font span covers the last two characters, and the bold span runs
                    // from the start of the replies text to one before the end. For a 12-character
                    // line with a replies length of 5, bold covers 7 to 11 and the icon covers 10
                    // to 12.
                    sb.setSpan(typefaceSpan, sb.length() - 2, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    final StyleSpan bss1 = new StyleSpan(Typeface.BOLD);
                    sb.setSpan(bss1, sb.length() - repliesLength, sb.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                holder.mCommentDetailsTV.setText(sb);
                holder.mCommentDetailsTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

                // Loads the avatar as a bitmap so that it can be wrapped in a circular drawable
                // before it is shown.
                Glide.with(getActivity())
                        .load(row.getValue(R.string.K_PROFILE_IMAGE))
                        .asBitmap()
                        .centerCrop()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new BitmapImageViewTarget(holder.mAvatarIV) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.mAvatarIV.setImageDrawable(circularBitmapDrawable);
                            }
                        });

                String imagePath = UrlUtils.getListImageUrl(row);
                // The attachment view is hidden again when a row has no image, so a recycled
                // holder does not show an earlier row's picture.
                if (!TextUtils.isEmpty(imagePath)) {
                    holder.mAttachmentIV.setVisibility(View.VISIBLE);
                    Glide.with(getActivity())
                            .load(imagePath)
                            .centerCrop()
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.mAttachmentIV);
                } else {
                    holder.mAttachmentIV.setVisibility(View.GONE);
                }

                holder.mCommentTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));


                // Opens the replies screen for this row. In profile mode the owner id comes from
                // the row's own item id, because that list spans many items.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        Intent intent = new Intent(context, CommentsRepliesActivity.class);
                        // This falls back to the row's own type for lists opened without a type,
                        // such as profile comments. The value is used for this click only.
                        String rowCommentType = commentType;
                        if (Utils.isEmpty(rowCommentType)) {
                            rowCommentType = row.getValue(R.string.K_COMMENT_TYPE);
                        }
                        L.d("CommentsListFragment", "id=" + row.getValue(R.string.K_ID) + " commentType=" + rowCommentType + " itemId=" + itemId);
                        intent.putExtra(COMMENT_TYPE_KEY, rowCommentType);
                        intent.putExtra(PARENT_COMMENT_KEY, row);
                        intent.putExtra(PARENT_COMMENT_ID_KEY, row.getValue(R.string.K_ID));
                        intent.putExtra(COMMENTS_OWNER_ID_KEY, profileComments == true ? row.getValue(R.string.K_ITEM_ID) : itemId);
                        intent.putExtra("controller", controller);
                        CommentsListFragment.this.startActivity(intent);
                    }
                });

                // Non-profile rows tint the bubble background, which the layout must provide as a
                // GradientDrawable. Profile rows instead bind the delete check box.
                if (getItemViewType(position) != TYPE_PROFILE) {
                    GradientDrawable drawable = (GradientDrawable) holder.mCommentTV.getBackground();
                    drawable.setColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
                    holder.mCommentTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
                } else {
                    ViewBuilder.checkBox(holder.mCheckBox);
                    final String commentId = row.getValue(R.string.K_ID);

                    // The old listener is removed before setChecked so that a recycled holder's
                    // previous listener does not change the selection while the box is restored.
                    holder.mCheckBox.setOnCheckedChangeListener(null);
                    holder.mCheckBox.setChecked(commentsToDelete.contains(commentId));
                    holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                commentsToDelete.add(commentId);
                                // The delete icon appears when the selection grows from 0 to 1 and
                                // hides when it drops back to 0.
                                if (commentsToDelete.size() == 1) {
                                    deleteButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                commentsToDelete.remove(commentId);
                                if (commentsToDelete.size() == 0) {
                                    deleteButton.setVisibility(View.GONE);
                                }
                            }
                            buttonView.setChecked(isChecked);
                        }
                    });

                    holder.mCommentTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
                }
            }
        }

        /**
         * Own comments get the right-aligned layout only outside bubble style, when the row's
         * device id equals the id fetched for this user.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType = TYPE_ITEM;
            if (position < headers.size()) {
                viewType = TYPE_HEADER;
            } else if (position >= headers.size() + mValues.size()) {
                viewType = TYPE_FOOTER;
            } else if (profileComments) {
                viewType = TYPE_PROFILE;
            } else {
                if (!mStyle.equals("BubbleStyle")) {
                    String commentDeviceId = mValues.get(position - headers.size()).getValue(R.string.K_DEVICE_ID);
                    boolean hisComment = commentDeviceId != null && commentDeviceId.equals(deviceId);
                    if (hisComment) {
                        viewType = TYPE_ITEM_RIGHT;
                    }
                }
            }

            return viewType;
        }


        /**
         * Counts the footer too: an empty list with the footer added returns 1, and the scroll
         * listener relies on that count.
         */
        @Override
        public int getItemCount() {
            return mValues == null ? 0 : headers.size() + mValues.size() + footers.size();
        }

        /**
         * Ignores a view already added and announces the insertion at the last position; with no
         * headers or rows, the footer is inserted at position 0.
         */
        public void addFooter(View footer) {
            if (!footers.contains(footer)) {
                footers.add(footer);
                notifyItemInserted(headers.size() + mValues.size() + footers.size() - 1);
            }
        }

        /**
         * Wraps a view built outside the adapter, so nothing is inflated for headers or footers.
         */
        public class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

            View base;

            public HeaderFooterViewHolder(View itemView) {
                super(itemView);
                base = itemView;
            }
        }

        /**
         * mCommentCountTV is null-checked at bind, since a row layout need not contain it;
         * mCheckBox is used only for profile rows.
         */
        public class CommentViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mAvatarIV;
            public final ImageView mAttachmentIV;
            public final TextView mCommentTV;
            public final TextView mCommentDetailsTV;
            public final TextView mCommentCountTV;
            public final CheckBox mCheckBox;

            public CommentViewHolder(View view) {
                super(view);
                mView = view;
                mCheckBox = (CheckBox) view.findViewById(R.id.checkbox_delete);
                mAvatarIV = (ImageView) view.findViewById(R.id.avatar_iv);
                mAttachmentIV = (ImageView) view.findViewById(R.id.attachment_iv);
                mCommentTV = (TextView) view.findViewById(R.id.comment_tv);
                mCommentDetailsTV = (TextView) view.findViewById(R.id.comment_details_tv);
                mCommentCountTV = (TextView) view.findViewById(R.id.comment_count_tv);

                // Caps the comment text at three quarters of the screen width: 1080 pixels gives a
                // maximum of 810.
                mCommentTV.setMaxWidth((int) (0.75 * getActivity().getResources().getDisplayMetrics().widthPixels));
                mCommentDetailsTV.setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
            }

            /**
             * Appends the comment text to the default holder description.
             */
            @Override
            public String toString() {
                return super.toString() + " '" + mCommentTV.getText();
            }
        }
    }
}
