package com.ralnetra.android.maptox.ui.fragment;

import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** An error dialog fragment shown without a dialog (as when it is recreated after a restore) shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class ErrorDialogFragmentTest {

    @Test
    public void shownWithoutDialogShowsNothing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "error");
        ShadowLooper.idleMainLooper();
        assertNull(fragment.getDialog());
    }
}
