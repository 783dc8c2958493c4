package com.jalmeria.instantfeedback.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import com.jalmeria.instantfeedback.R;

/**
 * Location helpers: a GPS check and degrees-minutes-seconds formatting.
 */
public class MapsUtil {
    public static final String COORDS_LAT = "lat";
    public static final String COORDS_LNG = "lng";

    /**
     * If location provider is not enabled show toast. Permissions have to be
     * checked outside this method.
     * @param context   calling activities context
     * @return          status of gps to callee
     */
    public static boolean checkForLocationEnabled(Context context) {
        LocationManager manager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);

        boolean locationUnawareWarning = false;

        // Only the GPS provider is checked, so network-only location counts as not enabled.
        // Returns true only when GPS is on; otherwise the toast is shown and false is returned.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(context,
                    context.getString(R.string.add_information_location_not_enabled),
                    Toast.LENGTH_LONG).show();
            locationUnawareWarning = false;
        } else {
            locationUnawareWarning = true;
        }

        return locationUnawareWarning;
    }

    /**
     * Convert decimal coordinates to a degrees, minutes and seconds string
     * @param coord     coordinate to convert
     * @param type      lat or lng coordinate type for 'N' or 'S' etc.
     * @return          formatted coords string
     */
    public static String convertCoords(double coord, String type, Context context) {
        String coordsString;

        if (type.equals(MapsUtil.COORDS_LAT)) {
            // FORMAT_SECONDS yields "deg:min:sec", with the sign on the degrees only. For example,
            // -33.8688 gives "-33:52:7.68", which prints as "S", 33, "52", 7.68.
            String[] splitCoord = Location.convert(coord, Location.FORMAT_SECONDS).split(":");
            String degrees = splitCoord[0];
            String minutes = splitCoord[1];
            // Location.convert uses the default locale's decimal separator, so a comma is replaced
            // before parsing the seconds as a float.
            String seconds = splitCoord[2].replace(",", ".");

            // 'N' for North hemisphere, 'S' for South hemisphere
            int iDeegres = Integer.parseInt(degrees);
            String firstElement;
            // The hemisphere comes from the sign of coord, and Math.abs drops the sign from the
            // degrees. A value of exactly 0 gives "S" here and "W" for longitude.
            if (coord > 0) {
                firstElement = "N";
            } else {
                firstElement = "S";
            }

            // The google_map_coords format receives, in order: hemisphere letter, absolute
            // degrees, minutes string and seconds float.
            coordsString = String.format(context.getString(R.string.google_map_coords),
                    firstElement, Math.abs(iDeegres), minutes, Float.valueOf(seconds));
        } else if (type.equals(MapsUtil.COORDS_LNG)) {
            String[] splitCoord = Location.convert(coord, Location.FORMAT_SECONDS).split(":");
            String degrees = splitCoord[0];
            String minutes = splitCoord[1];
            String seconds = splitCoord[2].replace(",", ".");

            // 'E' for East longitude, 'W' for West longitude
            int iDeegres = Integer.parseInt(degrees);
            String firstElement;
            if (coord > 0) {
                firstElement = "E";
            } else {
                firstElement = "W";
            }

            coordsString = String.format(context.getString(R.string.google_map_coords),
                    firstElement, Math.abs(iDeegres), minutes, Float.parseFloat(seconds));
        } else {
            // Any type other than COORDS_LAT or COORDS_LNG returns "".
            coordsString = "";
        }

        return coordsString;
    }

    // Values for fallback latitude, longitude and altitude if location is not detected
    public static final double DEFAULT_LAT = 0.0;
    public static final double DEFAULT_LNG = 0.0;
    public static final double DEFAULT_ALT = 0.0;
}
