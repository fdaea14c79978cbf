/*
 * Downloads app content ahead of use as one process-wide instance. start() spawns a low-priority
 * runner thread that, for each configured section, queues feed and image transactions into three
 * levels and runs them level by level, each level on its own download thread. A level-1 feed's
 * finished runnable runs from onDataReady before the feed is marked complete, and queues the
 * images and detail feeds its results list into level 2. Level-2 detail feeds queue their images
 * into level 3, so each level is fully built before it starts. Feed callbacks find their
 * transaction by using the callback arg as an index into activeLevel, and workDone against
 * totalWork drives a progress notification posted on the main thread. stop(), or a network still
 * down after a five-second wait, interrupts both threads, which skips the remaining levels and
 * leaves the finished preference unset.
 */
package com.zalralor.batchdownload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicModel;
import com.zalralor.devpackage.news.NewsModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.manageapps.app_95125.R;

public class BatchDownloadManager extends OnDataReadyAdapter {
	
	/**
	 * Through its hashCode, TAG is also the one notification id, so every notify call replaces the
	 * same batch-download notification.
	 */
	public static final String TAG = BatchDownloadManager.class.getName();
	/**
	 * Built eagerly when the class loads; the constructor calls App.get() and ConfigManager.get(),
	 * so both must be ready by then.
	 */
	private static final BatchDownloadManager INSTANCE = new BatchDownloadManager();
	/**
	 * Pixel size requested for the application image in prepareMiscellaneous.
	 */
	private static int IMG_WIDTH = 80;
	private static int IMG_HEIGHT = 80;
	/**
	 * Codes passed to sendNotification to choose the text, priority and progress bar of the
	 * notification.
	 */
	private static final int DOWNLOAD_STARTING	= 0;
	private static final int DOWNLOAD_FINISHED		= 1;
	private static final int DOWNLOAD_INTERRUPTED	= 2;
	/**
	 * Five minutes in milliseconds (1000 * 60 * 5 = 300000), given to each feed request through
	 * extendTimeout.
	 */
	private static final int TRANSACTION_TIMEOUT	= 1000 * 60 * 5;
	private NotificationManager notificationMan;
	/**
	 * Builder of the most recent notification; sendNotification replaces it on each call and
	 * updateProgress reuses it to redraw the bar.
	 */
	private NotificationCompat.Builder mBuilder;
	/**
	 * Bound to the main looper, so notification work posted from the runner, download and callback
	 * threads runs on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private ConfigManager confMan;
	/**
	 * Raised once per transaction that ends, whether by success, by a second failure, by an image
	 * callback or by being found on disk; written from several threads.
	 */
	private volatile int workDone;
	/**
	 * Starts at 500, not zero, and grows by one for each queued transaction, so the divisor in
	 * updateProgress is never zero.
	 */
	private volatile int totalWork 		= 500;
	private Thread runnerThread;
	private Thread downloadThread;
	/**
	 * Level 1 holds the top feeds, level 2 what their results list, level 3 what level-2 detail
	 * feeds list. The lists are created once per run and emptied in place between section passes.
	 */
	private volatile List<Transaction> firstLevel;
	private volatile List<Transaction> secondLevel;
	private volatile List<Transaction> thirdLevel;
	/**
	 * Points at the level being run; feed callbacks index into it, so it has to stay on that list
	 * until the level's callbacks have arrived.
	 */
	private volatile List<Transaction> activeLevel;
	/**
	 * Transactions with a request in flight. It is synchronized because the download thread adds
	 * to it and callback threads remove from it; its size throttles runTransactions.
	 */
	private volatile List<Transaction> running;
	/**
	 * Transactions that have already failed once; a second failure completes them instead of
	 * retrying.
	 */
	private volatile List<Transaction> retries;
	private boolean isRunning;
	private long startTimeMs;
	
	
	
	
	//A runnable that handles updating the progress bar
	//on the main thread
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			// Rounds workDone / totalWork to two decimals half-up, then scales to a whole percent:
			// 37 of 520 gives 0.0711, rounded to 0.07, so 7. Values above 95 are not drawn, and
			// nothing is drawn until the starting notification has created mBuilder.
			BigDecimal op1 = new BigDecimal(workDone);
			BigDecimal op2 = new BigDecimal(totalWork);
			BigDecimal percent = op1.divide(op2, 2, BigDecimal.ROUND_HALF_UP);
			int progress = percent.multiply(new BigDecimal(100)).intValue();
			
			if (progress <= 95){
				if (mBuilder != null){
					mBuilder.setProgress(100, progress, false);
					notificationMan.notify(TAG.hashCode(), mBuilder.build());
				}
			}
		}
	};
	
	
	
	/**
	 * private Manager construction
	 */
	private BatchDownloadManager(){
		L.i(TAG, "BatchDownloadManager() construction");
		
		// Kept for the section checks in setupTransactions and for building every feed URL in the
		// prepare methods.
		this.confMan 			= ConfigManager.get();
		this.notificationMan	= (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	
	
	public static BatchDownloadManager get(){
		return INSTANCE;
	}
	
	/**
	 * Matches activeLevel against the three lists by identity, which still works after
	 * clearTransactions because the lists are emptied, not replaced; an unmatched or null
	 * activeLevel leaves only the prefix.
	 */
	private String buildLevelLogString(){
		StringBuilder sb = new StringBuilder("Active Level: ");
		
		if (activeLevel == firstLevel)
			sb.append("1st level");
		else if (activeLevel == secondLevel)
			sb.append("2nd level");
		else if (activeLevel == thirdLevel)
			sb.append("3rd level");
		
		return sb.toString();
	}
	
	/**
	 * Initiates the download process on a new thread when the network is up.
	 */
	public void start(final Activity launchingActivity){
		// With no network nothing happens: no thread, no notification, and isRunning is left as it
		// was.
		boolean up = Utils.isNetworkUp();
		
		if (up){
			runnerThread = ThreadFactory.newThread(new Runnable(){
				@Override
				public void run() {
					// Start time for the duration that setupTransactions logs at the end.
					startTimeMs = System.currentTimeMillis();
					
					// Posted to the main thread; this call also creates the mBuilder that
					// updateProgress needs before it can draw.
					handler.post(new Runnable(){
						@Override
						public void run() {
							sendNotification(DOWNLOAD_STARTING);
						}
					});
					
					L.d(TAG, "Batch Download Starting");
					isRunning = true;
					// Runs the whole batch on this runner thread and blocks it until every pass is
					// done or the thread is interrupted.
					setupTransactions();
				}
			}, Strings.build(new String[]{ TAG, "->runnerThread.start()" }));
			runnerThread.setPriority(Thread.MIN_PRIORITY);
			runnerThread.start();
		}
	}
	
	
	
	/**
	 * Does nothing unless a run is active.
	 */
	public void stop(){
		if (isRunning){
			// Drops any queued progress redraw so it cannot replace the interrupted notification.
			handler.removeCallbacks(updateProgress);
			handler.post(new Runnable(){
				@Override
				public void run() {
					sendNotification(DOWNLOAD_INTERRUPTED);
				}
			});
			// Interrupting the runner wakes beginLevelAndMonitor from its sleep and leaves the
			// flag set, so no later level starts; the download thread ends at its next loop check.
			if (downloadThread != null)
				downloadThread.interrupt();
			runnerThread.interrupt();
			isRunning = false;
		}
	}
	
	/**
	 * Section order is fixed: categories, then each configured section, then the miscellaneous
	 * images. Each prepare call fills firstLevel and attaches finished runnables, and
	 * startTransactions then runs and empties all three levels before the next section is
	 * prepared.
	 */
	private void setupTransactions(){
		firstLevel = new ArrayList<Transaction>();
		secondLevel = new ArrayList<Transaction>();
		thirdLevel = new ArrayList<Transaction>();
		running = Collections.synchronizedList(new ArrayList<Transaction>());
		retries = new ArrayList<Transaction>();
		
		prepareCategories();
		
		// The category pass runs only when some tab maps to a category section; other passes run
		// even when nothing was queued, since an empty level counts as finished at once.
		if (!firstLevel.isEmpty())
			startTransactions();
		
		// Item feeds of types 5, 6 and 1 each get their own pass through prepareItems.
		if (confMan.hasSection("SpeakersViewController")){
			prepareItems(5);
			startTransactions();
		}
		
		if (confMan.hasSection("DirectoryViewController")){
			prepareItems(6);
			startTransactions();
		}
		
		if (confMan.hasSection("ItemsViewController")){
			prepareItems(1);
			startTransactions();
		}
		
		// One tour pass runs when either of the two sections is configured.
		if (confMan.hasSection("TourBusViewController") || confMan.hasSection("SessionsViewController")){
			prepareTour();
			startTransactions();
		}
		
		if (confMan.hasSection("AttendeesViewController")){
			prepareAttendees();
			startTransactions();
		}
		
		if (confMan.hasSection("DiscViewController")){
			prepareDiscography();
			startTransactions();
		}
		
		if (confMan.hasSection("FavoritesViewController")){
			prepareFavorites();
			startTransactions();
		}
		
		if (confMan.hasSection("FeaturesViewController")){
			prepareFeatures();
			startTransactions();
		}
		
		if (confMan.hasSection("MusicViewController")){
			prepareMusic();
			startTransactions();
		}
		
		if (confMan.hasSection("NewsViewController")){
			prepareNews();
			startTransactions();
		}
		
		if (confMan.hasSection("PhotosViewController")){
			preparePhotos();
			startTransactions();
		}
		
		if (confMan.hasSection("LocationsViewController")){
			prepareLocations();
			startTransactions();
		}
		
		// Runs after all section passes, whatever sections are configured.
		prepareMiscellaneous();
		startTransactions();
		
		// An interrupted run (stop() or a lost network) is not finished and can be resumed later.
		if (Thread.currentThread().isInterrupted())
			return;
		// Reached only by an uninterrupted run; the preference records that the whole batch
		// completed.
		PreferenceManager.get().setBoolean("batchDownloadFinished", true);
		
		// Splits the duration for the log: 185000 ms gives 3 minutes with 5000 ms left over, shown
		// as 5 seconds.
		long duration = (System.currentTimeMillis() - startTimeMs);
		long minutes = duration / (60 * 1000);
		long secondsMs = duration % (60 * 1000);
		L.i(TAG, Strings.build(new String[]{ "Batch download has finished in -> ", 
				String.valueOf(minutes), " minutes, ",  
				String.valueOf(secondsMs / 1000), " seconds" }));
				
		// isRunning is cleared on the main thread only after the finished notification has been
		// sent.
		handler.removeCallbacks(updateProgress);
		handler.post(new Runnable(){
			@Override
			public void run() {
				sendNotification(DOWNLOAD_FINISHED);
				isRunning = false;
			}
		});
	}
	
	/**
	 * Levels run strictly in order, each waiting until it is fully complete, because level 2 is
	 * filled by finished runnables of level-1 feeds and level 3 by those of level-2 feeds.
	 */
	private void startTransactions(){
		activeLevel = firstLevel;
		beginLevelAndMonitor(activeLevel);
		
		activeLevel = secondLevel;
		beginLevelAndMonitor(activeLevel);
		
		activeLevel = thirdLevel;
		beginLevelAndMonitor(activeLevel);
		
		//Once all levels are done we can clear them out of 
		//memory and populate again
		clearTransactions();
	}
	
	
	
	/**
	 * The same list objects are refilled by the next prepare call, so the next pass does not run
	 * the previous pass's transactions again.
	 */
	private void clearTransactions(){
		firstLevel.clear();
		secondLevel.clear();
		thirdLevel.clear();
	}
	
	
	
	/**
	 * Blocks the runner thread, polling every three seconds until every transaction in the level
	 * is marked complete or the runner thread is interrupted.
	 */
	private void beginLevelAndMonitor(List<Transaction> transactionLevel){
		// Once the runner is interrupted, every remaining level in setupTransactions returns here
		// without starting a download thread.
		if (Thread.currentThread().isInterrupted())
			return;
		
		runTransactions(transactionLevel);
		
		// A feed is marked complete only after its finished runnable has run, so when this loop
		// exits the next level already holds every child queued from this one.
		while(!isLevelFinished(transactionLevel)){
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				// An interrupt is logged and ends the wait; the flag is kept so later levels
				// are not started.
				L.w(TAG, "Batch download manager interrupted", e);
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
		
	/**
	 * An empty list counts as finished, so a level with nothing queued ends at once.
	 */
	private boolean isLevelFinished(List<Transaction> list){
		for (Transaction trx : list){
			if (!trx.isComplete())
				return false;
		}
		return true;
	}
	
	
	
	/**
	 * Runs one {@link Transaction} list on a new download thread, waiting 
	 * while too many transactions are still running.
	 */
	private void runTransactions(final List<Transaction> list){
		Factory.resetIdGenerator();
		
		downloadThread = ThreadFactory.newThread(new Runnable(){
			@Override
			public void run() {
				Iterator<Transaction> itr = list.iterator();
				
				// Submits transactions in list order until the list is exhausted or this thread is
				// interrupted, by stop() or by checkNetwork.
				while(itr.hasNext() && !downloadThread.isInterrupted()){
					// With more than five requests in flight the thread waits in 250 ms steps: a
					// sixth may start while five are running, but a seventh waits.
					while(running.size() > 5){
						Utils.sleep(250);
					}
					
					Transaction trx = itr.next();
					// Returns once the request has started; completion comes later through
					// onDataReady, onDataError or the image callback.
					executeTransaction(trx);
					
					// Check to see if we should continue
					checkNetwork();
				}
			}
		}, Strings.build(new String[]{ TAG, "-> runTransactions().downloadThread" }));
		downloadThread.setPriority(Thread.MIN_PRIORITY);
		downloadThread.start();
	}
	
	
	
	private void executeTransaction(final Transaction trx){
		String url = trx.getUrl();
		
		switch(trx.getType()){
			case DataFeed: {
				// A feed already on disk is counted and marked complete without a request, and its
				// finished runnable is not run, so it queues no follow-up transactions.
				boolean onDisk = DataAccess.isOnDisk(url);
				
				if (onDisk){
					trx.setComplete(true);
					workDone++;
				} else {
					running.add(trx);
					
					DataAccess dao = DataAccess.newInstance();
					// Feed requests get the five-minute timeout without timeout notices; the
					// manager is the listener, and the transaction id is the arg that comes back
					// in onDataReady or onDataError.
					dao.setSuspendTimeoutNotifications(true);
					dao.extendTimeout(TRANSACTION_TIMEOUT);
					dao.getFreshData(url, trx.getFeedType(), this, trx.getId());
				}
			}
			break;
			
			// An image is fetched and saved for offline use; it counts as done whether or not it
			// loaded, so the level can finish.
			case Image: {
				running.add(trx);
				ImageAccess.get().put(url, true, new Runnable() {
					@Override
					public void run() {
						running.remove(trx);
						workDone++;
						trx.setComplete(true);
					}
				});
			}
			break;

			default:
			break;
		}
	}
	
	
	
	/**
	 * Runs on the download thread after each submitted transaction. A network that is down gets
	 * one five-second grace period; if it is still down, the run is marked interrupted and both
	 * threads are interrupted, which ends the submit loop and makes the runner skip every
	 * remaining level and the finished preference.
	 */
	private void checkNetwork(){
		if(!Utils.isNetworkUp())
			Utils.sleep(5000);
		
		if (!Utils.isNetworkUp()){
			handler.removeCallbacks(updateProgress);
			handler.post(new Runnable(){
				@Override
				public void run() {
					sendNotification(DOWNLOAD_INTERRUPTED);
					isRunning = false;
				}
			});
			downloadThread.interrupt();
			runnerThread.interrupt();
		}
	}
	
	
	
	/**
	 * Sends a system notification showing the state of the batch download.
	 */
	@SuppressLint("InlinedApi")
	private void sendNotification(int which){
		Context m_context = App.get();
		mBuilder = new NotificationCompat.Builder(m_context);
		mBuilder.setSmallIcon(R.drawable.ic_stat_notify_download);
		
		// This works well enough going through the scaled image otherwise
		// it looked grainy
		int notBarIconW = (int) m_context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
		
		mBuilder.setLargeIcon(GraphicsHelper.getScaledBitmap(R.drawable.icon, notBarIconW));
		mBuilder.setContentTitle(m_context.getString(R.string.content_download));
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
		
		String statusMsg = m_context.getString(R.string.downloading_all_content);
		
		if (which == DOWNLOAD_STARTING){
			mBuilder.setOngoing(true);
			mBuilder.setPriority(Notification.PRIORITY_HIGH);
			mBuilder.setProgress(100, 0, true);
		} else if (which == DOWNLOAD_FINISHED){
			statusMsg = m_context.getString(R.string.downloading_content_finished);
			mBuilder.setAutoCancel(true);
			mBuilder.setProgress(0,0,false);
		} else if (which == DOWNLOAD_INTERRUPTED){
			statusMsg = m_context.getString(R.string.downloading_content_interrupted);
			mBuilder.setAutoCancel(true);
			mBuilder.setProgress(0,0,false);
		}
		
		mBuilder.setTicker(statusMsg);
		mBuilder.setContentText(statusMsg);
		
		// Tapping opens HomeActivity; CLEAR_TOP with SINGLE_TOP brings an existing instance to the
		// top instead of stacking a new one.
		Intent notificationIntent = new Intent(m_context, HomeActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(m_context, 0, notificationIntent, 0);
		mBuilder.setContentIntent(contentIntent);
		
		notificationMan.notify(TAG.hashCode(), mBuilder.build());
	}
	
	
	
	private void logWork(){
		L.d(TAG, Strings.build(new String[]{ "Batch work done: ", String.valueOf(workDone), " of ", String.valueOf(totalWork) }));
	}
	
	
	/**
	 * Called when a feed request fails. The arg is the id passed to getFreshData and is used
	 * directly as an index into activeLevel, so it must equal the transaction's position in the
	 * level being run. A first failure retries once through executeTransaction; a second counts
	 * the work and completes the transaction without its finished runnable, so it queues no
	 * children. Any exception, such as a bad index, is only logged.
	 */
	@Override
	public void onDataError(Exception e, String type, Object arg) {
		try {
			int pos = ((Integer)arg).intValue();
			Transaction trx = activeLevel.get(pos);
			running.remove(trx);
			
			if (!retries.contains(trx)){
				L.w(TAG, "Retrying batch transaction: " + trx.getUrl());
				retries.add(trx);
				executeTransaction(trx);
			}else {
				L.e(TAG, "Batch transaction failed: " + trx.getUrl());
				
				workDone++;
				logWork();
				trx.setComplete(true);
				L.e(TAG, buildLevelLogString(), e);
				
				// Update the progress only at every 5 done transactions
				if ((workDone % 5) == 0)
					handler.post(updateProgress);
			}
		} catch (Exception ex) {
			L.e(TAG, buildLevelLogString(), ex);
		}
	}

	
	/**
	 * Called when a feed arrives. It counts the work first, then finds the transaction the same
	 * way onDataError does, by using the arg as an index into activeLevel.
	 */
	@Override
	public void onDataReady(Object data, String type, Object arg) {
		try {
			workDone++;
			logWork();
			
			int pos = ((Integer) arg).intValue();
			Transaction trx = activeLevel.get(pos);
			running.remove(trx);
			
			// Rows from a row model are appended to the transaction's results, which are what the
			// finished runnables iterate.
			if (data instanceof AbstractDataRowModel){
				AbstractDataRowModel model = (AbstractDataRowModel) data;
				
				trx.getResults().addAll(model.getData());
				L.v(TAG, "Model count: " + 
				"type=" + type + ", " + 
				"count=" + trx.getResults().size());
			}
			
			trx.setDataModel(data);
			
			// The finished runnable queues the next level's transactions. Completion is set in the
			// finally block, after it runs, so the level monitor cannot move on early, and a
			// runnable that throws still lets the level finish.
			Runnable finished = trx.getFinishedRunnable();
			try {
				if (finished != null)
					finished.run();
			} finally {
				trx.setComplete(true);
			}
			
			// Update the progress only at every 5 done transactions
			if ((workDone % 5) == 0)
				handler.post(updateProgress);
		} catch(Exception e){
			L.e(TAG, buildLevelLogString(), e);
		}
	}
	
	/**
	 * Level 1 gets one categories feed for each section that some tab maps to. When a feed
	 * completes, each category row adds to level 2 its featured image when set, its row image, and
	 * its categorized items feed when both the id and the URL are present.
	 */
	private void prepareCategories(){
		// Find out what category feeds are enabled
		List<DataRow> tabs = confMan.getTabData();
		List<String> categorySectionControllers = new ArrayList<String>(); 
		for (DataRow row : tabs){
			String controller = row.getValue(R.string.K_TAB_CONTROLLER);
			String sectionController = ConfigManager.getSectionForCategory(controller);
			
			if (!Utils.isEmpty(sectionController))
				categorySectionControllers.add(sectionController);
		}
		
		// Each finished runnable captures its own section, so the item URLs it builds belong to
		// that section.
		for (final String section : categorySectionControllers){
			String url = confMan.getCategoriesUrl(section);
			
			final Transaction trx = Factory.newTransaction(url, AppSections.CATEGORIES);
			firstLevel.add(trx);
			totalWork++;
			
			Runnable finished = new Runnable(){
				@Override
				public void run() {
					for (DataRow row : trx.getResults()){
						String featured = row.getValue(R.string.K_FEATURED_IMAGE);
						if (!Utils.isEmpty(featured)){
							secondLevel.add(Factory.newTransaction(featured, Type.Image));
							totalWork++;
						}
						secondLevel.add(Factory.newTransaction(row.getValue(R.string.K_ROW_IMAGE), Type.Image));
						totalWork++;
						
						String categoryId = row.getValue(R.string.K_ID);
						String categoryItemsUrl = confMan.getCategorizedSectionUrl(categoryId, section);
						
						if (!Utils.isEmpty(categoryId) && !Utils.isEmpty(categoryItemsUrl)){
							Transaction trxItems = Factory.newTransaction(categoryItemsUrl, section);
							secondLevel.add(trxItems);
							totalWork++;
						}
					}
				}
			};
			trx.setFinishedRunnable(finished);
		}
	}
	
	/**
	 * Level 1 gets the attendees feed; each returned row adds its list image and, when a country
	 * is set, that country's flag image to level 2.
	 */
	private void prepareAttendees(){
		final Transaction trx = Factory.newTransaction(confMan.getAttendeesUrl("0"), AppSections.ATTENDEES);
		firstLevel.add(trx);
		totalWork++;
			
		Runnable finished = new Runnable(){
			@Override
			public void run() {
				for (DataRow row : trx.getResults()){
					secondLevel.add(Factory.newTransaction(UrlUtils.getListImageUrl(row), Type.Image));
					totalWork++;
					
					String country = row.getValue(R.string.K_COUNTRY);
					if (!Utils.isEmpty(country)){
						String url = confMan.getFlagUrl(country);
						secondLevel.add(Factory.newTransaction(url, Type.Image));
						totalWork++;
					}
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	
	/**
	 * For each news row, level 2 gets the model's featured image when set, read from the whole
	 * model rather than the row, then a row image and the row's detail feed. The row image uses
	 * the detail image URL for twitter rows and the list image URL for the others.
	 */
	private void prepareNews(){
		final Transaction trx = Factory.newTransaction(confMan.getNewsUrl(1, "0"), AppSections.NEWS);
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable(){
			@Override
			public void run() {
				NewsModel model = (NewsModel) trx.getDataModel();
				
				for (DataRow row : trx.getResults()){
					String url = model.getFeaturedImageUrl();
					
					if (!Utils.isEmpty(url)){
						secondLevel.add(Factory.newTransaction(url, Type.Image));
						totalWork++;
					}
					
					boolean twitter = NewsModel.NewsTypes.twitter.toString().equals(model.getType(row));
					
					if (!twitter)
						url = UrlUtils.getListImageUrl(row);
					else 
						url = UrlUtils.getDetailImageUrl(row);
					
					secondLevel.add(Factory.newTransaction(url, Type.Image));
					totalWork++;
					
					//Handle pre-loading detail data
					final Transaction detail = Factory.newTransaction(confMan.getNewsDetailUrl(row.getValue(R.string.K_GUID)), AppSections.NEWS_DETAIL);
					secondLevel.add(detail);
					totalWork++;
					
					//Handle pre-loading the detail image
					if (twitter){
						// Only twitter details queue a level-3 image: the list image of the
						// detail's first result.
						Runnable detailFinished = new Runnable(){
							@Override
							public void run() {
								// get(0) throws when the detail feed returned no rows; onDataReady
								// logs the error, and its finally block still completes the detail
								// transaction.
								String url = UrlUtils.getListImageUrl(detail.getResults().get(0));
								thirdLevel.add(Factory.newTransaction(url, Type.Image));
								totalWork++;
							}
						};
						detail.setFinishedRunnable(detailFinished);
					}
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	
	/**
	 * Each photo row with a non-empty detail image URL queues image transactions for that URL in
	 * level 2.
	 */
	private void preparePhotos(){
		final Transaction trx = Factory.newTransaction(confMan.getPhotosUrl("0"), AppSections.PHOTOS);
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable(){
			@Override
			public void run() {
				for (DataRow row : trx.getResults()){
					String fullsize = UrlUtils.getDetailImageUrl(row);
					
					if (!Utils.isEmpty(fullsize)){
						secondLevel.add(Factory.newTransaction(fullsize, Type.Image));
						totalWork++;
						
						secondLevel.add(Factory.newTransaction(fullsize, Type.Image));
						totalWork++;
					}
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Level 1 gets the features feed; each row's image URL becomes a level-2 image with no further
	 * level.
	 */
	private void prepareFeatures(){
		final Transaction trx = Factory.newTransaction(confMan.getFeaturesUrl("0"), AppSections.FEATURES);
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable(){
			@Override
			public void run() {
				for (DataRow row : trx.getResults()){
					secondLevel.add(Factory.newTransaction(row.getValue(R.string.K_IMGURL), Type.Image));
					totalWork++;
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Each location row adds its icon image and its detail feed to level 2; when a detail
	 * completes, its first row's image URL goes to level 3.
	 */
	private void prepareLocations(){
		final Transaction trx = Factory.newTransaction(confMan.getLocationsUrl(null, null, "0"), AppSections.LOCATIONS);
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable(){
			@Override
			public void run() {
				for (DataRow row : trx.getResults()){
					secondLevel.add(Factory.newTransaction(row.getValue(R.string.K_ICON_IMGURL), Type.Image));
					totalWork++;
					
					//Handle pre-loading detail data
					final Transaction detail = Factory.newTransaction(confMan.getLocationsDetailUrl(row.getValue(R.string.K_ID)), AppSections.LOCATIONS_DETAIL);
					secondLevel.add(detail);
					totalWork++;
					
					//Handle pre-loading the detail image
					Runnable detailFinished = new Runnable(){
						@Override
						public void run() {
							// As with the other detail runnables, an empty detail result makes
							// get(0) throw, which onDataReady logs while still completing the
							// transaction.
							String url = detail.getResults().get(0).getValue(R.string.K_IMGURL);
							thirdLevel.add(Factory.newTransaction(url, Type.Image));
							totalWork++;
						}
					};
					detail.setFinishedRunnable(detailFinished);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Level 1 gets the favorites index feed; each row's image becomes a level-2 image.
	 */
	private void prepareFavorites(){
		final Transaction trx = Factory.newTransaction(confMan.getFavoritesUrl("index", null), AppSections.FAVORITES);
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable(){
			@Override
			public void run() {
				for (DataRow row : trx.getResults()){
					secondLevel.add(Factory.newTransaction(row.getValue(R.string.K_IMGURL), Type.Image));
					totalWork++;
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Tour rows queue no images of their own; each row's detail feed goes to level 2, and when it
	 * completes its first row's flyer image goes to level 3.
	 */
	private void prepareTour(){
		final Transaction trx = Factory.newTransaction(confMan.getToursUrl("0"), AppSections.TOUR);
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable(){
			@Override
			public void run() {
				for (DataRow row : trx.getResults()){
					String guid = row.getValue(R.string.K_GUID);
					final Transaction preview = Factory.newTransaction(confMan.getToursDetailUrl(guid), AppSections.TOUR_DETAIL);
					secondLevel.add(preview);
					totalWork++;
					
					Runnable previewFinished = new Runnable(){
						@Override
						public void run() {
							String url = preview.getResults().get(0).getValue(R.string.K_FLYER_IMAGE);
							thirdLevel.add(Factory.newTransaction(url, Type.Image));
							totalWork++;
						}
					};
					preview.setFinishedRunnable(previewFinished);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Level 1 gets the roster feed; each row's headshot becomes a level-2 image.
	 */
	private void prepareRoster(){
		final Transaction trx = Factory.newTransaction(confMan.getRosterUrl("0"), AppSections.ROSTER);
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable(){
			@Override
			public void run() {
				for (DataRow row : trx.getResults()){
					secondLevel.add(Factory.newTransaction(row.getValue(R.string.K_HEADSHOT), Type.Image));
					totalWork++;
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Each discography row adds its cover image and its detail feed, which uses the feed type
	 * "DiscographyDetailActivity", to level 2; the detail's first row's cover image then goes to
	 * level 3.
	 */
	private void prepareDiscography(){
		final Transaction trx = Factory.newTransaction(confMan.getDiscographyUrl("0"), AppSections.DISCOGRAPHY);
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable(){
			@Override
			public void run() {
				for (DataRow row : trx.getResults()){
					secondLevel.add(Factory.newTransaction(row.getValue(R.string.K_CFIMAGE), Type.Image));
					totalWork++;
					
					//Handle pre-loading detail data
					final Transaction detail = Factory.newTransaction(confMan.getDiscographyDetailUrl(row.getValue(R.string.K_GUID)), "DiscographyDetailActivity");
					secondLevel.add(detail);
					totalWork++;
					
					//Handle pre-loading the detail image
					Runnable detailFinished = new Runnable(){
						@Override
						public void run() {
							String url = detail.getResults().get(0).getValue(R.string.K_CFIMAGE);
							thirdLevel.add(Factory.newTransaction(url, Type.Image));
							totalWork++;
						}
					};
					detail.setFinishedRunnable(detailFinished);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * itemType chooses which items feed is fetched. Each row adds its image and detail feed to
	 * level 2, and each detail's first-row image goes to level 3.
	 */
	private void prepareItems(int itemType){
		final Transaction trx = Factory.newTransaction(confMan.getItemsUrl(itemType, "0"), "Items");
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable(){
			@Override
			public void run() {
				for (DataRow row : trx.getResults()){
					secondLevel.add(Factory.newTransaction(row.getValue(R.string.K_IMG), Type.Image));
					totalWork++;
					
					//Handle pre-loading detail data
					final Transaction detail = Factory.newTransaction(confMan.getItemsDetailUrl(row.getValue(R.string.K_GUID)), AppSections.ITEMS_DETAIL);
					secondLevel.add(detail);
					totalWork++;
					
					//Handle pre-loading the detail image
					Runnable detailFinished = new Runnable(){
						@Override
						public void run() {
							String url = detail.getResults().get(0).getValue(R.string.K_IMG);
							thirdLevel.add(Factory.newTransaction(url, Type.Image));
							totalWork++;
						}
					};
					detail.setFinishedRunnable(detailFinished);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Unlike the other prepare methods, all three tiers here go into firstLevel: the menu index,
	 * one section feed per index row, and item detail feeds, which are built with setters instead
	 * of through Factory.
	 */
	private void prepareMenus(){
		final Transaction trx = Factory.newTransaction(confMan.getMenusUrl("index", null), AppSections.MENUS);
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable(){
			@Override
			public void run() {
				for (DataRow row : trx.getResults()){
					final Transaction child = Factory.newTransaction(confMan.getMenusUrl("section", row.getValue(R.string.K_GUID)), AppSections.MENUS_SECTION);
					firstLevel.add(child);
					totalWork++;
					
					Runnable finished = new Runnable(){
						@Override
						public void run() {
							for (DataRow row : trx.getResults()){
								final Transaction child = new Transaction();
								child.setFeedType(AppSections.MENUS_ITEM_DETAIL);
								child.setUrl(confMan.getMenusUrl("itemDetail", row.getValue(R.string.K_GUID)));
								firstLevel.add(child);
								totalWork++;
							}
						}
					};
					child.setFinishedRunnable(finished);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * Queues four top-user feeds, one for each of the filter resources ALL, MONTHLY, WEEKLY and
	 * DAILY.
	 */
	private void prepareTopUsers(){
		prepareTopUserFiltered(R.string.ALL);
		prepareTopUserFiltered(R.string.MONTHLY);
		prepareTopUserFiltered(R.string.WEEKLY);
		prepareTopUserFiltered(R.string.DAILY);
	}
	
	
	/**
	 * The filter resource is turned into a key for the URL, with page 1 requested; each returned
	 * row's profile image becomes a level-2 image.
	 */
	private void prepareTopUserFiltered(int filter){
		final Transaction trx = Factory.newTransaction(confMan.getTopUsersUrl(Keys.get(filter), 1), AppSections.TOP_USERS);
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable(){
			@Override
			public void run() {
				for (DataRow row : trx.getResults()){
					secondLevel.add(Factory.newTransaction(row.getValue(R.string.K_PROFILE_IMAGE), Type.Image));
					totalWork++;
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	
	/**
	 * When the music model has a non-empty header, its image goes to level 2. Each row's detail
	 * feed also goes to level 2, and when it completes, its first row's list image goes to level
	 * 3.
	 */
	private void prepareMusic(){
		final Transaction trx = Factory.newTransaction(confMan.getMusicUrl("0"), AppSections.MUSIC);
		firstLevel.add(trx);
		totalWork++;
		
		Runnable finished = new Runnable(){
			@Override
			public void run() {
				//Pre-load the header image
				MusicModel model = (MusicModel) trx.getDataModel();
				if (model != null && !Utils.isEmpty(model.getHeader())){
					secondLevel.add(Factory.newTransaction(model.getHeader(), Type.Image));
					totalWork++;
				}
				
				for (DataRow row : trx.getResults()){
					final Transaction detail = Factory.newTransaction(confMan.getMusicDetailUrl(row.getValue(R.string.K_GUID)), AppSections.MUSIC_DETAIL);
					secondLevel.add(detail);
					totalWork++;
					
					//Handle pre-loading the detail image
					Runnable detailFinished = new Runnable(){
						@Override
						public void run() {
							String url = UrlUtils.getListImageUrl(detail.getResults().get(0));
							thirdLevel.add(Factory.newTransaction(url, Type.Image));
							totalWork++;
						}
					};
					detail.setFinishedRunnable(detailFinished);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}
	
	/**
	 * The application image and every theme background go straight into level 1 as images with no
	 * follow-up, in the last pass of setupTransactions.
	 */
	private void prepareMiscellaneous(){
		//The application image is fetched scaled down
		String url = confMan.getApplicationImageUrl(IMG_WIDTH, IMG_HEIGHT);
		firstLevel.add(Factory.newTransaction(url, Type.Image));
		totalWork++;
		
		for (String bgUrl : ThemeManager.get().getBackgroundUrls()){
			firstLevel.add(Factory.newTransaction(bgUrl, Type.Image));
			totalWork++;
		}
	}
}
