/*
 * About screen reached from settings, shown without the navigation drawer and with the top image
 * hidden. initActivityContent looks up its views in the settings_about layout, so it only works
 * once that layout has been set. It fills in a fixed build text and wires three rows. One row
 * offers a chooser for sending an email, and the other two open web pages through openURL.
 */
package com.ralnetra.android.maptox.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;

/**
 * SettingsAboutActivity provides the about section of software
 */
public class SettingsAboutActivity extends BaseSlidingActivity {
	
	// UI Layout components
	private ImageView mTopImageView;
	
	private TextView mGitCommitHash;
	
	private LinearLayout mEmailUs;
	
	private LinearLayout mMapToSnowWebsite;
	private LinearLayout mMapCaseWebsite;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected boolean showNavigationDrawer() {
		return false;
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.settings_about;
	}
	
	@Override
	protected int getTitelBarText() {
		return R.string.settingsAbout;
	}
	
	@Override
	protected void initActivityContent() {
		
		// Find views after defining content view
		mTopImageView = (ImageView) this.findViewById(R.id.topImageView);
		mTopImageView.setVisibility(View.GONE);
		
		mGitCommitHash = (TextView) findViewById(R.id.gitCommitHash);
		// The text is a literal and does not change with the build.
		mGitCommitHash.setText("#1775290 2016.06.13 Version 2.0.2");
		
		mEmailUs = (LinearLayout) findViewById(R.id.emailUsButton);
		mEmailUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This uses ACTION_SEND with text/plain and sets only the recipient list, with no
				// subject or body. The chooser lets the user pick which app sends it.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@vendor.example"});
				SettingsAboutActivity.this.startActivity(Intent.createChooser(emailIntent, getString(R.string.sendEmail)));
			}
		});
		
		mMapToSnowWebsite = (LinearLayout) findViewById(R.id.maptosnowButton);
		mMapToSnowWebsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openURL("http://www.product.example");
			}
		});
		
		mMapCaseWebsite = (LinearLayout) findViewById(R.id.mapcaseButton);
		mMapCaseWebsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openURL("http://www.vendor.example");
			}
		});
		
	}
	
	// ------------------------------------------------------------
	// Some helper functions
	// ------------------------------------------------------------
	private void openURL(String url) {
		// Any failure to start a viewer is only printed, for example an ActivityNotFoundException
		// when no app handles the URL. In that case the tap does nothing visible.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
