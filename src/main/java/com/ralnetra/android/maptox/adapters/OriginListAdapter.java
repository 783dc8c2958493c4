/*
 * Shows country names as text rows. When hosted by SettingsHomeCountryActivity, it marks the row
 * whose country code equals the signed-in user's stored home country with a blue color and a
 * checkmark. Rows are recycled without a holder, so the title view is looked up on every bind and
 * its color and drawable are reset each time.
 */
package com.ralnetra.android.maptox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.ProfileDatabaseProcessor;
import com.ralnetra.android.maptox.manager.CountriesManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.ui.settings.SettingsHomeCountryActivity;

import java.util.List;

public class OriginListAdapter extends ArrayAdapter<String> {

    private List<String> data;
    private Context context;
    private LayoutInflater inflater;
    private CountriesManager countriesManager;
    private ProfileDatabaseProcessor profileProcessor;

    public OriginListAdapter(Context context, List<String> data, boolean isGlobal) {
        // The resource id 0 is never used for inflation because getView is overridden and inflates
        // its own row layout.
        super(context, 0, data);
        this.data = data;
        this.context = context;
        profileProcessor = new ProfileDatabaseProcessor();
        countriesManager = new CountriesManager();
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        ViewGroup row;
        if (convertView == null) {
            row = (ViewGroup) inflater.inflate(R.layout.choose_origin_row, null);
        } else {
            row = (ViewGroup) convertView;
        }

        TextView title = (TextView) row.findViewById(R.id.originTitle);

        if (title != null) {
            title.setText(data.get(pos).toString());
            // The default color is reapplied on every bind so that a recycled row loses an earlier
            // highlight.
            title.setTextColor(context.getApplicationContext().getResources().getColor(R.color.choose_origin_row_text_color));
        }


        if (context instanceof SettingsHomeCountryActivity) {
            // Clears any checkmark a recycled row still carries before deciding whether this row
            // gets one.
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // CountriesManager turns the displayed name into a country code, which is compared
            // with the stored home-country code.
            String selectedName = countriesManager.getCountryCodeByIndex(data.get(pos).toString());
            // The session user and their profile row are fetched again for every row that is
            // bound.
            int currentUserId = SessionManager.getUserToken().getId();
            User user = profileProcessor.getUserById(currentUserId);

            // mark the user's current home country
            if (user != null) {
                // compareTo returning 0 means the strings are equal, so only an exact code match
                // is highlighted.
                if (selectedName.compareTo(user.getString("user_home_country")) == 0) {
                    title.setTextColor(context.getApplicationContext().getResources().getColor(R.color.selected_origin_blue));
                    title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_checkmark, 0);
                }
            }
        }
        return row;
    }


}
