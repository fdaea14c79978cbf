/*
 * Shows one player's detail screen. launch puts the Player into the intent extras, onCreate
 * inflates and binds the layout and hands that player to the presenter, and the presenter calls
 * back into setPlayer, which builds a one-tab pager, loads the thumbnail and sets the name as the
 * title. createPresenter takes the component from the application and stores it in the field that
 * injectDependencies later uses.
 */
package com.zalralor.devpackage.roster.player.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.roster.player.detail.info.PlayerInfoFragment;
import com.zalralor.framework.BaseDetailMvpActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.model.client.Player;

public class PlayerDetailActivity extends BaseDetailMvpActivity<PlayerDetailView, PlayerDetailPresenter> implements PlayerDetailView {

	@BindView(R.id.viewpager) ViewPager viewPager;

	public static void launch(Activity context, Player player){
		Intent intent = new Intent(context, PlayerDetailActivity.class);
		intent.putExtra("player", player);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_roster_player_detail);
		ButterKnife.bind(this);
		initAppBar(false);
		setUiControlsStyle();

		// The cast expects the extra stored by launch, and the presenter calls getView() at once,
		// so its view must already be attached here.
		presenter.setPlayer((Player)getIntent().getExtras().get("player"));

	}

	private void setupViewPager(ViewPager viewPager, Player player){
		viewPager.removeAllViews();
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

		String wallTabCaption = getString(R.string.wall).toUpperCase();
		PlayerInfoFragment fragment = PlayerInfoFragment.newInstance(player);
		adapter.addFragment(fragment, wallTabCaption);

		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setPadding(0,0,0,0);
		// With only the one info tab, the strip is wired to the pager but hidden, and the action
		// panel is made invisible.
		hideTabLayout();
		actionPanel.setVisibility(View.INVISIBLE);
	}

	private void setUiControlsStyle(){

	}

	@Override
	protected void injectDependencies(){
		component.inject(this);
	}

	@NonNull
	@Override
	public PlayerDetailPresenter createPresenter(){
		// Storing component here is what injectDependencies relies on, so that method depends on
		// createPresenter having run first.
		component = ((App)getApplicationContext()).getComponent();
		return component.playerDetailPresenter();
	}

	@Override
	public void setPlayer(Player player){
		setupViewPager(viewPager, player);

		imageUrl = player.getImage();
		Glide.with(PlayerDetailActivity.this).load(imageUrl).asBitmap().centerCrop().error(Utils.getPlaceholderId()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbnailIV);
		// For example, first name "Ana" and last name "Ruiz" give the title "Ana Ruiz"; a null
		// part is printed as "null".
		String title = player.getFirstName() + " " + player.getLastName();
		titleTV.setText(title);
        toolbar.setTitle(title);
	}

	@Override
	public String getController(){
		return "RosterPlayersViewController";
	}

}
