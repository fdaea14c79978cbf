package com.zalralor.devpackage;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.BaseActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.L;
import com.zalralor.views.FontIcon;

public class CopyrightActivity extends BaseActivity{
    public final static String TAG = CopyrightActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright);

        if(TextUtils.isEmpty(title))
            title =  getString(R.string.copyright);

        GATrackingHelper.trackScreen(GAScreen.COPYRIGHT);

        // set background color
        int bgColor = ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR);
        findViewById(R.id.window_container).setBackgroundColor(bgColor);

        configToolBar();
        initUi();
    }

    private void initUi(){
        final ImageView appImage = (ImageView) findViewById(R.id.app_image);
        ViewGroup.LayoutParams params = appImage.getLayoutParams();
        // The image URL is requested at the view's layout width and height.
        String appImageUrl = confMan.getApplicationImageUrl(params.width, params.height);
        // Loads a bitmap, center-crops it, caches only the transformed result on disk and skips
        // the memory cache; setResource then shows it as a circular drawable instead of the plain
        // bitmap.
        Glide.with(this)
                .load(appImageUrl)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .skipMemoryCache(true)
                .into(new BitmapImageViewTarget(appImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(CopyrightActivity.this.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        appImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        ColorStateList colors = ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_TEXT_MAIN_COLOR);

        final TextView appName = (TextView) findViewById(R.id.app_name);
        appName.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
        appName.setText(confMan.getAppName());

        final TextView poweredBy = (TextView) findViewById(R.id.app_powered_by_label);
        poweredBy.setTextColor(colors);
        final FontIcon iconPoweredBy = (FontIcon) findViewById(R.id.icon_app_powered_by);

        // A white-label setup hides both the icon and the label; otherwise only the icon needs a
        // color, because the label already has one.
        if(confMan.isWhiteLabel()){
            iconPoweredBy.setVisibility(View.GONE);
            poweredBy.setVisibility(View.GONE);
        }
        else
            iconPoweredBy.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));

        final TextView copyright = (TextView) findViewById(R.id.copyright_text);
        copyright.setTextColor(colors);
        final String copyrightText = confMan.getValue(R.string.K_COPYRIGHT);
        copyright.setText(copyrightText);

        final TextView version = (TextView) findViewById(R.id.version_text);
        version.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
        try {
            // The version name is inserted into the R.string.version format. If the package lookup
            // fails, the error is logged and the version view keeps its layout text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionText = getResources().getString(R.string.version, (pInfo.versionName));
            version.setText(versionText);
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, e.getMessage(), e);
        }
    }
}
