/*
 * Shows the About screen. It lays out the content, shows a privacy-consent entry only for users
 * the privacy manager places in the EEA, fills the version label, and reveals test-tool entries in
 * debug builds. After creation a toolbar is inserted above the content, and its back arrow closes
 * the screen. The terms, policy, consent and test-tool handlers open a browser page, the consent
 * dialog or the test-tool screen. Page views, closes and back presses are reported to the
 * analytics agents.
 */
package com.renrafen.callerlive.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.StatusBarUtil;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity {
	private Context context;
	private TextView tv_version;

	private View v_gdpr_divider;
	private TextView tv_gdpr;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.layout_activity_about);
		handleGdpr();
		handleVersion();

		if (CallerLiveApplication.isDebugVersion()) {
			findViewById(R.id.tv_test_tools).setVisibility(View.VISIBLE);
			findViewById(R.id.v_test_tools_divider).setVisibility(View.VISIBLE);
		}
	}

	private void handleGdpr() {
		tv_gdpr = findViewById(R.id.tv_gdpr);
		v_gdpr_divider = findViewById(R.id.v_gdpr_divider);
		if (PrivacyManager.getInstance().isEEAUser(this)) {
			tv_gdpr.setClickable(true);
			tv_gdpr.setVisibility(View.VISIBLE);
			v_gdpr_divider.setVisibility(View.VISIBLE);
		} else {
			// Non-EEA users get the entry made INVISIBLE rather than GONE, so it and its divider
			// still hold their space in the layout, and it cannot be clicked.
			tv_gdpr.setClickable(false);
			tv_gdpr.setVisibility(View.INVISIBLE);
			v_gdpr_divider.setVisibility(View.INVISIBLE);
		}
	}

	private void handleVersion() {
		tv_version = findViewById(R.id.tv_version);
		// Fills the placeholder in the version string resource with a fixed version text.
		String version = String.format(context.getString(R.string.version), "1.6.0");
		tv_version.setText(version);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// This runs in onPostCreate, so setContentView has already built the view hierarchy. The
		// parent of the window's content frame is cast to LinearLayout, and the toolbar is added
		// at index 0, which puts it ahead of the content.
		super.onPostCreate(savedInstanceState);

		//add toolbar above the content
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.cl_about).getRootView().findViewById(android.R.id.content).getParent();
		Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, linearLayout, false);
		toolbar.setTitle(R.string.nav_header_about);
		linearLayout.addView(toolbar, 0);
		StatusBarUtil.setStatusBar(this, toolbar);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
				StatisticalManager.getInstance().sendAllEvent(context, "about_page_close_click");
			}
		});
	}

	protected boolean isValidFragment(String fragmentName) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The page-view event name is built from the class's simple name, which gives
		// pv_AboutActivity.
		StatisticalManager.getInstance().sendAllEvent(context, "pv_" + AboutActivity.class.getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		StatisticalManager.getInstance().sendAllEvent(context, "about_page_back_click");
	}

	/**
	 * The terms, policy, consent and test-tool handlers take a View, which is the form that layout
	 * onClick attributes require; nothing in this class calls them.
	 */
	public void showTerms(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-site.example/tos.html"));
		startActivity(intent);
	}

	public void showPolicy(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-site.example/policy.html"));
		startActivity(intent);
	}

	public void showGDPR(View view) {
		// The listener does nothing on show or on dismiss, so the dialog's result is not used
		// here.
		PrivacyManager.getInstance().showGDPRDialogNow(this, new PrivacyManager.IPrivacyDialogListener() {
			@Override
			public void onShow() {
				//Nothing to do.
			}

			@Override
			public void onDismissed(int result) {
				//Nothing to do.
			}
		});
	}

	public void showTestTools(View view) {
		startActivity(new Intent(this, TestToolsActivity.class));
	}

}
