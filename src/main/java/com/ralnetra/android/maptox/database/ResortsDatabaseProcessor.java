/*
 * Reads and writes resort data through the ORM query builder inherited from DatabaseProcessor.
 * Polygons, pistes, lifts, branded info and localized area names are each fetched by a resort or
 * area id, and each reader returns null when its query throws. A name search feeds the sectioned
 * variant, which sorts the hits and groups them by first character. The piste and lift writers
 * replace one resort's rows and their point rows inside a single transaction on the connector's
 * writable database.
 */
package com.ralnetra.android.maptox.database;

import android.database.sqlite.SQLiteDatabase;

import com.dalvezo.orm.QueryBuilder;
import com.dalvezo.orm.QueryClause;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.models.AreaLocalizedStrings;
import com.ralnetra.android.maptox.models.BrandedInfo;
import com.ralnetra.android.maptox.models.Lift;
import com.ralnetra.android.maptox.models.LiftPoints;
import com.ralnetra.android.maptox.models.LocalStore;
import com.ralnetra.android.maptox.models.Piste;
import com.ralnetra.android.maptox.models.PistePoints;
import com.ralnetra.android.maptox.models.Polygon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ResortsDatabaseProcessor extends DatabaseProcessor {

	/**
	 * Selects the Polygon rows whose polygon_resort_id equals the id; an exception is printed and
	 * null is returned.
	 */
	public List<Polygon> getPolygonsByResortId(int resortId) {
		QueryBuilder<Polygon> queryPolygons;
		List<Polygon> polygonList = null;
		
		try {
			queryPolygons = getQueryBuilder();
			polygonList = queryPolygons.setModel(new Polygon())
							.where("polygon_resort_id = " + resortId).fetchList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return polygonList;
	}
	
	/**
	 * Searches the visible top-layer areas (area_box_layer 0, area_box_visible 1) in the mLocale
	 * language. Name, country and region are each tested against a lowercased and an uppercased
	 * copy of the text, joined by OR, so any one hit is enough: "ber" becomes patterns from "ber"
	 * and "BER". A null str throws inside the try and yields null.
	 */
	public List<AreaLocalizedStrings> getAllResorts(String str) {
		QueryBuilder<AreaLocalizedStrings> queryAllResorts;
		List<AreaLocalizedStrings> areaLocalList = null;
		
		try {
			// The German locale fixes the case mapping, so results do not depend on the device's
			// default locale.
			String strLowerCase = str.toLowerCase(Locale.GERMAN);
			String strUpperCase = str.toUpperCase(Locale.GERMAN);
			queryAllResorts = getQueryBuilder();
			areaLocalList = queryAllResorts.setModel(new AreaLocalizedStrings())
						.joinModel(new BrandedInfo()).joinModel(new AreaBox())
						.where(QueryClause.equal("area_box_layer", 0))
						.where(QueryClause.equal("area_localized_strings_language", mLocale))
						.where("(" + QueryClause.likeWrap("area_localized_strings_name", strLowerCase) + " OR " + 
								QueryClause.likeWrap("area_localized_strings_name", strUpperCase) + " OR " + 
								QueryClause.likeWrap("area_localized_strings_country", strLowerCase) + " OR " + 
								QueryClause.likeWrap("area_localized_strings_country", strUpperCase) + " OR " + 
								QueryClause.likeWrap("area_localized_strings_region", strLowerCase) + " OR " + 
								QueryClause.likeWrap("area_localized_strings_region", strUpperCase) + ")")
						.where(QueryClause.equal("area_box_visible", 1))
						.fetchList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return areaLocalList;
	}
	
	/**
	 * Returns null, not an empty map, when the search failed or found nothing. The list is sorted
	 * in place first because getSortedData only opens a new group when the first character
	 * changes.
	 */
	public Map<String, List<AreaLocalizedStrings>> getAllResortsSectioned(String str){
		Map<String, List<AreaLocalizedStrings>> result = null;
		List<AreaLocalizedStrings> areaLocalList = getAllResorts(str);
		if(areaLocalList != null && areaLocalList.size() > 0){
			Collections.sort(areaLocalList);
			result = getSortedData(areaLocalList);
		}
		return result;
	}
	
	/**
	 * Walks the sorted list once and keys each run of items sharing the first character of
	 * area_localized_strings_name. Alps, Arosa and Bern give "A" -> [Alps, Arosa] and "B" ->
	 * [Bern]. A HashMap keeps no key order, so alphabetical sections need their keys sorted.
	 */
	private Map<String, List<AreaLocalizedStrings>> getSortedData(List<AreaLocalizedStrings> resorts){
		String currletter = null;
		Map<String, List<AreaLocalizedStrings>> results = new HashMap<String, List<AreaLocalizedStrings>>();
		List<AreaLocalizedStrings> itemsArrayList = new ArrayList<AreaLocalizedStrings>();
		for(int i = 0; i < resorts.size(); i++){
			AreaLocalizedStrings item = resorts.get(i);
			String name = item.getString("area_localized_strings_name");
			// The comparison is case-sensitive, so "a" and "A" open separate groups; currletter
			// starts null, so the first item always opens one.
			if(!name.substring(0, 1).equals(currletter)){
				itemsArrayList = new ArrayList<AreaLocalizedStrings>();	
				currletter = name.substring(0, 1);
				results.put(currletter, itemsArrayList);
			}
			itemsArrayList.add(item);
		}
		
		return results;
	}
	
	/**
	 * Fetches pistes together with their joined PistePoints rows through fetchRelatedList; null on
	 * any exception.
	 */
	public List<Piste> getPistesByResortId(int resortId){
		QueryBuilder<Piste> queryPistes;
		List<Piste> pistesList = null;
		try {
			queryPistes = getQueryBuilder();
			pistesList = queryPistes.setModel(new Piste()).joinModel(new PistePoints())
						.where("piste_resort_id = " + resortId).fetchRelatedList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pistesList;
	}
	
	/**
	 * Lift counterpart of getPistesByResortId, joining LiftPoints.
	 */
	public List<Lift> getLiftsByResortId(int resortId){
		QueryBuilder<Lift> queryLifts;
		List<Lift> liftList = null;
		
		try {
			queryLifts = getQueryBuilder();
			liftList = queryLifts.setModel(new Lift()).joinModel(new LiftPoints()).where("lift_resort_id = " + resortId).fetchRelatedList();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return liftList;
	}
	
	
	/*
	 * 	populate pistes
	 */
	public void insertPistes(List<Piste> pistes) {
		// Every piste is taken to share the first one's resort id. The old pistes and points of
		// that resort are deleted before inserting, so the call replaces the resort's data rather
		// than adding to it, in one transaction: a failure keeps the old data. An empty list
		// changes nothing.
		int pistesLength = pistes.size();
		if (pistesLength > 0) {
			SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();
			db.beginTransaction();
			try {
				int pisteResortId = pistes.get(0).getInt("piste_resort_id");

				delete(new Piste().setValue("piste_resort_id", pisteResortId));
				delete(new PistePoints().setValue("piste_points_resort_id", pisteResortId));
				insert(pistes);

				List<PistePoints> pistePoints = new ArrayList<PistePoints>();
				for (int i = 0; i < pistesLength; i++) {
					// Points are written in one batch after all parent pistes, gathered from each
					// piste's "piste_points" relation.
					pistePoints.addAll(pistes.get(i).getRelatedModelByName("piste_points"));
				}
				insert(pistePoints);
				// Reached only after every delete and insert succeeded. Exceptions are printed,
				// not rethrown, so callers cannot tell that the write failed.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/*
	 * 	populate lifts
	 */
	public void insertLift(List<Lift> lifts) {
		// Same replace-by-resort rule and transaction as insertPistes, keyed on lift_resort_id and
		// lift_point_resort_id.
		int liftsLength = lifts.size();
		if (liftsLength > 0) {
			SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();
			db.beginTransaction();
			try {
				int liftResortId = lifts.get(0).getInt("lift_resort_id");

				delete(new Lift().setValue("lift_resort_id", liftResortId));
				delete(new LiftPoints().setValue("lift_point_resort_id", liftResortId));
				insert(lifts);

				List<LiftPoints> liftPoints = new ArrayList<LiftPoints>();
				for (int i = 0 ; i < liftsLength; i++) {
					liftPoints.addAll(lifts.get(i).getRelatedModelByName("lift_points"));
				}
				insert(liftPoints);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	
	/**
	 * Returns the BrandedInfo row for an area box, joined with its AreaBox and the localized
	 * strings in mLocale; the id is compared as a string. Null when no row matches or the query
	 * throws.
	 */
	public BrandedInfo getBrandedInfoById(int areaBoxId){
		QueryBuilder<BrandedInfo> queryBrandedInfo;
		BrandedInfo brandedInfoList = null;
		
		try {
			queryBrandedInfo = getQueryBuilder();
			brandedInfoList = (BrandedInfo) queryBrandedInfo.setModel(new BrandedInfo()).joinModel(new AreaBox())
							.joinModel(new AreaLocalizedStrings())
							.where(QueryClause.equal("branded_info_area_box_id", String.valueOf(areaBoxId)))
							.where(QueryClause.equal("area_localized_strings_language", mLocale))
							.fetchRow();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return brandedInfoList;
	}
	
	
	/**
	 * True only when the BrandedInfo, AreaBox and LocalStore join yields a row for the area; no
	 * row or an exception gives false.
	 */
	public boolean hasLocalStores(int areaId){
		QueryBuilder<BrandedInfo> queryBrandedInfo;
		BrandedInfo brandedInfoList = null;
		try {
			queryBrandedInfo = getQueryBuilder();
			brandedInfoList = (BrandedInfo) queryBrandedInfo.setModel(new BrandedInfo()).joinModel(new AreaBox())
							.joinModel(new LocalStore())
							.where(QueryClause.equal("branded_info_area_box_id", String.valueOf(areaId)))
							.fetchRow();
			if(brandedInfoList != null)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Lists the visible, non-region areas whose area_box_resort_area_id is the parent id, in
	 * mLocale, ordered by area_box_id.
	 */
	public List<AreaLocalizedStrings> getVisibleChildAreasForRegion(int parentResortId) {
		// Created outside the try, so a failure here propagates instead of returning null.
		QueryBuilder<AreaLocalizedStrings> queryAreas = getQueryBuilder();
		List<AreaLocalizedStrings> childAreas = null;

		try {
			childAreas = queryAreas.setModel(new AreaLocalizedStrings()).joinModel(new BrandedInfo())
                    .joinModel(new AreaBox()).where(QueryClause.equal("area_box_resort_area_id", parentResortId))
                    .where(QueryClause.equal("area_box_visible", 1))
                    .where(QueryClause.equal("area_box_is_region", 0))
					.where(QueryClause.equal("area_localized_strings_language", mLocale))
					.order("area_box_id", 0).fetchList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return childAreas;
	}
}
