/*
 * Declares a single method that receives the downloaded list of Rank objects once the download
 * finishes.
 */
package com.ralnetra.android.maptox.interfaces;

import com.ralnetra.android.maptox.servercommunication.dataobjects.Rank;

import java.util.List;

/**
 * Callback for downloaded rankings.
 */
public interface IDownloadRankingOnPostExecutor {
    void onRankingDownload(List<Rank> ranks);
}
