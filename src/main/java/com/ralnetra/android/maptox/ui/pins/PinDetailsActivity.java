/*
 * Shows one pin's details from local database rows read through PinDatabaseProcessor and logs a
 * view event. populateData reads the pin id, area id and global flag from the launch extras. It
 * fills the collected view for a non-global pin with a non-zero area, and the not-gathered view
 * otherwise. The stored ids are reused by getAssociatedSponsorship and by openCouponDetails, which
 * hands them to CouponDetailsActivity.
 */
package com.ralnetra.android.maptox.ui.pins;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.models.Sponsorship;
import com.ralnetra.android.maptox.ui.BasePinDetailsActivity;

public class PinDetailsActivity extends BasePinDetailsActivity {
    private PinDatabaseProcessor mPinProcessor;
    private Pin mPin;
    private int mPinId;

    //MixPanel
    private int mCouponIdMixPanelProperty;

    // ******************************* OnCreate Setup **********************************
    @Override
    protected int getTitelBarText() {
        return R.string.pin;
    }


    @Override
    protected void populateData() {
        mPinProcessor = new PinDatabaseProcessor();
        Bundle bundle = getIntent().getExtras();
        // Without extras or an id key nothing is filled, but the MixPanel event below is still
        // sent with pin id 0.
        if (bundle != null && bundle.containsKey("id")) {
            mResortId = bundle.getInt("awarding_area_id");
            mPinId = bundle.getInt("id");
            mIsGlobal = bundle.getBoolean("global_coupon_intent");
            if (!mIsGlobal && mResortId != 0) {
                populateCollectedData();
            } else {
                populateNotGatheredPinData();
            }
        }
        sendMixPanelData();
    }

    private void sendMixPanelData() {
        // A coupon id above zero marks the pin as having a coupon: sponsorships_id 12 sends true
        // and 12, while a null mPinCoupon sends false and 0.
        mCouponIdMixPanelProperty = 0;
        if (mPinCoupon != null) {
            mCouponIdMixPanelProperty = mPinCoupon.getInt("sponsorships_id");
        }
        boolean hasCouponMixPanelProperty = false;
        if (mCouponIdMixPanelProperty > 0) {
            hasCouponMixPanelProperty = true;
        }
        MixPanelManager.trackPinDetailstEvent(mPinId, hasCouponMixPanelProperty, mCouponIdMixPanelProperty, mResortId);
    }

    @Override
    protected void openCouponDetails() {
        Intent intent = new Intent(this, CouponDetailsActivity.class);
        intent.putExtra("awarding_pin_id", mPinId);
        intent.putExtra("awarding_area_id", mResortId);
        startActivity(intent);
        // Reuses the coupon id cached by sendMixPanelData during populateData.
        MixPanelManager.trackClickCouponButtonEvent(mCouponIdMixPanelProperty, false, 0, "");
    }

    @Override
    protected Sponsorship getAssociatedSponsorship() {
        return mPinProcessor.getSponsorshipByPinId(mPinId, mResortId);
    }

    private void populateNotGatheredPinData() {
        mPin = mPinProcessor.getGlobalPinDetail(mPinId);
        if (mPin != null) {
            // A not-gathered pin gets the placeholder icon and hides its social, reward, winning
            // details and location views; the description is hidden too when the achieved text is
            // empty.
            mIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.not_reached_pin));
            mPinNameTextView.setText(mPin.getString("pin_description_name"));
            setLevel(mPin.getInt("pins_level"), mPin.getInt("pins_level_max"));
            setPoints(mPin.getInt("pins_points"));
            mFacebookImageView.setVisibility(View.GONE);
            mTwitterImageView.setVisibility(View.GONE);
            mRewardLayout.setVisibility(View.GONE);
            mPinWinningDetailsTextView.setVisibility(View.GONE);
            mRewardImageView.setVisibility(View.GONE);
            mPinNameTextView.setText(mPin.getString("pin_description_name"));
            String description = mPin.getString("pin_description_text_achieved");
            if (!TextUtils.isEmpty(description)) {
                mDescriptionTextView.setText(description);
            } else {
                mDescriptionTextView.setVisibility(View.GONE);
            }
            //hide map layout
            mLocationLayout.setVisibility(View.GONE);
        }
    }

    private void populateCollectedData() {
        Pin pin = mPinProcessor.getPinDetail(mPinId, mResortId);
        if (pin != null) {
            setLevel(pin.getInt("pins_level"), pin.getInt("pins_level_max"));
            setPoints(pin.getInt("pins_points"));
            mImageUrl = pin.getString("pins_URL");
            setImage();
            setRewardData(pin);
            mPinNameTextView.setText(pin.getString("pin_description_name"));
            mDescriptionTextView.setText(pin.getString("pin_description_description"));
            setResortData(pin);
            // A collect time of zero or below means there are no winning details, so the text is
            // cleared instead of formatted.
            if (pin.getLong("awarding_collect_time") > 0) {
                setPinWinningDetails(pin.getLong("awarding_collect_time"), pin.getDouble("awarding_altitude"));
            } else {
                mPinWinningDetailsTextView.setText(null);
            }
        }
    }

}
