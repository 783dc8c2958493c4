/*
 * Supplies the Maps info window for the marker preview, choosing one of four layouts by whether
 * the image path and description are empty. Each call to getInfoWindow inflates a new view and
 * rebinds the view fields. setLayout then fills or hides parts of that view. getInfoWindow also
 * moves the window's anchor and makes the marker icon fully transparent, so only the window is
 * visible. The resort name in every layout is read from SessionManager's current branded info.
 */
package com.ralnetra.android.maptox.ui.adventure.actions.marker;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.util.DisplayUtil;
import com.ralnetra.android.maptox.util.Helper;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final LayoutInflater mLayoutInflater;
    /**
     * Image path and description are fixed at construction; setLayout branches on whether each is
     * null or empty.
     */
    private String mMarkerImageFilePath;
    private String mMarkerDescription;
    /**
     * The view fields below are reassigned on every getInfoWindow call, so the layout helpers
     * always act on the most recently inflated view.
     */
    private TextView mTextDescriptionTextView;
    private TextView mResortNameTextView;
    private Context mContext;
    private ImageView mMarkerImage;
    private RelativeLayout mImageAndLocationRelativeLayout;
    private RelativeLayout mUserContentDescription;
    private RelativeLayout mNoUserContentDescription;
    /**
     * Bound to the same view id as mUserContentDescription; only normalLayoutNoText resizes it.
     */
    private RelativeLayout mDescriptionContainerRelativeLayout;
    private TextView mHiddenResortNameTextView;
    private ImageView mGradientImageView;


    public CustomInfoWindowAdapter(Context context, String markerImageFilePath, String text) {

        mLayoutInflater = LayoutInflater.from(context);
        mMarkerImageFilePath = markerImageFilePath;
        mMarkerDescription = text;
        mContext = context;
    }

    /**
     * @return infowindow view with image,description and resort name
     */

    @SuppressWarnings("ResourceType")
    @Override
    public View getInfoWindow(Marker marker) {

        // A new view is inflated with no parent for each request, since Maps takes the returned
        // view as a standalone window.
        final View infowindow = mLayoutInflater.inflate(R.layout.infowindow_adapter_layout, null);

        mResortNameTextView = (TextView) infowindow.findViewById(R.id.infowindow_resort_name_tv);
        mTextDescriptionTextView = (TextView) infowindow.findViewById(R.id.infowindow_description_tv);
        mMarkerImage = (ImageView) infowindow.findViewById(R.id.infowindow_main_image_iv);
        mGradientImageView = (ImageView) infowindow.findViewById(R.id.infowindow_gradient_iv);
        mImageAndLocationRelativeLayout = (RelativeLayout) infowindow.findViewById(R.id.infowindow_image_and_location_container_rl);
        mUserContentDescription = (RelativeLayout) infowindow.findViewById(R.id.infowindow_content_description_rl);
        mNoUserContentDescription = (RelativeLayout) infowindow.findViewById(R.id.infowindow_nocontent_hidden_rl);
        mDescriptionContainerRelativeLayout = (RelativeLayout) infowindow.findViewById(R.id.infowindow_content_description_rl);

        mHiddenResortNameTextView = (TextView) infowindow.findViewById(R.id.infowindow_resort_name_hidden_tv);


        //set layout according to if there is no image/description or both
        setLayout();

        // position the info window relative to the marker
        marker.setInfoWindowAnchor(0.55f, 1.25f);

        // Hide the whole default marker
        marker.setAlpha(0);

        // The anchor (0.55, 1.25) is given in fractions of the icon size, against the default
        // (0.5, 0) at its top centre. It sits a quarter of the icon height below the icon's bottom
        // edge. Alpha 0 leaves only the window visible.
        return infowindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Maps asks for contents only when getInfoWindow returns null, which it never does here.
        return null;
    }

    /**
     * Check if there is any image or description to basically update layout
     */

    private void setLayout() {

        // Four cases: no image and no text hides both blocks, no image shows text only, no text
        // shows the image with a short container, and both present uses normalLayout.
        if (Helper.isStringNullOrEmpty(mMarkerImageFilePath)) {

            if (Helper.isStringNullOrEmpty(mMarkerDescription))
                noUserImageAndTextlayout();
            else
                noUserImageLayout();

        } else {
            if (Helper.isStringNullOrEmpty(mMarkerDescription))
                normalLayoutNoText();

            else
                normalLayout();
        }

    }

    private void normalLayout() {

        DisplayUtil.setFullImageFromFilePath(mMarkerImageFilePath, mMarkerImage);
        // A null resort name leaves the layout's default text unchanged.
        String currentResort = SessionManager.getCurrentState().getCurrentFullBrandedInfo().getName();
        if (currentResort != null) {
            mResortNameTextView.setText(currentResort);
        }
        mTextDescriptionTextView.setText(mMarkerDescription);
    }

    private void normalLayoutNoText() {

        DisplayUtil.setFullImageFromFilePath(mMarkerImageFilePath, mMarkerImage);
        String currentResort = SessionManager.getCurrentState().getCurrentFullBrandedInfo().getName();
        if (currentResort != null) {
            mResortNameTextView.setText(currentResort);
        }
        // Setting the empty or null description clears any text from the layout.
        mTextDescriptionTextView.setText(mMarkerDescription);

        /**
         * Dynamic layout height for description
         */
        LinearLayout.LayoutParams gradientlayoutParams;

        int dp = 30;
        // applyDimension multiplies dp by the display density, so 30 dp becomes 60 px at density
        // 2.0 and 90 px at 3.0, rounded to the nearest pixel.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics()));
        // Full width is kept and the height is fixed at that size; LinearLayout params take effect
        // only if the container's parent is a LinearLayout.
        gradientlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px);

        mDescriptionContainerRelativeLayout.setLayoutParams(gradientlayoutParams);

    }

    private void noUserImageLayout() {
        // With no image, the main picture is removed and the gradient view is filled with the blue
        // colour resource.
        mMarkerImage.setVisibility(View.GONE);
        mGradientImageView.setImageResource(R.color.blue);
        String currentResort = SessionManager.getCurrentState().getCurrentFullBrandedInfo().getName();
        if (currentResort != null) {
            mResortNameTextView.setText(currentResort);
        }
        mTextDescriptionTextView.setText(mMarkerDescription);
    }

    private void noUserImageAndTextlayout() {
        // With neither image nor text, both content blocks are hidden and the placeholder
        // container shows the resort name in its own text view.
        mImageAndLocationRelativeLayout.setVisibility(View.GONE);
        mUserContentDescription.setVisibility(View.GONE);
        mNoUserContentDescription.setVisibility(View.VISIBLE);
            String currentResort = SessionManager.getCurrentState().getCurrentFullBrandedInfo().getName();
            if (currentResort != null) {
                mHiddenResortNameTextView.setText(currentResort);
        }
    }
}
