/*
 * Marks a coupon as redeemed on a worker thread, optionally confirming it with the server first,
 * and reports the outcome through a weakly held listener. run() either records success locally
 * right away or, when server sending is requested, reads the coupon's awarding row from the local
 * database and sends an UpdateCouponRequest only if that row is committed. Every outcome goes
 * through setRedeemListenerResponse, which first writes the redeemed flag to the database and then
 * calls onSentCode for mailed unique codes or onRedeem for other kinds.
 */
package com.ralnetra.android.maptox.manager;

import com.ralnetra.android.maptox.database.CouponsDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IRedeemPostExecuted;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.pojos.SponsorshipKindEnum;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.ServerResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.put.UpdateCouponRequest;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.util.MelonLog;

import java.lang.ref.WeakReference;

public class RedeemCouponManager extends Thread {

    private long mCouponId;
    private SponsorshipKindEnum mSponsorshipKindEnum;
    /**
     * Held weakly, so if the listener has been collected by the time the thread finishes, the
     * database is still updated but no callback runs.
     */
    private WeakReference<IRedeemPostExecuted> mRedeemPostExecuted;
    private boolean mSendRequestToServer;


    public RedeemCouponManager(long couponId, SponsorshipKindEnum sponsorshipKindEnum,WeakReference<IRedeemPostExecuted> redeemPostExecuted,boolean sendRequestToServer ) {
        this.mCouponId= couponId; 
        this.mSponsorshipKindEnum = sponsorshipKindEnum;
        this.mRedeemPostExecuted = redeemPostExecuted;
        this.mSendRequestToServer = sendRequestToServer;
        MelonLog.i("coupon", "mCouponId  "+mCouponId);
        
    }
    @Override
    public void run() {
    	// Without server sending, the coupon is stored as redeemed immediately. For
    	// MAILED_UNIQUE_CODE the listener still receives onSentCode(false), because that flag is
    	// ANDed with mSendRequestToServer.
    	if(!mSendRequestToServer){
    		setRedeemListenerResponse(true);
    	}else{
    		prosessRequest();
    		
    	}
    }
    private void updateCoupon(){
    	MelonLog.i("coupon", "updateCoupon  ");
        try {
            ServerCommunicator serverComunicator = ServerCommunicator.getInstance();
            UpdateCouponRequest mRedeemRequest = new UpdateCouponRequest(mCouponId);
            serverComunicator.sendRequest(mRedeemRequest);

            ServerResponse response = mRedeemRequest.getServerResponse();
            
            // A null response counts as success. Otherwise only HTTP 204 counts, so a 200 response
            // stores the coupon as not redeemed.
            if (response == null) {
            	setRedeemListenerResponse(true);
            } else {

            	MelonLog.i("coupon", "RedeemCouponManager "+ mRedeemRequest.getHttpStatusCode());
                if (mRedeemRequest.getHttpStatusCode() != 204) {
                	setRedeemListenerResponse(false);
                } else {
                	setRedeemListenerResponse(true);
                }
            }
        } catch (CommunicationException e) {
        	MelonLog.i("Download", "CommunicationException : "+e.toString());
        	setRedeemListenerResponse(false);

        }
    
    }
    
    
    private void prosessRequest(){
        
            CouponsDatabaseProcessor couponsDatabaseProcessor = new CouponsDatabaseProcessor();
            Awarding awarding = couponsDatabaseProcessor.getAwardingByCouponId(mCouponId);
            
            boolean isCouponCreatedOnServer = isCouponCreatedOnServer(awarding);
            
            if(isCouponCreatedOnServer){
            	updateCoupon();
            }else{
            	// This line is reached only when mSendRequestToServer is true, so it always
            	// reports false. A coupon with no awarding row, or one not yet committed, is
            	// stored as not redeemed.
            	setRedeemListenerResponse(!mSendRequestToServer);
            }
    	
    }
    private boolean isCouponCreatedOnServer(Awarding awarding){
    	 // Committed means the awarding row's coupon_table_coupon_is_commited column equals 1. Any
    	 // other value, or a missing row, counts as not created on the server.
    	 return awarding != null && awarding.getInt("coupon_table_coupon_is_commited") == 1;
    }
    private void saveChangedStatus(boolean isRedeemed){
        CouponsDatabaseProcessor couponsDatabaseProcessor = new CouponsDatabaseProcessor();
        couponsDatabaseProcessor.setCouponRedeemedByCouponId(mCouponId, isRedeemed);
    	
    }
    
    private void setRedeemListenerResponse(boolean isRedeemed){
    	
    	saveChangedStatus(isRedeemed);
        
        // A null kind still saves the status but notifies no listener.
        if (mSponsorshipKindEnum != null)
            if (mSponsorshipKindEnum.equals(SponsorshipKindEnum.MAILED_UNIQUE_CODE)) {
            	setRedeemUniqueCode(isRedeemed && mSendRequestToServer);
            } else if(mRedeemPostExecuted != null){
            	IRedeemPostExecuted redeemPostExecuted = mRedeemPostExecuted.get();
            	if(redeemPostExecuted != null){
            		redeemPostExecuted.onRedeem(isRedeemed);
            	}
            }
    	
    }
    private void setRedeemUniqueCode(boolean isRedeemed){
        if(mRedeemPostExecuted != null){
        	IRedeemPostExecuted redeemPostExecuted = mRedeemPostExecuted.get();
        	if(redeemPostExecuted != null){
        		redeemPostExecuted.onSentCode(isRedeemed);
        	}

        }
    }

}
