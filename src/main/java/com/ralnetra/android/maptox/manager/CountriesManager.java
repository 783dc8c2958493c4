/*
 * Holds the localized country names and their three-letter codes in two TreeMaps, built in the
 * constructor from parallel resource and code arrays. Lookups go both ways: name to code, and code
 * to name, with fallbacks to the "unknown" entry. The name list it returns is sorted by the
 * natural String order of the localized names.
 */
package com.ralnetra.android.maptox.manager;

import android.content.res.Resources;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maps localized country names to country codes and back.
 */

public class CountriesManager {
    /**
     * Maps localized name to code; the TreeMap keeps the keys in case-sensitive String order, not
     * in locale collation order.
     */
    private Map<String, String> mNameCode;
    /**
     * Reverse map from code to localized name.
     */
    private Map<String, String> mCodeName;
    /**
     * A single list reused by getCountriesByUserLang.
     */
    private List<String> mCountries;

    /**
     * Load country names from string resources into our containers
     */
    public CountriesManager() {
        mNameCode = new TreeMap<>();
        mCodeName = new TreeMap<>();
        mCountries = new ArrayList<>();


        // Parallel to resourceCodes: entry i of this array pairs with entry i of that one
        // (country_de with "GER", for example). Both arrays must keep the same order and length;
        // an extra name here would overrun the codes array.
        int resourceNames[] = {
                R.string.country_ar,
                R.string.country_at,
                R.string.country_be,
                R.string.country_br,
                R.string.country_bu,
                R.string.country_ca,
                R.string.country_cl,
                R.string.country_cn,
                R.string.country_hr,
                R.string.country_cz,
                R.string.country_dk,
                R.string.country_et,
                R.string.country_fi,
                R.string.country_fr,
                R.string.country_de,
                R.string.country_hu,
                R.string.country_in,
                R.string.country_ir,
                R.string.country_it,
                R.string.country_jp,
                R.string.country_la,
                R.string.country_le,
                R.string.country_li,
                R.string.country_lu,
                R.string.country_nl,
                R.string.country_no,
                R.string.country_pl,
                R.string.country_po,
                R.string.country_ro,
                R.string.country_ru,
                R.string.country_sb,
                R.string.country_sk,
                R.string.country_si,
                R.string.country_es,
                R.string.country_se,
                R.string.country_ch,
                R.string.country_tk,
                R.string.country_gb,
                R.string.country_uk,
                R.string.country_us,
                R.string.country_xx
        };
        // The last code, "unknown", is the fallback key used by both lookup methods.
        String resourceCodes[] = {
                "ARG",
                "AUT",
                "BEL",
                "BRA",
                "BUL",
                "CAN",
                "CHL",
                "CHN",
                "CRO",
                "CZE",
                "DEN",
                "EST",
                "FIN",
                "FRA",
                "GER",
                "HUN",
                "IND",
                "IRL",
                "ITA",
                "JPN",
                "LAT",
                "LIE",
                "LTU",
                "LUX",
                "NED",
                "NOR",
                "POL",
                "POR",
                "ROU",
                "RUS",
                "SRB",
                "SVK",
                "SLO",
                "ESP",
                "SWE",
                "SUI",
                "TUR",
                "GBR",
                "UKR",
                "USA",
                "unknown"};

        Resources resources = MapsToSnowApplication.getAppContext().getResources();
        // If two resources resolve to the same localized string, the later pair overwrites the
        // earlier one in mNameCode.
        for (int i = 0; i < resourceNames.length; i++) {
            mNameCode.put(resources.getString(resourceNames[i]), resourceCodes[i]);
            mCodeName.put(resourceCodes[i], resources.getString(resourceNames[i]));
        }
    }

    /**
     * Clears and refills the same list instance on every call, so a list returned earlier changes
     * along with it.
     */
    public List<String> getCountriesByUserLang() {
        mCountries.clear();
        for (Map.Entry<String, String> entry : mNameCode.entrySet()) {
            mCountries.add(entry.getKey());
        }
        return mCountries;
    }

    /**
     * Despite the parameter name, it expects a code. For example, "AUT" returns the string of
     * R.string.country_at, and an unknown code such as "XYZ" returns the name stored for
     * "unknown".
     */
    public String getSelectedCountryName(String countryName) {
        String country2 = this.mCodeName.get(countryName);
        if(country2 == null)
            return this.mCodeName.get("unknown");

        return country2;
    }

    /**
     * Expects a localized name and returns its code, or "unknown" when the name is absent. A null
     * argument makes the TreeMap lookup throw.
     */
    public String getCountryCodeByIndex(String countryIndex) {
        boolean containsKey = mNameCode.containsKey(countryIndex);
        if (containsKey) {
            return mNameCode.get(countryIndex);
        }
        return "unknown";
    }
}
