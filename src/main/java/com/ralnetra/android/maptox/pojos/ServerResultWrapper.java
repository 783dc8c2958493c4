/*
 * Groups the piste list and the lift list of one server result and returns the same list
 * references it was given, which may be null.
 */
package com.ralnetra.android.maptox.pojos;

import com.ralnetra.android.maptox.models.Lift;
import com.ralnetra.android.maptox.models.Piste;

import java.util.List;

public class ServerResultWrapper
{
	private List<Piste> mPistesList = null;
	private List<Lift> mLiftlist = null;

	public ServerResultWrapper(List<Piste> pistesList, List<Lift> liftList)
	{
		mPistesList = pistesList;
		mLiftlist = liftList;
	}
	
	public List<Piste> getPistes(){
		return mPistesList;
	}
	
	public List<Lift> getLifts(){
		return mLiftlist;
	}
	
}
