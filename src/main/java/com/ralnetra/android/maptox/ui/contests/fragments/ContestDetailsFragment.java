/*
 * Shows the details of the one Contest passed in the fragment arguments. onCreateView binds the
 * text views, reads the contest, fills the prize, description, location, rider-type, duration and
 * date texts for the device locale, and then sends an analytics event. The setters write into the
 * view fields, so initControls has to run before setSelectedContest. An optional text that comes
 * out null hides its view instead of leaving a blank line.
 */
package com.ralnetra.android.maptox.ui.contests.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.ui.fragment.BaseFragment;
import com.ralnetra.android.maptox.util.DateHelper;
import com.ralnetra.android.maptox.util.LanguageHelper;

import java.util.List;

public class ContestDetailsFragment extends BaseFragment  {

    private TextView mPrize1TextView;
    private TextView mPrize2TextView;
    private TextView mPrize3TextView;
    private TextView mPrizeOtherTextView;
    private TextView mContestDescriptionTextView;
    private TextView mTimeTextView;
    private TextView mDateTextView;
    private TextView mLocationTextView;
    private TextView mRiderTypeTextView;

    /**
     * Read from the "contest" argument. When that key is absent this stays null: no text is
     * filled, the views keep their layout defaults and no event is sent.
     */
    private Contest mSelectedContest;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contest_description_layout, container, false);

        initControls(view);

        mSelectedContest = (Contest) getArguments().getSerializable("contest");

        setSelectedContest();

        // Mixpanel event
        if (mSelectedContest != null){
            List<Integer> areaIds = mSelectedContest.getAreaIds();
            // The event's contest scope is "local" when the area id list has entries and "global"
            // when it is null or empty. For example, area ids [4, 7] give "local".
            String contestType = "global";
            if (areaIds != null && !areaIds.isEmpty())
                contestType = "local";

            // This runs on every view creation, so the same contest is reported again each time
            // its view is rebuilt.
            MixPanelManager.trackOpenContestDetailsEvent(mSelectedContest.getId(), contestType);

        }

        return view;
    }


    /**
     * Every later setter writes straight into these fields and assumes each lookup found its view
     * in contest_description_layout.
     */
    private void initControls(View view){
        mPrize1TextView = (TextView) view.findViewById(R.id.prize1Text);
        mPrize2TextView = (TextView) view.findViewById(R.id.prize2Text);
        mPrize3TextView = (TextView) view.findViewById(R.id.prize3Text);
        mPrizeOtherTextView = (TextView) view.findViewById(R.id.prizeOtherText);
        mContestDescriptionTextView = (TextView) view.findViewById(R.id.contestDescriptionText);
        mTimeTextView = (TextView) view.findViewById(R.id.timeText);
        mDateTextView = (TextView) view.findViewById(R.id.dateText);
        mLocationTextView = (TextView) view.findViewById(R.id.locationText);
        mRiderTypeTextView = (TextView) view.findViewById(R.id.riderTypeText);

    }

    private void setSelectedContest(){
        if (mSelectedContest != null) {
            // The locale is looked up once and passed to both translated setters, so all texts use
            // the same language.
            String localeString = LanguageHelper.getLocaleString(getActivity());

            setDuration();
            setDescription(localeString);
            setPrizes(localeString);
        }
    }



    /**
     * This method sets prize related texts to UI.
     */
    private void setPrizes(String localeString){

        // Prize 1
        String prize1String = null;
        // Each rank's translations object is optional. When it is null, or returns null for the
        // locale, the string stays null and that prize view is hidden, so a contest with only a
        // first-rank reward shows a single prize line.
        if (mSelectedContest.getFirstRankRewardTranslations() != null)
            prize1String = mSelectedContest.getFirstRankRewardTranslations().getStringByLocale(localeString);

        // Prize 2
        String prize2String =null;
        if (mSelectedContest.getSecondRankRewardTranslations() != null)
            prize2String = mSelectedContest.getSecondRankRewardTranslations().getStringByLocale(localeString);

        // Prize 3
        String prize3String = null;
        if (mSelectedContest.getThirdRankRewardTranslations() != null)
            prize3String = mSelectedContest.getThirdRankRewardTranslations().getStringByLocale(localeString);

        // Other prize (not 1st or 2nd or 3rd)
        String prizeOtherString =null;
        // This covers every rank after the third.
        if (mSelectedContest.getOtherRankRewardTranslations() != null)
            prizeOtherString = mSelectedContest.getOtherRankRewardTranslations().getStringByLocale(localeString);


        // Setup visibilities
        setCorrectVisibiltyAndText(prize1String, mPrize1TextView);
        setCorrectVisibiltyAndText(prize2String, mPrize2TextView);
        setCorrectVisibiltyAndText(prize3String, mPrize3TextView);
        setCorrectVisibiltyAndText(prizeOtherString, mPrizeOtherTextView);

    }

    /**
     * This method sets description related texts to UI.
     */
    private void setDescription(String localeString) {

        // Description
        String contestDescriptionString = null;
        if (mSelectedContest.getDescriptionTranslations() != null)
            contestDescriptionString = mSelectedContest.getDescriptionTranslations().getStringByLocale(localeString);

        // Location
        String locationString = null;
        if (mSelectedContest.getVenueTranslations() != null)
            locationString = mSelectedContest.getVenueTranslations().getStringByLocale(localeString);

        // User rider types
        String riderTypeString = null;
        // Allowed rider types are joined with "/", so ["a", "b"] becomes "a/b". An empty list
        // joins to "", which is not null, so that view stays visible with empty text.
        if (mSelectedContest.getAllowedUserRiderTypes() != null)
            riderTypeString = TextUtils.join("/", mSelectedContest.getAllowedUserRiderTypes());


        //Setup visibilities
        setCorrectVisibiltyAndText(contestDescriptionString, mContestDescriptionTextView);
        setCorrectVisibiltyAndText(locationString, mLocationTextView);
        setCorrectVisibiltyAndText(riderTypeString, mRiderTypeTextView);


    }

    /**
     * Unlike the other setters, this always writes both of its views and never hides them.
     */
    private void setDuration(){
        // Duration
        int numberOfDays = mSelectedContest.getParticipationPeriod();
        StringBuilder timeString = new StringBuilder()
                .append(numberOfDays)
                .append(" ");

        // Only exactly 1 takes the singular resource, and both 0 and 2 take the plural. For
        // example, 3 gives "3 " followed by the days_tracking text.
        if (numberOfDays == 1)
            timeString.append(getResources().getString(R.string.day_tracking));
        else
            timeString.append(getResources().getString(R.string.days_tracking));

        mTimeTextView.setText(timeString);

        // Duration start - end date
        StringBuilder duration = new StringBuilder();
        final String defaultDateFormat = "dd.MM.yyyy";
        // Both epoch values use the same fixed numeric pattern, which does not depend on the
        // locale. The result reads "start - end" as two dd.MM.yyyy dates.
        String startDateFormatted = DateHelper.convertEpochToLocalHumanDate(defaultDateFormat, mSelectedContest.getStartsAt());
        String endDateFormatted = DateHelper.convertEpochToLocalHumanDate(defaultDateFormat, mSelectedContest.getEndsAt());
        duration.append(startDateFormatted).append(" - ").append(endDateFormatted);


        mDateTextView.setText(duration);
    }

    /**
     * Any non-null text is shown, even an empty one, and null sets the view to GONE. Nothing sets
     * it back to VISIBLE, so this relies on each onCreateView inflating fresh views.
     */
    private void setCorrectVisibiltyAndText(String text, TextView setText){
        if (text != null)
            setText.setText(text);
        else
            setText.setVisibility(View.GONE);
    }

}
