// Stand-in for the AWS SDK's TransferObserver: passes one transfer's events to its listener on the
// main looper; events that come before a listener is set are kept and handed to it when it is set.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TransferObserver {
    private interface Event {
        void deliver(TransferListener listener);
    }

    private final int mId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Event> mPending = new ArrayList<>();
    private TransferListener mListener;
    private volatile TransferState mState;

    TransferObserver(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public TransferState getState() {
        return mState;
    }

    public void setTransferListener(TransferListener listener) {
        synchronized (this) {
            mListener = listener;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        });
    }

    void stateChanged(final TransferState state) {
        mState = state;
        post(new Event() {
            @Override
            public void deliver(TransferListener listener) {
                listener.onStateChanged(mId, state);
            }
        });
    }

    void progressChanged(final long bytesCurrent, final long bytesTotal) {
        post(new Event() {
            @Override
            public void deliver(TransferListener listener) {
                listener.onProgressChanged(mId, bytesCurrent, bytesTotal);
            }
        });
    }

    void error(final Exception ex) {
        post(new Event() {
            @Override
            public void deliver(TransferListener listener) {
                listener.onError(mId, ex);
            }
        });
    }

    private void post(Event event) {
        synchronized (this) {
            mPending.add(event);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        });
    }

    /** Main looper only: hands the kept events, in order, to the listener if there is one. */
    private void flush() {
        List<Event> events;
        TransferListener listener;
        synchronized (this) {
            listener = mListener;
            if (listener == null || mPending.isEmpty()) {
                return;
            }
            events = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Event event : events) {
            event.deliver(listener);
        }
    }
}
