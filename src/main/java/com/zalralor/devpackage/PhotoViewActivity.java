package com.zalralor.devpackage;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;

/**
 * Shows one picture (the "thumbnail" extra) full screen, titled with the "title" extra.
 */
public class PhotoViewActivity extends BaseActivity {

	public static final String TAG = PhotoViewActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		// title is inherited; an empty one leaves the screen's default title.
		if (!Utils.isEmpty(title)) setTitle(title);

		ImageView image = (ImageView) findViewById(R.id.image);
		// A missing or failed picture shows the placeholder instead. fitCenter keeps the picture's
		// proportions inside the view.
		Glide.with(this)
			.load(getIntent().getStringExtra("thumbnail"))
			.error(Utils.getPlaceholderId())
			.fitCenter()
			.into(image);
	}
}
