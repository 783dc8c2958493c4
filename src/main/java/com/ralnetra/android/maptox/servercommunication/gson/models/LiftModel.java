/*
 * Converts a lift JSON object, with its list of geoPoints, into a Lift ORM object that carries its
 * points as related LiftPoints. getOrmObject sets the lift's own columns, then asks each nested
 * LiftGeoPoint to build a LiftPoints tied to the same lift id and resort id and appends it to the
 * lift. The resort id is not part of the lift JSON, so the caller must supply it.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import com.google.gson.annotations.SerializedName;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.ralnetra.android.maptox.models.Lift;
import com.ralnetra.android.maptox.models.LiftPoints;

import java.util.List;

public class LiftModel {

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("type")
    private String mType;
    @SerializedName("version")
    private int mVersion;
    @SerializedName("importedFrom")
    private String mImportedFrom;
    @SerializedName("geoPoints")
    private List<LiftGeoPoint> mPoints;

    /**
     * A ColumnNotFoundException from any setValue stops the remaining work, including appending
     * points, and the partly built lift is still returned.
     */
    public Lift getOrmObject(int resortId) {

        Lift lift = new Lift();

        try {
            lift.setValue("lift_id", mId);
            lift.setValue("lift_resort_id", resortId);
            lift.setValue("lift_name", mName);
            lift.setValue("lift_imported_from", mImportedFrom);
            lift.setValue("lift_type", mType);
            lift.setValue("lift_version", mVersion);
            // Points are appended in list order, but their own index field is what records their
            // position in the polygon.
            for (LiftGeoPoint point : mPoints) {
                lift.appendRelatedModels(point.getOrmObject(mId, resortId));
            }
        } catch (ColumnNotFoundException e) {
            e.printStackTrace();
        }

        return lift;
    }

    /**
     * One point of a lift's path as parsed from geoPoints; the setters let its coordinates be
     * changed before conversion.
     */
    public static class LiftGeoPoint {

        @SerializedName("index")
        private int mIndex;
        @SerializedName("latitude")
        private double mLat;
        @SerializedName("longitude")
        private double mLon;

        public double getLat() {
            return mLat;
        }

        public void setLat(double lat) {
            this.mLat = lat;
        }

        public double getLon() {
            return mLon;
        }

        public void setLon(double lon) {
            this.mLon = lon;
        }

        /**
         * The lift and resort ids are passed in because the point JSON carries neither. A missing
         * column prints the trace, and the point is returned with only the columns set so far.
         */
        public LiftPoints getOrmObject(int liftId, int resortId) {
            LiftPoints point = new LiftPoints();
            try {
                point.setValue("lift_point_polygon_index", mIndex);
                point.setValue("lift_point_lift_id", liftId);
                point.setValue("lift_point_resort_id", resortId);
                point.setValue("lift_point_polygon_latitude", mLat);
                point.setValue("lift_point_polygon_longitude", mLon);
            } catch (ColumnNotFoundException e) {
                e.printStackTrace();
            }
            return point;
        }
    }

}
