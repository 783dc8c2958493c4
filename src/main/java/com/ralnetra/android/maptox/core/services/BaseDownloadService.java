/*
 * Base for download services: its handler stops the service once the expected number of worker
 * threads have each sent a type-1 message. Subclasses call super.onCreate first so that mHandler
 * exists, then create their workers and hand them mHandler. The service is started rather than
 * bound, since onBind returns null.
 */
package com.ralnetra.android.maptox.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralnetra.android.maptox.util.MelonLog;

import java.lang.ref.WeakReference;

public class BaseDownloadService extends Service {

    protected MyHandler mHandler;

    /**
     * Holds the service weakly, so queued messages do not keep a stopped service alive.
     */
    public static class MyHandler extends Handler {

        private WeakReference<Service> mService;
        private int mStopCount;
        private int mThreadCount;

        public MyHandler(Service service) {
            mService = new WeakReference<Service>(service);
            mThreadCount = 1;
        }

        public MyHandler(int threadCount, Service service) {
            mService = new WeakReference<Service>(service);
            mThreadCount = threadCount;
        }

        @Override
        public void handleMessage(Message msg) {
            int messageType = msg.what;

            switch (messageType) {
                case 1:
                    mStopCount++;
                    // With a thread count of 3, the third type-1 message stops the service; the
                    // count is never reset, and other message types are ignored.
                    if (mStopCount >= mThreadCount) {

                        MelonLog.i("Service", "stopSelf");
                        try {
                            Service service = mService.get();
                            if (service != null) {
                                mService.get().stopSelf();
                            } else {
                                MelonLog.i("Download", "Service reference has expired, service already stopped.");
                            }
                        } catch (Exception e) {
                            MelonLog.i("Download", "service " + e.toString());
                        }
                    }

                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new MyHandler(this);
    }

}
