/*
 * Drives coupon redemption from the coupon details screen, choosing a path by the sponsorship
 * kind. redeemNow either redeems at once or shows a CustomFragmentDialog under the tag
 * custom_dialog_tag, and the dialog's outcome comes back through onActivityResult, which calls
 * redeem or closeDialog. redeem starts a RedeemCouponManager, which reports back through the
 * IRedeemPostExecuted callbacks. onRedeem and onSentCode post their view changes through mHandler
 * and skip them once the activity is finishing.
 */
package com.ralnetra.android.maptox.ui.pins;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IRedeemPostExecuted;
import com.ralnetra.android.maptox.manager.RedeemCouponManager;
import com.ralnetra.android.maptox.pojos.SponsorshipKindEnum;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DialogHelper;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.widgets.CustomFragmentDialog;
import com.ralnetra.android.maptox.widgets.CustomFragmentDialogValues;

import java.lang.ref.WeakReference;

public class CouponDetailsActivity extends BaseCouponDetailsActivity implements IRedeemPostExecuted {

    // ***************************** On create setup *****************************
    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    // ***************************** IRedeemPostExecuted  *****************************
    @Override
    public void notLoggedIn() {
        // A redemption reported as not logged in is handled as a failed redemption, so for
        // non-shared kinds the button comes back and analytics are sent.
        onRedeem(false);
    }

    @Override
    public void notLoggedInSentCode() {
        // A sent code reported as not logged in is handled as a failure, which leads to the redeem
        // error alert.
        onSentCode(false);
    }

    // *********************************** Abstract setup ********************************
    @Override
    protected int getTitelBarText() {
        return R.string.coupon;
    }

    @Override
    protected void redeemNow() {
        CustomFragmentDialogValues customFragmentDialogValues;
        if (getSponsorshipKind().equals(SponsorshipKindEnum.SHARED_CODE)) {
            redeem();
        } else {
            if (getSponsorshipKind().equals(SponsorshipKindEnum.MAILED_UNIQUE_CODE)) {
                // Mailed unique codes redeem without a dialog only when the awarding is saved and
                // there is a connection. In every other case the "coupon not sent" dialog is
                // shown.
                if (!mIsAwardingSaved || !ConnectionHelper.isInternetConnectionAvailable()) {
                    // This is the only case that shows the neutral-button "coupon not sent" dialog
                    // instead of a redeem confirmation.
                    customFragmentDialogValues = getFinishYourSessionAndInternetDialogData();
                } else {
                    redeem();
                    return;
                }
            } else {
                // Every kind other than shared and mailed codes gets a confirmation dialog first;
                // its result reaches onActivityResult, where request code 1 with result code 1223
                // calls redeem.
                customFragmentDialogValues = getRedeemDialogData();
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Create and show the dialog.
            Fragment previuosFragment = getSupportFragmentManager().findFragmentByTag("custom_dialog_tag");
            // Any dialog already under custom_dialog_tag is removed in this transaction, so only
            // the new one remains under that tag.
            if (previuosFragment != null) {
                ft.remove(previuosFragment);
            }
            // The flag is written into this activity's own launch intent, so anything reading
            // getIntent() afterwards sees it set.
            getIntent().putExtra("is_dialog_called_in_activity", true);
            CustomFragmentDialog redeemFragmentDialog = CustomFragmentDialog.newInstance(customFragmentDialogValues);
            redeemFragmentDialog.show(getSupportFragmentManager(), "custom_dialog_tag");
            // commitAllowingStateLoss lets the removal go through even after the activity state
            // has been saved, where a plain commit would throw.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Mailed unique and manual codes start a RedeemCouponManager, shared codes show the button
     * first and then start one, and any other kind starts nothing. Only the path for kinds other
     * than mailed and shared closes the dialog here.
     */
    private void redeem() {
        if (getSponsorshipKind().equals(SponsorshipKindEnum.MAILED_UNIQUE_CODE)) {
            sendUpdateCoupon();
        } else {
            if (getSponsorshipKind().equals(SponsorshipKindEnum.SHARED_CODE)) {
                redeemSharedCode();
            } else {
                if (getSponsorshipKind().equals(SponsorshipKindEnum.MANUAL_REDEMPTION)) {
                    sendUpdateCoupon();
                }
                closeDialog();
            }
        }
    }

    // ****************************** Send Redeem Now ******************************
    @Override
    public void onRedeem(boolean isSuccess) {
        MelonLog.i("Download", "onRedeem " + isSuccess);
        // Shared codes already restored the button in redeemSharedCode before the request, so only
        // other kinds restore it and send analytics here, whatever isSuccess is.
        if (!getSponsorshipKind().equals(SponsorshipKindEnum.SHARED_CODE)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        setButtonVisibility(true);
                    }
                }
            });
            sendMixPanelData();
        }
    }

    @Override
    public void onSentCode(final boolean isSuccess) {
        MelonLog.i("CouponDetails", "onSentCode " + isSuccess);
        // The alert runs later through mHandler and is skipped if the activity is finishing by
        // then, while sendMixPanelData runs right away.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showRedeemError(isSuccess);
                }
            }
        });
        sendMixPanelData();
    }

    private void showRedeemError(boolean isSuccess) {
        // On failure the alert text depends on the kind: mailed unique codes get the online code
        // error message, every other kind the not-logged-in coupon message.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (isSuccess) {
            setButtonVisibility(true);
        } else {
            int text;
            if (getSponsorshipKind().equals(SponsorshipKindEnum.MAILED_UNIQUE_CODE)) {
                text = R.string.online_code_error_message;
            } else {
                text = R.string.not_logged_coupon_message;
            }
            DialogHelper.getAlert(
                    this,
                    getResources().getString(R.string.redeem_error),
                    getResources().getString(text)).show();
        }
    }

    private void redeemSharedCode() {
        setButtonVisibility(true);
        sendUpdateCoupon();
    }

    private void sendUpdateCoupon() {
        MelonLog.i("CouponDetails", "sendRedeemNow");
        // The manager holds the activity only through a WeakReference, so a pending request does
        // not keep a closed activity from being garbage collected.
        RedeemCouponManager redeemCouponManager = new RedeemCouponManager(mCouponId, getSponsorshipKind(), new WeakReference<IRedeemPostExecuted>(this),
                mIsAwardingSaved);
        redeemCouponManager.setName("redeemCouponManager");
        redeemCouponManager.start();
    }

    // ********************************* Dialog Data ************************************
    private CustomFragmentDialogValues getRedeemDialogData() {
        CustomFragmentDialogValues customFragmentDialogValues = new CustomFragmentDialogValues();
        customFragmentDialogValues.setTitleId(R.string.redeem_coupon);
        if (getSponsorshipKind().equals(SponsorshipKindEnum.MAILED_UNIQUE_CODE)) {
            customFragmentDialogValues.setTextId(R.string.redeem_coupon_online_code_text);
        } else {
            customFragmentDialogValues.setTextId(R.string.redeem_now_warning);
        }
        customFragmentDialogValues.setPositiveTextId(R.string.redeem);
        customFragmentDialogValues.setNegativeTextId(R.string.cancel);
        return customFragmentDialogValues;
    }

    private CustomFragmentDialogValues getFinishYourSessionAndInternetDialogData() {
        CustomFragmentDialogValues customFragmentDialogValues = new CustomFragmentDialogValues();
        customFragmentDialogValues.setTitleId(R.string.coupon_not_sent);
        customFragmentDialogValues.setTextId(R.string.coupon_not_sent_message);
        customFragmentDialogValues.setNeutralTextId(R.string.ok);
        return customFragmentDialogValues;
    }

    // **************************** Close Dialog *******************************************
    public void closeDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment previuosFragment = getSupportFragmentManager().findFragmentByTag("custom_dialog_tag");
        if (previuosFragment != null) {
            ft.remove(previuosFragment);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MelonLog.i("CouponDetails", "onActivityResult " + requestCode + " resultCode " + resultCode);
        // Only request code 1 is handled: result code 1223 redeems, 1224 and 1225 only remove the
        // dialog, and any other result is ignored.
        if (requestCode == 1) {
            if (resultCode == 1223) {
                redeem();
            }
            if (resultCode == 1224) {
                closeDialog();
            }
            if (resultCode == 1225) {
                closeDialog();
            }
        }
    }
}
