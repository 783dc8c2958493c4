/*
 * Declares a single method that receives a ServerResultWrapper once the download finishes.
 */
package com.ralnetra.android.maptox.interfaces;

import com.ralnetra.android.maptox.pojos.ServerResultWrapper;

public interface IDownloadPisteLiftPostExecutor {
    void resultExecutor(ServerResultWrapper resu);
}
