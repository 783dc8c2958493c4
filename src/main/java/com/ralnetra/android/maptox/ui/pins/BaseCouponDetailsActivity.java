/*
 * Base screen for a sponsor coupon awarded through either a pin or a quest. It reads the coupon's
 * redemption state, sponsorship and ids from the local database, fills the name, description,
 * address and a small map from the sponsorship, and drives the redeem button. initActivityContent
 * runs in a fixed order: views are looked up first, then database reads and text filling write
 * into those views, then the button state is drawn from the redemption flag and sponsorship kind
 * read before it. Subclasses supply redeemNow and can change the button through the protected
 * setButtonVisibility overloads, which also mark the coupon as redeemed.
 */
package com.ralnetra.android.maptox.ui.pins;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.CouponsDatabaseProcessor;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.Sponsorship;
import com.ralnetra.android.maptox.pojos.SponsorshipKindEnum;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.fragment.BaseMapFragment;
import com.ralnetra.android.maptox.util.DialogHelper;

public abstract class BaseCouponDetailsActivity extends BaseSlidingActivity {
	/**
	 * Map zoom passed to addMapFragment when centring on the sponsor location.
	 */
	private static final int ZOOM_LEVEL = 15;
	private ImageView mRewardIconImageView;
	private TextView mCouponNameTextView;
	private TextView mCouponDescriptionTextView;
	private LinearLayout mRedeemLayout;
	protected boolean mIsAwardingSaved;
	private LinearLayout mMapLayout;
	private TextView mRedeemTermsLayout;
	private TextView mRedeemTermsText;
	
	private LinearLayout mRedeemLayoutBackground;
	private TextView mRedeemButtonTextView;
	
	/**
	 * Loaded in initFields and set to true by setButtonVisibility when it draws the redeemed
	 * state; nothing in this class sets it back to false.
	 */
	private boolean mIsRedeemed;
	private Sponsorship mSponsorship;
	private int mPinId, mQuestId, mResortId;
	protected long mCouponId;
	protected CouponsDatabaseProcessor mCouponsDatabaseProcessor;
	protected PinDatabaseProcessor mPinDatabaseProcessor;
	protected QuestDatabaseProcessor mQuestDatabaseProcessor;
	private TextView mAddressTextView;
	/**
	 * Stays at the default kind unless fillTexts finds a sponsorship to read the kind from.
	 */
	private SponsorshipKindEnum mSponsorshipKindEnum = SponsorshipKindEnum.getDefaultSponsorshipKindEnum();

    @Override
	protected int getContentViewId() {
		return R.layout.pin_coupon_details;
	}

    @Override
	protected void initActivityContent() {
		initControls();
		initFields();
        setButtonVisibilityAndText();
	}

    public boolean isRedeemed() {
        return mIsRedeemed;
    }

    public SponsorshipKindEnum getSponsorshipKind() {
        return mSponsorshipKindEnum;
    }

    protected String getSharedCode() {
        // mSponsorship must be non-null when this is called.
        return mSponsorship.getString("sponsorships_share_code");
    }

    protected void setButtonVisibilityAndText() {
        setButtonVisibility(isRedeemed());
    }
	
	protected abstract void redeemNow();

	protected void setCouponName(String couponName) {
		mCouponNameTextView.setText(couponName);
	}

    protected void setCouponDescription(String description) {
        mCouponDescriptionTextView.setText(description);
    }

    protected void setCouponAddress(String address) {
        mAddressTextView.setText(address);
    }

    protected void setReedemtermsViewsVisibility() {
        // Switches the screen to a terms view: every coupon-specific view is hidden and only the
        // terms text is shown.
        mRewardIconImageView.setVisibility(View.GONE);
        mRedeemLayout.setVisibility(View.GONE);
        mRedeemTermsLayout.setVisibility(View.GONE);
        mRedeemTermsText.setVisibility(View.VISIBLE);
        mMapLayout.setVisibility(View.GONE);
    }

    protected void fillReedemtermsTexts() {
        if (mSponsorship != null) {
            // Reuses the description view for the redeeming conditions; with no sponsorship the
            // view keeps its earlier text.
            setCouponDescription(mSponsorship.getString("sponsorship_redeeming_conditions"));
        }
    }

	protected void sendMixPanelData() {
        // The tracked event carries the coupon id, kind, pin id and quest id, but not the resort
        // id.
        MixPanelManager.trackRedeemedCouponEvent(mCouponId, mSponsorshipKindEnum, mPinId, mQuestId);
	}
	
	private void initControls() {
		mRewardIconImageView = (ImageView) findViewById(R.id.image_reward);
		mCouponNameTextView = (TextView) findViewById(R.id.text_reward_title);
		mCouponDescriptionTextView = (TextView) findViewById(R.id.text_reward);
		mAddressTextView = (TextView) findViewById(R.id.address_text);
		mRedeemLayout = (LinearLayout) findViewById(R.id.redeem_layout);
		mRedeemLayoutBackground = (LinearLayout) findViewById(R.id.redeem_layout_blue);
		mRedeemButtonTextView = (TextView) findViewById(R.id.redeem_layout_textview);
		mRedeemTermsLayout = (TextView) findViewById(R.id.redeem_conditions);
		mMapLayout = (LinearLayout) findViewById(R.id.map_placeholder);
		mRedeemTermsText = (TextView) findViewById(R.id.redeeming_terms_text);
		mRedeemTermsText.setText(Html.fromHtml(getString(R.string.responsibility_license_styled)));
		// Stays hidden until setReedemtermsViewsVisibility shows it.
		mRedeemTermsText.setVisibility(View.GONE);
		mRedeemTermsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openReedeemTerms();
			}
		});
        mRedeemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tryout sessions only get an alert. Otherwise redeemNow runs only while the
                // coupon is not redeemed, so taps after redemption do nothing.
                if (SessionManager.isTryout()) {
                    DialogHelper.getAlert(BaseCouponDetailsActivity.this, getResources().getString(R.string.redeem_error),
                            getResources().getString(R.string.not_logged_coupon_message)).show();
                } else {
                    if (!isRedeemed()) {
                        redeemNow();
                    }
                }
            }
        });
	}

    private void openReedeemTerms() {
        Intent redeemingConditionsIntent = new Intent(this, RedeemingConditionsActivity.class);
        // Forwards the same three ids under the same extra keys that readBundleArgs reads.
        redeemingConditionsIntent.putExtra("awarding_pin_id", mPinId);
        redeemingConditionsIntent.putExtra("awarding_quest_id", mQuestId);
        redeemingConditionsIntent.putExtra("awarding_area_id", mResortId);
        startActivity(redeemingConditionsIntent);
    }

	private void initFields() {
        mCouponsDatabaseProcessor = new CouponsDatabaseProcessor();
        mPinDatabaseProcessor = new PinDatabaseProcessor();
        mQuestDatabaseProcessor = new QuestDatabaseProcessor();

        readBundleArgs();
        // A positive pin id selects the pin lookups; otherwise the quest id is used. Example: pin
        // 0, quest 7 and area 3 read everything by quest 7 and area 3, except the sponsorship,
        // which is looked up by quest alone.
        if (mPinId > 0) {
            mIsRedeemed = mCouponsDatabaseProcessor.isAwardingRedeemed(mPinId, mResortId);
            mSponsorship = mPinDatabaseProcessor.getSponsorshipByPinId(mPinId, mResortId);
            mCouponId = mCouponsDatabaseProcessor.getCouponIdByPinId(mPinId, mResortId);
            mIsAwardingSaved = mCouponsDatabaseProcessor.isAwardingSavedByPinId(mPinId, mResortId);
        } else {
            mIsRedeemed = mCouponsDatabaseProcessor.isAwardingRedeemedByQuestId(mQuestId, mResortId);
            mSponsorship = mQuestDatabaseProcessor.getSponsorshipByQuestId(mQuestId);
            mCouponId = mCouponsDatabaseProcessor.getCouponIdByQuestId(mQuestId, mResortId);
            mIsAwardingSaved = mCouponsDatabaseProcessor.isAwardingSavedByQuestId(mQuestId, mResortId);
        }

		fillTexts();
	}

    private void readBundleArgs() {
        Intent intent = getIntent();
        // Missing extras read as 0, which sends initFields down the quest branch.
        mPinId = intent.getIntExtra("awarding_pin_id", 0);
        mQuestId = intent.getIntExtra("awarding_quest_id", 0);
        mResortId = intent.getIntExtra("awarding_area_id", 0);
    }

	private void fillTexts() {
		if (mSponsorship != null) {
			// The kind is set here, before the button is drawn, because setButtonVisibility
			// branches on it.
			mSponsorshipKindEnum = SponsorshipKindEnum.getSponsorshipKind(mSponsorship.getInt("sponsorships_kind"));
			double latitude = mSponsorship.getDouble("sponsorships_latitude");
			double longitude = mSponsorship.getDouble("sponsorships_longitude");
			// The embedded map shows only the sponsor location: route, markers and map buttons are
			// turned off.
			BaseMapFragment baseMapFragment = new BaseMapFragment();
			baseMapFragment.setRouteVisible(false);
			baseMapFragment.setMarkersVisible(false);
			baseMapFragment.setMapButtonsVisible(false);
			addMapFragment(baseMapFragment, R.id.map_placeholder, latitude, longitude, ZOOM_LEVEL, true);
			setCouponName(mSponsorship.getString("sponsorships_description_name"));
			setCouponDescription(mSponsorship.getString("sponsorship_description_description"));
			// A missing address is shown as empty text.
			String address = mSponsorship.getString("sponsorship_sponsor_address");
			setCouponAddress(address == null ? "" : address);
		}
	}
	
	protected void setButtonVisibility(boolean isRedeemed, String label) {
		setButtonVisibility(isRedeemed, label, 0);
	}
	
	protected void setButtonVisibility(boolean isRedeemed, int resourceId) {
		setButtonVisibility(isRedeemed, null, resourceId);
	}
	
	private void setButtonVisibility(boolean isRedeemed, String label, int resourceId) {
		if (isRedeemed) {
			mRedeemLayoutBackground.setBackgroundResource(R.drawable.inactive_button);
			// A non-empty label wins over the resource id; the String overload passes resource id
			// 0, and the int overload passes a null label.
			if (TextUtils.isEmpty(label)) {
				mRedeemButtonTextView.setText(resourceId);
			} else {
				mRedeemButtonTextView.setText(label);
			}
			mRedeemButtonTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.redeemed, 0, 0, 0);
			// Only the redeemed branch updates the flag, so isRedeemed reports true once the
			// button shows the redeemed state.
			mIsRedeemed = true;

		} else {
			// The not-redeemed branch leaves mIsRedeemed unchanged.
			mRedeemLayoutBackground.setBackgroundResource(R.drawable.button_bg);
			if (TextUtils.isEmpty(label)) {
				mRedeemButtonTextView.setText(resourceId);
			} else {
				mRedeemButtonTextView.setText(label);
			}
			mRedeemButtonTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.redeem_dark_blue, 0, 0, 0);
		}
	}
	
	protected void setButtonVisibility(boolean isRedeemed) {
		if (isRedeemed) {
			// Picks the button text by kind, and a kind other than these three leaves the button
			// as it is. Example: a redeemed shared-code coupon shows the share code itself, while
			// an unredeemed one shows the redeem string.
			if (mSponsorshipKindEnum.equals(SponsorshipKindEnum.MAILED_UNIQUE_CODE)) {
				setButtonVisibility(isRedeemed, R.string.online_code_send_mail);
			} else if (mSponsorshipKindEnum.equals(SponsorshipKindEnum.MANUAL_REDEMPTION)) {
				setButtonVisibility(isRedeemed, R.string.redeemed);
			} else if (mSponsorshipKindEnum.equals(SponsorshipKindEnum.SHARED_CODE)) {
				setButtonVisibility(isRedeemed, getSharedCode());
			}
		} else {
            if (mSponsorshipKindEnum.equals(SponsorshipKindEnum.MAILED_UNIQUE_CODE)) {
                setButtonVisibility(isRedeemed, R.string.send_me_the_online_code);
            } else if (mSponsorshipKindEnum.equals(SponsorshipKindEnum.MANUAL_REDEMPTION)) {
                setButtonVisibility(isRedeemed, R.string.redeem);
            } else if (mSponsorshipKindEnum.equals(SponsorshipKindEnum.SHARED_CODE)) {
                setButtonVisibility(isRedeemed, R.string.redeem);
            }
		}
	}
}
