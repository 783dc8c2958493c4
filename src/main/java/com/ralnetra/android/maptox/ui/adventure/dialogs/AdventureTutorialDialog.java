/*
 * Keeps a page index that starts at 0 and steps through two parallel arrays of title and text
 * resources. showPage redraws both text views and relabels the button from that index, so the
 * click handler only has to move the index or dismiss.
 */
package com.ralnetra.android.maptox.ui.adventure.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;

/**
 * Tutorial shown the first time an adventure is opened: explains adventures page by page; the
 * button goes to the next page and closes the dialog on the last one.
 */
public class AdventureTutorialDialog extends DialogFragment {

    /**
     * Parallel to PAGE_TEXTS. Its length alone decides the page count and which page is last.
     */
    private static final int[] PAGE_TITLES = {R.string.adventure_tutorial_title_1,
            R.string.adventure_tutorial_title_2, R.string.adventure_tutorial_title_3};
    private static final int[] PAGE_TEXTS = {R.string.adventure_tutorial_text_1,
            R.string.adventure_tutorial_text_2, R.string.adventure_tutorial_text_3};

    /**
     * Index of the shown page; starts at 0 and is only ever increased by the button.
     */
    private int mPage;
    private TextView mTitleTextView;
    private TextView mTextTextView;
    private Button mNextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adventure_tutorial_dialog_layout, container, false);
        mTitleTextView = (TextView) view.findViewById(R.id.adventure_tutorial_title);
        mTextTextView = (TextView) view.findViewById(R.id.adventure_tutorial_text);
        mNextButton = (Button) view.findViewById(R.id.adventure_tutorial_next_btn);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three titles the last index is 2: clicks on pages 0 and 1 advance, and a
                // click on page 2 dismisses.
                if (mPage < PAGE_TITLES.length - 1) {
                    mPage++;
                    showPage();
                } else {
                    dismiss();
                }
            }
        });
        // Fills page 0 before the view is returned.
        showPage();
        return view;
    }

    private void showPage() {
        mTitleTextView.setText(PAGE_TITLES[mPage]);
        mTextTextView.setText(PAGE_TEXTS[mPage]);
        mNextButton.setText(mPage < PAGE_TITLES.length - 1 ? R.string.adventure_tutorial_next : R.string.adventure_tutorial_close);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the dialog title bar. requestFeature must run before the window gets its
        // content, so it is done here on the freshly created dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
