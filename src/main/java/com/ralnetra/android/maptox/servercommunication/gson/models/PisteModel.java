/*
 * Carries one piste decoded by Gson and converts it into ORM objects. getOrmObject fills a Piste
 * and appends one PistePoints per geo point, each tagged with the piste id and with the resort id
 * the caller supplies.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import com.google.gson.annotations.SerializedName;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.ralnetra.android.maptox.models.Piste;
import com.ralnetra.android.maptox.models.PistePoints;

import java.util.List;

public class PisteModel {

	@SerializedName("id")
	private int					mId;
	@SerializedName("difficulty")
	private String				mDifficulty;
	@SerializedName("version")
	private int 				mVersion;
	@SerializedName("importedFrom")
	private String				mImportedFrom;
	@SerializedName("geoPoints")
	private List<PisteGeoPoint>	mPoints;
	
	public PisteModel() {
		
	}
	
	/**
	 * The resort id is not read from the JSON, so the caller must pass it. If setValue throws
	 * ColumnNotFoundException, the trace is printed and the partly filled Piste is still returned.
	 * In that case the later columns and all point rows are skipped, because the loop sits inside
	 * the same try.
	 */
	public Piste getOrmObject(int resortId) {
		Piste piste = new Piste();
		try {
			piste.setValue("piste_piste_id", mId);
			piste.setValue("piste_resort_id", resortId);
			piste.setValue("piste_dificulty", mDifficulty);
			piste.setValue("piste_version", mVersion);
			piste.setValue("piste_imported_from", mImportedFrom);
			for(PisteGeoPoint point : mPoints) {
				piste.appendRelatedModels(point.getOrmObject(mId, resortId));
			}
		} catch (ColumnNotFoundException e) {
			e.printStackTrace();
		}
		return piste;
	}
	
	public static class PisteGeoPoint {
		
		@SerializedName("index")
		private int		mIndex;
		@SerializedName("latitude")
		private double	mLat;
		@SerializedName("longitude")
		private double	mLon;
		
		public PisteGeoPoint() {
			
		}

		public double getLat() {
			return mLat;
		}

		public void setLat(double mLat) {
			this.mLat = mLat;
		}

		public double getLon() {
			return mLon;
		}

		public void setLon(double mLon) {
			this.mLon = mLon;
		}
		
		/**
		 * Fills one vertex row the same way; mIndex keeps the vertex position within the polygon.
		 * A missing column leaves the values after it unset, and the point is still returned.
		 */
		public PistePoints getOrmObject(int pisteId, int resortId) {
			PistePoints point = new PistePoints();
			try {
				point.setValue("piste_points_polygon_index", mIndex);
				point.setValue("piste_points_piste_id", pisteId);
				point.setValue("piste_points_resort_id", resortId);
				point.setValue("piste_points_polygon_latitude", mLat);
				point.setValue("piste_points_polygon_longitude", mLon);
			} catch (ColumnNotFoundException e) {
				e.printStackTrace();
			}
			return point;
		}
		
	}

	
}
