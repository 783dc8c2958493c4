/*
 * Maps three sponsorship kinds to a string code and an integer index. Two static lookup maps are
 * built once, when the class loads, so either the code or the index can be turned back into its
 * constant.
 */
package com.ralnetra.android.maptox.pojos;

import android.annotation.SuppressLint;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SponsorshipKindEnum 
{
	MANUAL_REDEMPTION("manual-redemption", 0), SHARED_CODE("shared-code", 1), MAILED_UNIQUE_CODE("mailed-unique-code", 2);
	
	private final String mType;
	private final int mIndex;
	@SuppressLint("UseSparseArrays")
	private static final Map<Integer, SponsorshipKindEnum> mLookupIndexMap;
	private static final Map<String, SponsorshipKindEnum> mLookupMap;
	static{
		mLookupIndexMap = new HashMap<Integer,SponsorshipKindEnum>();
		mLookupMap = new HashMap<String, SponsorshipKindEnum>();
		// EnumSet.allOf visits every constant, so each code and each index is registered. If two
		// constants shared a key, the later one would replace the earlier.
		for (SponsorshipKindEnum kind : EnumSet.allOf(SponsorshipKindEnum.class))
		{
			mLookupMap.put(kind.toString(), kind);
			mLookupIndexMap.put(kind.getIndex(), kind);
		}
	}
	
	public static SponsorshipKindEnum getDefaultSponsorshipKindEnum(){
		return MANUAL_REDEMPTION;
	}
	
	private SponsorshipKindEnum(String type, int index)
	{
		mType = type;
		mIndex = index;
	}
	
	@Override
	public String toString()
	{
		return mType;
	}

	public int getIndex()
	{
		return mIndex;
	}
	
	public static SponsorshipKindEnum getSponsorshipKind(String sponsorshipKind){
		// Returns null for any code not in the map, such as a misspelled one, rather than the
		// default kind.
		return mLookupMap.get(sponsorshipKind);
	}
	
	public static SponsorshipKindEnum getSponsorshipKind(int sponsorshipKind){
		// Returns null for any index outside 0 to 2.
		return mLookupIndexMap.get(sponsorshipKind);
	}
}
