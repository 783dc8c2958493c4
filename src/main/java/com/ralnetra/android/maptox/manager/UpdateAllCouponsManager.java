package com.ralnetra.android.maptox.manager;

import com.ralnetra.android.maptox.core.services.BaseDownloadService;
import com.ralnetra.android.maptox.database.CouponsDatabaseProcessor;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.models.Coupon;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.CreateCouponRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.CreateCouponResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.CouponModel;

import java.util.ArrayList;
import java.util.List;

public class UpdateAllCouponsManager {
	/* Handler pou eidopoieitai otan teleiosei i diadikasia. */
	private BaseDownloadService.MyHandler mHandler;

	public UpdateAllCouponsManager() {
	}

	public UpdateAllCouponsManager(BaseDownloadService.MyHandler handler) {
		mHandler = handler;
	}

	/**
	 * Kaloume ti no notifying methodo kai meta eidopoioume ton handler.
	 * 
	 * @param couponsForSyncing oi koypon pou tha stalnoun ston server
	 * */
	public void createCoupons(List<Coupon> couponsForSyncing) {
		// The finally block makes sure the handler gets message 1 even when creation throws.
		try {
			createCouponsNoNotifying(couponsForSyncing);
		} finally {
			if(mHandler != null) {
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Kaloume ti no notifying methodo kai meta eidopoioume ton handler.
	 * */
	public void updateCoupons() {
		try {
			updateCouponsNoNotifying();
		} finally {
			if(mHandler != null) {
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Sygxronizei ta allagmena coupons me ton server.
	 * Ta commited coupons stelnontai me RedeemCouponManager, ta ypoloipa dimiourgountai ston server.
	 */
	private void updateCouponsNoNotifying() {
		List<Coupon> couponsForSyncing = null;
		List<Coupon> notSavedCoupons = null;
		RedeemCouponManager redeemCouponManager = null;
		CouponsDatabaseProcessor couponsDatabaseProcessor = new CouponsDatabaseProcessor();

		couponsForSyncing = couponsDatabaseProcessor.getModifiedCoupons();
		if(couponsForSyncing != null && !couponsForSyncing.isEmpty()) {
			notSavedCoupons = new ArrayList<Coupon>();
			for (Coupon coupon : couponsForSyncing) {
				// Committed coupons are handed to a RedeemCouponManager thread each. These threads
				// are not waited on, so the handler message can arrive before they finish.
				if(coupon.getInt("coupon_table_coupon_is_commited") > 0) {
					redeemCouponManager = new RedeemCouponManager(
							coupon.getLong("coupon_table_coupon_id"),
							null, null, true);
					redeemCouponManager.setName("UpdateAllCouponsManager.redeemCouponManager");
					redeemCouponManager.start();
				} else {
					notSavedCoupons.add(coupon);
				}
			}
			if(!notSavedCoupons.isEmpty()) {
				// This calls the no-notify variant, so the handler gets
				// message 1 only from updateCoupons.
				createCouponsNoNotifying(notSavedCoupons);
			}
		}
	}

	/**
	 * Dimiourgei ta coupons ston server kai enimeronei ti vasi me osa dimiourgithikan.
	 */
	private void createCouponsNoNotifying(List<Coupon> couponsForSyncing) {
		List<Coupon> coupons = new ArrayList<Coupon>();
		List<Long> previousCouponIds = new ArrayList<Long>();
		PinDatabaseProcessor pinDatabaseProcessor = new PinDatabaseProcessor();

		uploadCoupons(couponsForSyncing, coupons, previousCouponIds);
		pinDatabaseProcessor.insertOrUpdateCoupons(coupons, previousCouponIds);
	}

	/**
	 * Stelnei ena ena ta coupons ston server. Osa dimiourgithikan (201) pairnoun ta dedomena tou server
	 * kai prostithentai sto coupons.
	 * 
	 * @param couponsForSyncing oi koypon pou tha stalonte ston server.
	 * @param coupons oi koypon me ta dedomena tou server.
	 * @param previousCouponIds ta palia ID twn koupons pou dimiourgithikan.
	 */
	private void uploadCoupons(List<Coupon> couponsForSyncing, List<Coupon> coupons, List<Long> previousCouponIds) {
		// A null list sends nothing, and insertOrUpdateCoupons then receives two empty lists.
		if(couponsForSyncing != null) {
			ServerCommunicator sc = ServerCommunicator.getInstance();
			for (Coupon coupon : couponsForSyncing) {
				try {
					CreateCouponRequest createCouponRequest = new CreateCouponRequest(
							coupon.getInt("coupon_table_coupon_sponsorship_id"),
							coupon.getInt("awarding_server_id"),
							coupon.getLong("coupon_table_coupon_issued_time"),
							coupon.getLong("coupon_table_coupon_redeemed_time"));
					sc.sendRequest(createCouponRequest);
					CreateCouponResponse couponResponse = createCouponRequest.getServerResponse();
					// Only a 201 status with a coupon model counts. Any other coupon is left
					// unchanged and is not passed to the database update.
					if(createCouponRequest.getHttpStatusCode() == 201
							&& couponResponse != null && couponResponse.getCouponModel() != null) {
						// The old local id is saved before it is overwritten below. Both lists
						// grow together, so previousCouponIds.get(i) belongs to coupons.get(i).
						previousCouponIds.add(coupon.getLong("coupon_table_coupon_id"));
						CouponModel couponModel = couponResponse.getCouponModel();

						coupon.setValue("coupon_table_coupon_is_commited", 1);
						coupon.setValue("coupon_table_coupon_changed", 0);
						coupon.setValue("coupon_table_coupon_id", couponModel.getId());
						coupon.setValue("coupon_table_coupon_updated_time", couponModel.getUpdatedDate());
						coupon.setValue("coupon_table_coupon_created_time", couponModel.getCreatedDate());

						coupons.add(coupon);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
