/*
 * Implements ApplicationComponent with Dagger provider and members-injector objects, wiring the
 * network, application and social modules into screens and presenters. The Builder collects module
 * instances, build() fills in defaults and calls the private constructor, and initialize creates
 * every provider once, in dependency order, before any inject or presenter method can run.
 * Providers wrapped in DoubleCheck cache their first value, so the two subjects, Gson, the HTTP
 * client and the API source are each shared by all users of one component. The other providers
 * call their factory on every request, so repositories and presenters are not cached here.
 */
package com.zalralor.di;

import android.app.Application;

import com.google.gson.Gson;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.ContentUnlockActivity_MembersInjector;
import com.zalralor.devpackage.TwitterComposeResultReceiver;
import com.zalralor.devpackage.TwitterComposeResultReceiver_MembersInjector;
import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.events.EventsListActivity_MembersInjector;
import com.zalralor.devpackage.events.SortTypeAlertDialog;
import com.zalralor.devpackage.events.SortTypeAlertDialog_MembersInjector;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.home.HomeActivity_MembersInjector;
import com.zalralor.devpackage.roster.StaffListActivity;
import com.zalralor.devpackage.roster.coach.detail.CoachDetailActivity;
import com.zalralor.devpackage.roster.coach.detail.CoachDetailPresenter;
import com.zalralor.devpackage.roster.coach.detail.CoachDetailPresenter_Factory;
import com.zalralor.devpackage.roster.coach.list.CoachesListFragmentPresenter;
import com.zalralor.devpackage.roster.coach.list.CoachesListFragmentPresenter_Factory;
import com.zalralor.devpackage.roster.coach.list.CoachesListFragmentPresenter_MembersInjector;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailActivity;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailPresenter;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailPresenter_Factory;
import com.zalralor.devpackage.roster.player.detail.info.PlayerInfoPresenter;
import com.zalralor.devpackage.roster.player.detail.info.PlayerInfoPresenter_Factory;
import com.zalralor.devpackage.roster.player.list.PlayersListFragmentPresenter;
import com.zalralor.devpackage.roster.player.list.PlayersListFragmentPresenter_Factory;
import com.zalralor.devpackage.roster.player.list.PlayersListFragmentPresenter_MembersInjector;
import com.zalralor.devpackage.standings.StandingsActivity;
import com.zalralor.devpackage.standings.StandingsPresenter;
import com.zalralor.devpackage.standings.StandingsPresenter_Factory;
import com.zalralor.devpackage.standings.StandingsPresenter_MembersInjector;
import com.zalralor.devpackage.statistics.StatisticsActivity;
import com.zalralor.devpackage.statistics.StatisticsPresenter;
import com.zalralor.devpackage.statistics.StatisticsPresenter_Factory;
import com.zalralor.devpackage.statistics.StatisticsPresenter_MembersInjector;
import com.zalralor.di.module.ApplicationModule;
import com.zalralor.di.module.ApplicationModule_ProvideApplicationFactory;
import com.zalralor.di.module.ApplicationModule_ProvideLocalDataFactory;
import com.zalralor.di.module.ApplicationModule_ProvidePublishSubjectFactory;
import com.zalralor.di.module.ApplicationModule_ProvideRepositoryFactory;
import com.zalralor.di.module.NetworkModule;
import com.zalralor.di.module.NetworkModule_ProvideApiFactory;
import com.zalralor.di.module.NetworkModule_ProvideGsonFactory;
import com.zalralor.di.module.NetworkModule_ProvideOkClientFactory;
import com.zalralor.di.module.SocialModule;
import com.zalralor.di.module.SocialModule_ProvideTwitterResultSubjectFactory;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.framework.BaseMvpPresenter_Factory;
import com.zalralor.framework.BaseMvpView;
import com.zalralor.helpers.EventResult;
import com.zalralor.source.DataSource;
import com.zalralor.source.LocalDataSource;
import com.zalralor.source.NetworkDataSource;
import com.zalralor.views.MessageDialogFragment;
import com.zalralor.views.MessageDialogFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * One subject shared by the home, events list, sort dialog and message dialog injectors;
   * anything sent through it by one of them is seen by the others subscribed to the same instance.
   */
  private Provider<Subject<EventResult, EventResult>> providePublishSubjectProvider;

  private MembersInjector<HomeActivity> homeActivityMembersInjector;

  private MembersInjector<EventsListActivity> eventsListActivityMembersInjector;

  private MembersInjector<SortTypeAlertDialog> sortTypeAlertDialogMembersInjector;

  private MembersInjector<MessageDialogFragment> messageDialogFragmentMembersInjector;

  /**
   * Cached subject of Long values shared between the Twitter compose receiver and the content
   * unlock activity, linking the two through one object.
   */
  private Provider<PublishSubject<Long>> provideTwitterResultSubjectProvider;

  private MembersInjector<TwitterComposeResultReceiver> twitterComposeResultReceiverMembersInjector;

  private MembersInjector<ContentUnlockActivity> contentUnlockActivityMembersInjector;

  /**
   * Backs staffListPresenter(); its factory gets a no-op members injector, so no fields are set
   * after construction.
   */
  private Provider<BaseMvpPresenter<BaseMvpView>> baseMvpPresenterProvider;

  private Provider<PlayerInfoPresenter> playerInfoPresenterProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<OkHttpClient> provideOkClientProvider;

  /**
   * Cached network data source; building it first resolves Gson and the OkHttp client through
   * their own cached providers.
   */
  private Provider<NetworkDataSource> provideApiProvider;

  private Provider<LocalDataSource> provideLocalDataProvider;

  /**
   * Not cached: each get() asks the application module for a repository, passing it the API source
   * and local data providers.
   */
  private Provider<DataSource> provideRepositoryProvider;

  private Provider<Application> provideApplicationProvider;

  private MembersInjector<StatisticsPresenter> statisticsPresenterMembersInjector;

  private Provider<StatisticsPresenter> statisticsPresenterProvider;

  private MembersInjector<StandingsPresenter> standingsPresenterMembersInjector;

  private Provider<StandingsPresenter> standingsPresenterProvider;

  private MembersInjector<CoachesListFragmentPresenter> coachesListFragmentPresenterMembersInjector;

  private Provider<CoachesListFragmentPresenter> coachesListFragmentPresenterProvider;

  private MembersInjector<PlayersListFragmentPresenter> playersListFragmentPresenterMembersInjector;

  private Provider<PlayersListFragmentPresenter> playersListFragmentPresenterProvider;

  private Provider<PlayerDetailPresenter> playerDetailPresenterProvider;

  private Provider<CoachDetailPresenter> coachDetailPresenterProvider;

  /**
   * Only reachable through Builder.build(), which has already checked and defaulted the modules;
   * the assert runs only when JVM assertions are enabled.
   */
  private DaggerApplicationComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Fields are assigned strictly in dependency order: each factory receives provider fields that
   * must already be set, so moving a line above the one that assigns its input would pass null
   * into that factory. Nothing is resolved yet; providers create objects only when get() is first
   * called.
   */
  private void initialize(final Builder builder) {

    // DoubleCheck makes the first get() call the module and return that same subject on every
    // later call, for this component.
    this.providePublishSubjectProvider = DoubleCheck.provider(ApplicationModule_ProvidePublishSubjectFactory.create(builder.applicationModule));

    // The four UI injectors take the same provider instance, which is why they all end up holding
    // one shared subject.
    this.homeActivityMembersInjector = HomeActivity_MembersInjector.create(providePublishSubjectProvider);

    this.eventsListActivityMembersInjector = EventsListActivity_MembersInjector.create(providePublishSubjectProvider);

    this.sortTypeAlertDialogMembersInjector = SortTypeAlertDialog_MembersInjector.create(providePublishSubjectProvider);

    this.messageDialogFragmentMembersInjector = MessageDialogFragment_MembersInjector.create(providePublishSubjectProvider);

    // The social module is never null here because build() creates a default one when none was
    // given.
    this.provideTwitterResultSubjectProvider = DoubleCheck.provider(SocialModule_ProvideTwitterResultSubjectFactory.create(builder.socialModule));

    this.twitterComposeResultReceiverMembersInjector =
        TwitterComposeResultReceiver_MembersInjector.create(provideTwitterResultSubjectProvider);

    this.contentUnlockActivityMembersInjector = ContentUnlockActivity_MembersInjector.create(provideTwitterResultSubjectProvider);

    // Presenters with no injected fields get no-op members injectors, so their factories only
    // construct them.
    this.baseMvpPresenterProvider = BaseMvpPresenter_Factory.create(MembersInjectors.<BaseMvpPresenter<BaseMvpView>>noOp());

    this.playerInfoPresenterProvider = PlayerInfoPresenter_Factory.create(MembersInjectors.<PlayerInfoPresenter>noOp());

    this.provideGsonProvider = DoubleCheck.provider(NetworkModule_ProvideGsonFactory.create(builder.networkModule));

    this.provideOkClientProvider = DoubleCheck.provider(NetworkModule_ProvideOkClientFactory.create(builder.networkModule));

    // Wrapped in DoubleCheck, so Gson and the client are fetched once, on the first request for
    // the API source.
    this.provideApiProvider = DoubleCheck.provider(NetworkModule_ProvideApiFactory.create(builder.networkModule, provideGsonProvider, provideOkClientProvider));

    // Local data and the repository are not wrapped, so each request calls the module method
    // again; any reuse has to come from inside ApplicationModule.
    this.provideLocalDataProvider = ApplicationModule_ProvideLocalDataFactory.create(builder.applicationModule);

    this.provideRepositoryProvider = ApplicationModule_ProvideRepositoryFactory.create(builder.applicationModule, provideApiProvider, provideLocalDataProvider);

    // Supplies the Application to the four list and statistics presenters below, alongside the
    // repository provider.
    this.provideApplicationProvider = ApplicationModule_ProvideApplicationFactory.create(builder.applicationModule);

    // Statistics, standings and the two roster list presenters each pair a members injector
    // holding the repository and Application providers with a factory; the factory creates the
    // presenter and then injects those fields, so they are set only after the constructor returns.
    this.statisticsPresenterMembersInjector =
        StatisticsPresenter_MembersInjector.create(provideRepositoryProvider, provideApplicationProvider);

    this.statisticsPresenterProvider = StatisticsPresenter_Factory.create(statisticsPresenterMembersInjector);

    this.standingsPresenterMembersInjector =
        StandingsPresenter_MembersInjector.create(provideRepositoryProvider, provideApplicationProvider);

    this.standingsPresenterProvider = StandingsPresenter_Factory.create(standingsPresenterMembersInjector);

    this.coachesListFragmentPresenterMembersInjector =
        CoachesListFragmentPresenter_MembersInjector.create(provideRepositoryProvider, provideApplicationProvider);

    this.coachesListFragmentPresenterProvider = CoachesListFragmentPresenter_Factory.create(coachesListFragmentPresenterMembersInjector);

    this.playersListFragmentPresenterMembersInjector =
        PlayersListFragmentPresenter_MembersInjector.create(provideRepositoryProvider, provideApplicationProvider);

    this.playersListFragmentPresenterProvider = PlayersListFragmentPresenter_Factory.create(playersListFragmentPresenterMembersInjector);

    // Detail presenters receive no members, so like the player info presenter they depend only on
    // construction.
    this.playerDetailPresenterProvider = PlayerDetailPresenter_Factory.create(MembersInjectors.<PlayerDetailPresenter>noOp());

    this.coachDetailPresenterProvider = CoachDetailPresenter_Factory.create(MembersInjectors.<CoachDetailPresenter>noOp());
  }

  /**
   * The no-op injector sets no fields on the staff list activity; the same holds for the
   * statistics, standings, player detail and coach detail activities below.
   */
  @Override
  public void inject(StaffListActivity staffListActivity) {
    MembersInjectors.<StaffListActivity>noOp().injectMembers(staffListActivity);
  }

  /**
   * Injects the shared event subject into the home activity; the activity must already exist, and
   * calling this again just overwrites the fields with the same cached subject.
   */
  @Override
  public void inject(HomeActivity homeActivity) {
    homeActivityMembersInjector.injectMembers(homeActivity);
  }

  @Override
  public void inject(StatisticsActivity statisticsActivity) {
    MembersInjectors.<StatisticsActivity>noOp().injectMembers(statisticsActivity);
  }

  @Override
  public void inject(StandingsActivity standingsActivity) {
    MembersInjectors.<StandingsActivity>noOp().injectMembers(standingsActivity);
  }

  @Override
  public void inject(PlayerDetailActivity playerDetailActivity) {
    MembersInjectors.<PlayerDetailActivity>noOp().injectMembers(playerDetailActivity);
  }

  @Override
  public void inject(CoachDetailActivity coachDetailActivity) {
    MembersInjectors.<CoachDetailActivity>noOp().injectMembers(coachDetailActivity);
  }

  @Override
  public void inject(EventsListActivity eventsListActivity) {
    eventsListActivityMembersInjector.injectMembers(eventsListActivity);
  }

  @Override
  public void inject(SortTypeAlertDialog sortTypeAlertDialog) {
    sortTypeAlertDialogMembersInjector.injectMembers(sortTypeAlertDialog);
  }

  @Override
  public void inject(MessageDialogFragment messageDialogFragment) {
    messageDialogFragmentMembersInjector.injectMembers(messageDialogFragment);
  }

  /**
   * Gives the receiver the cached Twitter result subject, the same instance ContentUnlockActivity
   * receives, so results delivered to the receiver can reach that activity.
   */
  @Override
  public void inject(TwitterComposeResultReceiver twitterComposeResultReceiver) {
    twitterComposeResultReceiverMembersInjector.injectMembers(twitterComposeResultReceiver);
  }

  @Override
  public void inject(ContentUnlockActivity contentUnlockActivity) {
    contentUnlockActivityMembersInjector.injectMembers(contentUnlockActivity);
  }

  /**
   * Each presenter method calls get() on an uncached factory, so two calls return two different
   * presenter objects.
   */
  @Override
  public BaseMvpPresenter<BaseMvpView> staffListPresenter() {
    return baseMvpPresenterProvider.get();
  }

  @Override
  public PlayerInfoPresenter playerInfoPresenter() {
    return playerInfoPresenterProvider.get();
  }

  /**
   * The returned presenter already holds the repository and Application, since the factory runs
   * its members injector before returning.
   */
  @Override
  public StatisticsPresenter statisticsPresenter() {
    return statisticsPresenterProvider.get();
  }

  @Override
  public StandingsPresenter standingsPresenter() {
    return standingsPresenterProvider.get();
  }

  @Override
  public CoachesListFragmentPresenter coachesListFragmentPresenter() {
    return coachesListFragmentPresenterProvider.get();
  }

  @Override
  public PlayersListFragmentPresenter playersListFragmentPresenter() {
    return playersListFragmentPresenterProvider.get();
  }

  @Override
  public PlayerDetailPresenter playerDetailPresenter() {
    return playerDetailPresenterProvider.get();
  }

  @Override
  public CoachDetailPresenter coachDetailPresenter() {
    return coachDetailPresenterProvider.get();
  }

  /**
   * Collects module instances before build(); each setter rejects null through
   * Preconditions.checkNotNull and returns the builder for chaining.
   */
  public static final class Builder {
    private NetworkModule networkModule;

    private ApplicationModule applicationModule;

    private SocialModule socialModule;

    private Builder() {
    }

    /**
     * ApplicationModule has no default and must be set, otherwise build() throws
     * IllegalStateException naming the module class; the social and network modules fall back to
     * no-argument instances. Each build() call creates a new component with its own cached
     * singletons.
     */
    public ApplicationComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (socialModule == null) {
        this.socialModule = new SocialModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new DaggerApplicationComponent(this);
    }

    /**
     * Optional: when left unset, build() uses new NetworkModule().
     */
    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * Required module; calling it again replaces the earlier one, and passing null throws
     * NullPointerException at once instead of failing later in build().
     */
    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder socialModule(SocialModule socialModule) {
      this.socialModule = Preconditions.checkNotNull(socialModule);
      return this;
    }
  }
}
