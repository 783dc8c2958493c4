/*
 * Shows a contest's rules screen: a header with the localized title, subtitle and logo, a
 * ContestDetailsFragment, and the localized terms text, which is hidden when there is none.
 * initActivityContent reads the Contest from the launching intent and then fills the views. The
 * logo is loaded through ImageUtils at the ImageView's measured size. If that gives no bitmap, a
 * DownloadImageManager fetches it and calls updateDownloadedImage, which runs setImage again
 * through mHandler. Opening the screen may also be tracked as a contest-rules event.
 */
package com.ralnetra.android.maptox.ui.contests;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IDownloadedImageUpdater;
import com.ralnetra.android.maptox.manager.DownloadImageManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.contests.fragments.ContestDetailsFragment;
import com.ralnetra.android.maptox.util.ImageUtils;
import com.ralnetra.android.maptox.util.LanguageHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class ContestFactsActivity extends BaseSlidingActivity implements IDownloadedImageUpdater {
    /**
     * Contest from the intent extra "contest"; it is assigned only in initActivityContent and read
     * by every later step.
     */
    private Contest mSelectedContest;
    /**
     * Natural size of the logo view, set by measureImage and passed to ImageUtils each time
     * setImage loads the bitmap.
     */
    private int mWidth;
    private int mHeight;

    private ImageView mImage;
    private TextView mRequirementsText;

    private TextView mHeaderTitle;
    private TextView mHeaderSubTitle;

    private RelativeLayout mRequirementLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedContest is set only in initActivityContent, so the event is tracked only if
        // super.onCreate has already led to that call; otherwise the field is still null here and
        // nothing is sent.
        if(mSelectedContest != null){
        	List<Integer> areaids = mSelectedContest.getAreaIds();
        	String type = "global";
        	// A contest tied to at least one area counts as "local"; null area ids or an empty
        	// list leave it "global".
        	if(areaids != null && !areaids.isEmpty()){
        		type = "local";
        	}
            MixPanelManager.trackOpenContestRulesEvent(mSelectedContest.getId(), type);
        }
    }

    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.contest_facts_layout;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.contest_details;
    }

    @Override
    protected void initActivityContent() {
        // Views are looked up first and the contest is read before the fragment is built, because
        // addDetailsFragment puts mSelectedContest into its arguments and setData writes into the
        // views; the intent must carry a Contest under "contest".
        initControls();
        mSelectedContest = (Contest) getIntent().getSerializableExtra("contest");

        addDetailsFragment();
        setData();
    }

    private void initControls() {
        mImage = (ImageView) findViewById(R.id.contest_facts_header_icon);

        mHeaderTitle = (TextView) findViewById(R.id.contest_facts_header_title);
        mHeaderSubTitle = (TextView) findViewById(R.id.contest_facts_header_subtitle);

        mRequirementsText = (TextView) findViewById(R.id.contest_facts_requirements_text);

        mRequirementLayout = (RelativeLayout) findViewById(R.id.contest_facts_details_layout);
    }

    private void addDetailsFragment() {
        ContestDetailsFragment contestDetailsFragment = new ContestDetailsFragment();
        Bundle b = new Bundle();
        b.putSerializable("contest", mSelectedContest);
        contestDetailsFragment.setArguments(b);
        showFragment(contestDetailsFragment, "contest_details_tag", R.id.contest_details_placeholder);
    }

    private void setData() {
        final String cor = LanguageHelper.getLocaleString(ContestFactsActivity.this);

        final String title = mSelectedContest.getName(cor);
        mHeaderTitle.setText(title);

        final String subTitle = mSelectedContest.getSubtitleTranslations(cor);
        mHeaderSubTitle.setText(subTitle);

        String requirements = null;
        // Terms translations may be absent; requirements then stays null and the requirements
        // block is hidden.
        if (mSelectedContest.getTermsTranslations() != null) {
            requirements = mSelectedContest.getTermsTranslations().getStringByLocale(cor);
        }

        setCorrectVisibiltyAndText(requirements, mRequirementsText, mRequirementLayout);

        measureImage();
    }

    /**
     * Only null hides the layout; an empty string is still set as the text and the block stays
     * visible.
     */
    private void setCorrectVisibiltyAndText(String text, TextView setText, View layout) {
        if (text != null) {
            setText.setText(text);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /*
     * Calculate image size and set the logo
     */
    private void measureImage() {
        // UNSPECIFIED specs let the ImageView report its own preferred size, which works before
        // any layout pass has given it real bounds.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        mImage.measure(widthSpec, heightSpec);
        mHeight = mImage.getMeasuredHeight();
        mWidth = mImage.getMeasuredWidth();

        setImage();
    }

    private void setImage() {
        final String url = mSelectedContest.getLogoUrl();
        if (url != null) {
            // A null result starts a download of the same URL into ImageUtils' cache dir; the
            // manager holds this activity only through a WeakReference, so it does not keep a
            // closed screen from being collected.
            Bitmap temp = ImageUtils.getBitamapByURL(url, mWidth, mHeight);

            if (temp == null) {
                DownloadImageManager downloadImageManager = new DownloadImageManager(ImageUtils
                        .getCacheDirPath(), url, new WeakReference<IDownloadedImageUpdater>(this));
                downloadImageManager.start();
            } else {
                mImage.setImageBitmap(temp);
            }

        }
    }

    @Override
    public void updateDownloadedImage(String path) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!ContestFactsActivity.this.isFinishing()) {
                    setImage();
                }
            }
        });
    }
}
