/*
 * Controls the handle of a pin page, including its text, its up or down drawable and its task
 * count. It can also scroll to a given list row and open the details of a pin from its awarding,
 * pin, quest and task ids.
 */
package com.ralnetra.android.maptox.interfaces;

/**
 * Interface used for pin page view.
 */

public interface IPinSliderActivity {
    void setHandleText(int textId);

    void setHandleUpDrawable();

    void setHandleDownDrawable();

    void setHandleCountText(int taskCount);

    void setDefaultHandleText();

    void showFirstListviewRow(int position);

    void openPinDetails(int awardingId, int pinId, int questId, int taskId);
}
