/*
 * Loads a resort's pistes and lifts from the local database on its own thread and hands both
 * lists, wrapped in one ServerResultWrapper, to the executor given at construction. Calling
 * start() runs the load, and the callback then runs on this worker thread.
 */
package com.ralnetra.android.maptox.manager;

import com.ralnetra.android.maptox.database.ResortsDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IDownloadPisteLiftPostExecutor;
import com.ralnetra.android.maptox.models.Lift;
import com.ralnetra.android.maptox.models.Piste;
import com.ralnetra.android.maptox.pojos.ServerResultWrapper;

import java.util.List;

public class PistesLiftsDownloader extends Thread {

	private int mResortId;
	private ResortsDatabaseProcessor mDbProcessor;
	private IDownloadPisteLiftPostExecutor mDownloadPisteLiftPostExecutor ;
	private List<Lift> mLifts;
	private List<Piste> mPistes;
	
	public PistesLiftsDownloader(int resortId, IDownloadPisteLiftPostExecutor downloadPisteLiftPostExecutor) {
		this.mResortId = resortId;
		this.mDownloadPisteLiftPostExecutor = downloadPisteLiftPostExecutor; 
	}
	
	@Override
	public void run() {
		
		mDbProcessor = new ResortsDatabaseProcessor();
		mPistes = mDbProcessor.getPistesByResortId(mResortId);
		
		mLifts = mDbProcessor.getLiftsByResortId(mResortId);
		// The callback fires only when both lists are non-null and non-empty. A resort with pistes
		// but no lifts produces no callback at all.
		if(mPistes != null && mLifts != null && !mPistes.isEmpty() && !mLifts.isEmpty()){
			
			ServerResultWrapper result = new ServerResultWrapper(mPistes, mLifts);
			mDownloadPisteLiftPostExecutor.resultExecutor(result);
		}
		
	}
	

}
