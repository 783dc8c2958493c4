/*
 * Runs the pin rules for a tracker session: uncollected pins are loaded from the pin database and
 * handed to the RuleParser singleton together with the tracker statistics. checkPins works on a
 * new thread and checkPinsNonThread on the caller's thread; both hold SessionManager's awardings
 * lock, so checks made through them run one after another. checkPauseTimePins uses a separate
 * parse overload for paused time. Every entry point ignores a sessionId of zero or below.
 */
package com.ralnetra.android.maptox.manager;

import com.ralnetra.android.maptox.core.RuleParser;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.models.TrackerStatistics;

import java.util.List;

public class PinsManager
{
	/**
	 * Replaced by a new processor on every check, including from background threads.
	 */
	private PinDatabaseProcessor mPinProcessor;

	public void checkPins(final long trackerId, int sessionId, final boolean global, final boolean isTrackerFinished,
			final TrackerStatistics trackerStats)
	{
		// The session id is passed both as the resort id and as the session id.
		final int resortId = sessionId;
		if (sessionId > 0)
		{
			Thread pinsCheckerTask = new Thread()
			{
				@Override
				public void run()
				{
					checkPinsRuleParser(trackerId, sessionId, global, isTrackerFinished, trackerStats, resortId);
				}
			};
			pinsCheckerTask.setName("PinsManager.checkPins");
			pinsCheckerTask.start();
		}
	}

	public void checkPinsNonThread(final long trackerId, int sessionId, final boolean global, final boolean isTrackerFinished,
			final TrackerStatistics trackerStats)
	{
		final int resortId = sessionId;
		if (sessionId > 0)
		{
			checkPinsRuleParser(trackerId, sessionId, global, isTrackerFinished, trackerStats, resortId);
		}
	}

	private void checkPinsRuleParser(final long trackerId, int sessionId, final boolean global, final boolean isTrackerFinished,
			final TrackerStatistics trackerStats, final int resortId)
	{
		RuleParser ruleParser = RuleParser.getInstance();
		mPinProcessor = new PinDatabaseProcessor();

		// Loading and parsing share one critical section, so another locked check cannot read the
		// same uncollected pins before this parse finishes.
		synchronized (SessionManager.getCheckAwardingsLock())
		{
			List<Pin> pinsList = null;
			// A finished tracker that is not global loads only stop pins; every other combination
			// loads all uncollected pins filtered by the global flag.
			if (isTrackerFinished && !global)
			{
				pinsList = mPinProcessor.getNotCollectedStopPins(resortId, sessionId);
			}
			else
			{
				pinsList = mPinProcessor.getNotCollectedPins(global, resortId, sessionId);
			}

			ruleParser.parse(pinsList, trackerId, resortId, sessionId, global, isTrackerFinished, trackerStats);
		}
	}

	public void checkPauseTimePins(final long trackerId, int sessionId, final long pausedTime, final TrackerStatistics trackerStats)
	{
		final int resortId = sessionId;
		if (sessionId > 0)
		{
			Thread pinsCheckerTask = new Thread()
			{
				@Override
				public void run()
				{
					RuleParser ruleParser = RuleParser.getInstance();

					mPinProcessor = new PinDatabaseProcessor();

					// Passes false for global and true for a finished tracker, and runs without
					// the awardings lock.
					ruleParser.parse(trackerId, resortId, sessionId, false, true, pausedTime, trackerStats);
				}
			};

			pinsCheckerTask.setName("PinsManager.checkPins");
			pinsCheckerTask.start();
		}
	}
}
