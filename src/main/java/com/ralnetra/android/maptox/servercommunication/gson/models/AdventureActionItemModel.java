/*
 * Gson model for one item of an adventure action, turned into ContentValues rows for local
 * storage. Gson fills the annotated fields from JSON. The two ids without a @SerializedName key
 * are set by callers through the setters, and those setters must run before getContentValues() or
 * getActionItemIds(), because every row built here copies them. getActionItemIds() expands the
 * "ids" list into one link row per entry.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdventureActionItemModel implements Serializable {

	private static final long	serialVersionUID	= -3036651254159498501L;

	@SerializedName("element")
	protected String			mElement;

	@SerializedName("group")
	protected String			mGroup;
	
	/**
	 * Not read from the annotated JSON keys, so it holds 0 on a fresh instance until
	 * setAdventureActionId() is called.
	 */
	protected int 				mAdventureActionId;

	@SerializedName("count")
	private int					mCount;

	@SerializedName("radius")
	private double				mRadius;

	@SerializedName("coordinates")
	private CoordinatesPoint	mCoordinates;
	
	@SerializedName("ids")
	private List<Integer>		mIdsList;
	
	/**
	 * Parent item id stamped onto every row built by getActionItemIds(); set through
	 * setAdventureActionItemId().
	 */
	protected int				mAdventureActionItemId;

	public List<ContentValues> getActionItemIds() {
		
		// Stays null, not an empty list, when Helper.isNotEmpty rejects mIdsList, so callers must
		// check for null before iterating.
		List<ContentValues> actionItemIds = null;
		
		if(Helper.isNotEmpty(mIdsList)){
			actionItemIds = new ArrayList<ContentValues>();
			
			// Example: mAdventureActionItemId 12 and ids [4, 7] give two rows, (12, 4) and (12,
			// 7), in list order; duplicate ids give duplicate rows.
			for(Integer actionItemId : mIdsList){
				Log.d("test", "ActionItemIds.COLUMN_ACTION_ACTION_ITEM_ID "+actionItemId);
				
				ContentValues contentValue = getActionItemContentValue(actionItemId);
				
				actionItemIds.add(contentValue);
			}
		}
		
		return actionItemIds;
	}
	
	private ContentValues getActionItemContentValue( Integer actionItemId){
		
		ContentValues contentValue = new ContentValues();
		contentValue.put("action_item_id", mAdventureActionItemId);
		contentValue.put("action_item_array_item_ids", actionItemId);
		return contentValue;
	}
	
	public ContentValues getContentValues() {
		ContentValues adventureActionItemContentValues = new ContentValues();

		adventureActionItemContentValues.put("adventure_action_item_element", mElement);

		adventureActionItemContentValues.put("adventure_action_item_group", mGroup);

		adventureActionItemContentValues.put("adventure_action_item_action_id", mAdventureActionId);

		adventureActionItemContentValues.put("adventure_action_item_count", mCount);

		adventureActionItemContentValues.put("adventure_action_item_radius", mRadius);

		// Latitude and longitude are written only when "coordinates" was present, so a row without
		// them simply lacks both columns.
		if (mCoordinates != null) {
			adventureActionItemContentValues
					.put("adventure_action_item_latitude", mCoordinates.getLatitude());

			adventureActionItemContentValues.put("adventure_action_item_longitude",
					mCoordinates.getLongitude());
		}
		return adventureActionItemContentValues;
	}

	public String getGroup() {
		return this.mGroup;
	}
	
	public String getElement() {
		return this.mElement;
	}

	public List<Integer> getIdsList(){
		return mIdsList;
	}
	
	public void setAdventureActionId(int adventureActionId){
		mAdventureActionId = adventureActionId;
	}
	
	public void setAdventureActionItemId(int adventureActionItemId){
		mAdventureActionItemId = adventureActionItemId;
	}
	
	public CoordinatesPoint getMarkerCoordinates(){
		return mCoordinates;
	}
	
}
