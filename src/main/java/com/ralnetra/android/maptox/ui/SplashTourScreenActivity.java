/*
 * Builds a swipeable pager of three tour pages. Each page's image, title and text come from three
 * parallel resource arrays, and each page is a TourPageFragment told its index through its
 * arguments. A circle indicator follows the pager. Login and registration run as activities
 * started for a result, and the tour closes only when one returns RESULT_OK. The guest button
 * marks the session as tryout, then goes straight to the tracker and closes the tour.
 */
package com.ralnetra.android.maptox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.configs.FragmentConstants;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.ui.authentication.MapToSnowLoginActivity;
import com.ralnetra.android.maptox.ui.authentication.MapToSnowRegisterActivity;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * First screens of a user who is not logged in: a few tour pages and the three ways in: log in,
 * register, or try the app out as a guest.
 */
public class SplashTourScreenActivity extends AppCompatActivity {

    /**
     * The three arrays are parallel: index i of each belongs to page i. getCount uses the titles'
     * length, so all three must keep the same length or a page index runs past the shorter arrays.
     */
    private static final int[] PAGE_TITLES = {R.string.splash_tour_title_1, R.string.splash_tour_title_2,
            R.string.splash_tour_title_3};
    private static final int[] PAGE_TEXTS = {R.string.splash_tour_text_1, R.string.splash_tour_text_2,
            R.string.splash_tour_text_3};
    private static final int[] PAGE_IMAGES = {R.drawable.core_lib_icon_rider_mountainbike, R.drawable.basis_pins,
            R.drawable.first_place};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_tour_screen);

        ViewPager pager = (ViewPager) findViewById(R.id.splash_tour_viewpager);
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position.
        // After that, the fragment manager keeps and restores the page fragments, arguments
        // included.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                TourPageFragment page = new TourPageFragment();
                Bundle arguments = new Bundle();
                // The index goes in the arguments rather than a constructor, so it survives when
                // the system recreates the fragment through its no-argument constructor.
                arguments.putInt(FragmentConstants.SPLASH_TOUR_PAGE_INDEX, position);
                page.setArguments(arguments);
                return page;
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }
        });
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.splash_tour_indicator);
        indicator.setViewPager(pager);
        // Snap makes the indicator jump to the new page instead of following the swipe.
        indicator.setSnap(true);

        ((Button) findViewById(R.id.splash_tour_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result so that onActivityResult can close the tour after a
                // successful login. This request code is one of the two it accepts.
                startActivityForResult(new Intent(SplashTourScreenActivity.this, MapToSnowLoginActivity.class),
                        FragmentConstants.LOGIN_REQUEST_CODE);
            }
        });
        ((Button) findViewById(R.id.splash_tour_register)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SplashTourScreenActivity.this, MapToSnowRegisterActivity.class),
                        FragmentConstants.REGISTER_REQUEST_CODE);
            }
        });
        ((Button) findViewById(R.id.splash_tour_tryout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest is a session without a stored user.
                SessionManager.setTryout(true);
                // finish takes the tour off the back stack, so Back from the tracker does not
                // return here.
                startActivity(new Intent(SplashTourScreenActivity.this, TrackerSlidingActivity.class));
                finish();
            }
        });
    }

    /**
     * Login and registration open the next screen themselves and report RESULT_OK; the tour then
     * closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as RESULT_CANCELED when the user backs out, leaves the tour open
        // for another choice.
        if ((requestCode == FragmentConstants.LOGIN_REQUEST_CODE || requestCode == FragmentConstants.REGISTER_REQUEST_CODE)
                && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * One tour page, chosen by its index argument.
     */
    public static class TourPageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.splash_tour_page, container, false);
            // getItem always sets this argument. The index picks the same slot in all three
            // arrays; for example, index 1 shows the second image, title and text.
            int index = getArguments().getInt(FragmentConstants.SPLASH_TOUR_PAGE_INDEX);
            ((ImageView) view.findViewById(R.id.splash_tour_page_image)).setImageResource(PAGE_IMAGES[index]);
            ((TextView) view.findViewById(R.id.splash_tour_page_title)).setText(PAGE_TITLES[index]);
            ((TextView) view.findViewById(R.id.splash_tour_page_text)).setText(PAGE_TEXTS[index]);
            return view;
        }
    }
}
