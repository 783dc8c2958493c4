/*
 * Reads and writes map-area data through an ORM query builder: area boxes and their polygons,
 * branding and localized strings, pistes, lifts, sponsorships, and the current user's selected
 * resorts. Each method takes a fresh builder from getQueryBuilder, sets a model, adds where
 * clauses, and fetches one row or a list. The where clauses are either QueryClause.equal
 * conditions or raw SQL text built by string concatenation. Language-specific lookups filter on
 * the inherited mLocale, and the selected-resort methods use the last user id from
 * mSharedPreferences. Exceptions raised inside a query are caught and printed, so most methods
 * return null both on failure and when nothing was fetched.
 */
package com.ralnetra.android.maptox.database;

import com.google.android.gms.maps.model.LatLng;
import com.dalvezo.orm.QueryBuilder;
import com.dalvezo.orm.QueryClause;
import com.ralnetra.android.maptox.manager.ResortManager;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.models.AreaLocalizedStrings;
import com.ralnetra.android.maptox.models.AreaPolygon;
import com.ralnetra.android.maptox.models.BrandedInfo;
import com.ralnetra.android.maptox.models.Lift;
import com.ralnetra.android.maptox.models.LiftPoints;
import com.ralnetra.android.maptox.models.Piste;
import com.ralnetra.android.maptox.models.PistePoints;
import com.ralnetra.android.maptox.models.SelectedResort;
import com.ralnetra.android.maptox.models.Sponsorship;
import com.ralnetra.android.maptox.models.SponsorshipDescription;

import java.util.ArrayList;
import java.util.List;

public class AreasDatabaseProcessor extends DatabaseProcessor {

    /**
     * Fetches the polygons whose area_polygon_area_box_id equals the given box id; the result
     * stays null if the query throws.
     */
    public List<AreaPolygon> getPolygonsByBoxId(int id) {
        List<AreaPolygon> polygons = null;
        try {
            QueryBuilder<AreaPolygon> query = getQueryBuilder();
            polygons = query.setModel(new AreaPolygon())
                    .where(QueryClause.equal("area_polygon_area_box_id", id)).fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return polygons;
    }

    /**
     * The limit of one plus fetchRow yields just the first box in area_box_updated_at order, using
     * direction flag 1.
     */
    public AreaBox getLastUpdatedAreaBox() {
        AreaBox box = null;
        try {
            QueryBuilder<AreaBox> query = getQueryBuilder();
            query.setModel(new AreaBox());
            query.order("area_box_updated_at", 1);
            query.limit(1);
            box = query.fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return box;
    }

    /**
     * Passes isVisibleOnly as false, so boxes are not filtered on area_box_visible.
     */
    public List<AreaBox> getBoxesByLayer(int layer) {
        return getBoxesByLayer(layer, false);
    }

    public List<AreaBox> getBoxesByLayer(int layer, boolean isVisibleOnly) {
        List<AreaBox> boxes = null;
        try {
            AreaBox resortBox = new AreaBox();
            QueryBuilder<AreaBox> query = getQueryBuilder();
            query.setModel(resortBox)
                    .where(QueryClause.equal("area_box_layer", layer));
            if (isVisibleOnly) {
                // Added only when isVisibleOnly is set, as a further where clause next to the
                // layer condition.
                query.where(QueryClause.equal("area_box_visible", 1));
            }
            boxes = query.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return boxes;
    }

    /**
     * Applies the same layer and visibility filters as the two-argument overload, then keeps a
     * window around the given point. The center latitude must lie within a fixed 1.36 of lat, and
     * the center longitude within a bound that depends on the latitude. Both limits are raw SQL
     * text built from the double values.
     */
    public List<AreaBox> getBoxesByLayer(int layer, boolean isVisibleOnly, double lat, double longitude) {
        List<AreaBox> boxes = null;
        try {
            AreaBox resortBox = new AreaBox();
            QueryBuilder<AreaBox> query = getQueryBuilder();
            query.setModel(resortBox)
                    .where(QueryClause.equal("area_box_layer", layer));
            if (isVisibleOnly) {
                query.where(QueryClause.equal("area_box_visible", 1));
            }

            // The longitude window comes from ResortManager for this latitude, unlike the fixed
            // latitude window below.
            double maxLongitudeDifferenceFromAreaCenter = ResortManager.maxLongitudeDifferenceForLatitude(lat);
            // For longitude 7.2 and a bound of 2.0, this yields the text
            // (ABS(7.2-area_box_center_longituder)<2.0).
            String longitudeLimitWhereClause = "(ABS(" +
                    longitude +
                    "-" +
                    "area_box_center_longituder" +
                    ")" +
                    "<" +
                    maxLongitudeDifferenceFromAreaCenter +
                    ")";
            // For lat 46.5, this adds (ABS(46.5-area_box_center_latitude)<1.36).
            query.where("(ABS(" + lat + "-" + "area_box_center_latitude" + ")<" + 1.36 + ")");
            query.where(longitudeLimitWhereClause);

            boxes = query.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return boxes;
    }

    /**
     * Returns every box of one resort area, ordered by area_box_layer and then by area_box_id,
     * both with direction flag 0.
     */
    public List<AreaBox> getBoxesByResortId(int resortId) {
        List<AreaBox> boxes = null;
        try {
            AreaBox resortBox = new AreaBox();
            QueryBuilder<AreaBox> query = getQueryBuilder();
            boxes = query.setModel(resortBox)
                    .where(QueryClause.equal("area_box_resort_area_id", resortId))
                    .order("area_box_layer", 0)
                    .order("area_box_id", 0)
                    .fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return boxes;
    }

    /**
     * Narrows to one resort area and one exact layer; compare getBoxesByLayerOrObove, which
     * accepts any layer from the given one upward.
     */
    public List<AreaBox> getBoxesByLayer(int layer, int resortId) {
        List<AreaBox> boxes = null;
        try {
            AreaBox resortBox = new AreaBox();
            QueryBuilder<AreaBox> query = getQueryBuilder();
            boxes = query.setModel(resortBox)
                    .where(QueryClause.equal("area_box_resort_area_id", resortId))
                    .where(QueryClause.equal("area_box_layer", layer))
                    .fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return boxes;
    }

    public List<AreaBox> getBoxesByLayerOrObove(int layer, int resortId) {
        List<AreaBox> boxes = null;
        try {
            AreaBox resortBox = new AreaBox();
            QueryBuilder<AreaBox> query = getQueryBuilder();
            boxes = query.setModel(resortBox)
                    .where(QueryClause.equal("area_box_resort_area_id", resortId))
                    .where("area_box_layer" + ">= " + layer)
                    .order("area_box_layer", 1)
                    .fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return boxes;
    }

    /**
     * Fetches only the box row by id, without the BrandedInfo and AreaLocalizedStrings joins that
     * getAreaBoxById adds.
     */
    public AreaBox getAreaBoxIdWithoutJoinModels(int boxId) {
        AreaBox box = null;

        try {
            QueryBuilder<AreaBox> query = getQueryBuilder();
            box = query.setModel(new AreaBox()).where(QueryClause.equal("area_box_id", boxId))
                    .fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return box;
    }

    /**
     * Joins branding and localized strings, but unlike getResortById it does not restrict
     * area_localized_strings_language to mLocale.
     */
    public AreaBox getAreaBoxById(int boxId) {
        AreaBox box = null;

        try {
            QueryBuilder<AreaBox> query = getQueryBuilder();
            box = query.setModel(new AreaBox()).joinModel(new BrandedInfo())
                    .joinModel(new AreaLocalizedStrings())
                    .where(QueryClause.equal("area_box_id", boxId))
                    .fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return box;
    }

    /**
     * Despite the method name, the argument is matched against area_box_id. The localized strings
     * are limited to the current mLocale.
     */
    public AreaBox getResortById(int areaBoxId) {
        AreaBox box = null;
        try {
            QueryBuilder<AreaBox> query = getQueryBuilder();
            box = query.setModel(new AreaBox())
                    .joinModel(new BrandedInfo())
                    .joinModel(new AreaLocalizedStrings())
                    .where(QueryClause.equal("area_localized_strings_language", mLocale))
                    .where("area_box_id" + " = " + areaBoxId)
                    .fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return box;
    }

    /**
     * Returns the single BrandedInfo row keyed by branded_info_area_box_id, or null.
     */
    public BrandedInfo getBrandedInfo(int boxId) {
        BrandedInfo brandedInfo = null;
        try {
            QueryBuilder<BrandedInfo> query = getQueryBuilder();
            brandedInfo = query.setModel(new BrandedInfo())
                    .where(QueryClause.equal("branded_info_area_box_id", boxId))
                    .fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brandedInfo;
    }

    /**
     * Finds the strings for the current locale by joining BrandedInfo and matching its
     * branded_info_area_box_id.
     */
    public AreaLocalizedStrings getAreaLocalizedStrings(int boxId) {
        AreaLocalizedStrings brandedInfoDetails = null;
        try {
            brandedInfoDetails = new AreaLocalizedStrings();
            QueryBuilder<AreaLocalizedStrings> query = getQueryBuilder();
            brandedInfoDetails = query.setModel(brandedInfoDetails)
                    .joinModel(new BrandedInfo())
                    .where(QueryClause.equal("branded_info_area_box_id", boxId))
                    .where(QueryClause.equal("area_localized_strings_language", mLocale))
                    .fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
            // Without this reset, a query that throws would return the empty model created above
            // instead of null.
            brandedInfoDetails = null;
        }
        return brandedInfoDetails;
    }

    /**
     * Loads the pistes of a resort together with the joined PistePoints through fetchRelatedList.
     * The resort id is concatenated into the clause, so 5 gives piste_resort_id = 5.
     */
    public List<Piste> getPistesByResortId(int id) {
        List<Piste> pistes = null;
        try {
            QueryBuilder<Piste> queryPistes = getQueryBuilder();
            pistes = queryPistes.setModel(new Piste())
                    .joinModel(new PistePoints())
                    .where("piste_resort_id" + " = " + id).fetchRelatedList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pistes;
    }

    /**
     * Mirrors getPistesByResortId for lifts, joining LiftPoints and filtering on lift_resort_id.
     */
    public List<Lift> getLiftsByResortId(int id) {
        List<Lift> lifts = null;
        try {
            QueryBuilder<Lift> queryLifts = getQueryBuilder();
            lifts = queryLifts.setModel(new Lift())
                    .joinModel(new LiftPoints())
                    .where("lift_resort_id" + " = " + id).fetchRelatedList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lifts;
    }

    /**
     * Despite the name, these are Sponsorship rows for an area id, limited to descriptions in the
     * current mLocale.
     */
    public List<Sponsorship> getCouponsByResortId(int id) {
        List<Sponsorship> sponsorships = null;
        try {
            QueryBuilder<Sponsorship> queryCoupons = getQueryBuilder();
            sponsorships = queryCoupons.setModel(new Sponsorship())
                    .joinModel(new SponsorshipDescription())
                    .where(QueryClause.equal("sponsorships_area_id", id))
                    .where(QueryClause.equal("sponsorship_description_language", mLocale))
                    .fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sponsorships;
    }

    /**
     * Replaces the stored selection for the last user: first deletes all of that user's rows, then
     * inserts one SelectedResort per id in list order.
     */
    public void saveSelectedResorts(List<Integer> data) {
        try {
            int userId = mSharedPreferences.getLastUserId();
            // A user id of 0 is treated as no user, so nothing is deleted or written.
            if (userId != 0) {
                QueryBuilder<SelectedResort> deleteResorts = getQueryBuilder();
                deleteResorts.setModel(new SelectedResort())
                        .where(QueryClause.equal("selected_resort_user_id", userId))
                        .delete();
                // A null or empty list still leaves the delete above in effect, clearing the
                // user's selection.
                if (data != null && !data.isEmpty()) {
                    List<SelectedResort> resorts = new ArrayList<>();

                    for (int i = 0; i < data.size(); i++) {
                        SelectedResort selectedResort = new SelectedResort();
                        // A null element fails on unboxing here; the exception is caught below
                        // after the old rows were already deleted and before anything is inserted.
                        selectedResort.setValue("selected_resort_resort_id", data.get(i).intValue());
                        selectedResort.setValue("selected_resort_user_id", userId);
                        resorts.add(selectedResort);
                    }
                    insert(resorts);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the resort ids stored for the last user, in fetch order. Unlike saveSelectedResorts,
     * it also queries when that id is 0.
     */
    public List<Integer> getSelectedResortId() {
        // Starts empty, so no rows or a failed query give an empty list rather than null.
        List<Integer> forbiddenResort = new ArrayList<>();
        try {
            int userId  = mSharedPreferences.getLastUserId();
            SelectedResort selectedResort = new SelectedResort();
            // The resort id column is registered on the model so that getInt can read it from each
            // fetched row below.
            selectedResort.addCustomColumn(selectedResort.getColumnDescriptorByName("selected_resort_resort_id"));
            QueryBuilder<SelectedResort> query = getQueryBuilder();
            List<SelectedResort> resorts = query.setModel(selectedResort)
                    .where(QueryClause.equal("selected_resort_user_id", userId))
                    .fetchList();
            if (resorts != null && !resorts.isEmpty()) {
                for (int i = 0; i < resorts.size(); i++) {
                    forbiddenResort.add(resorts.get(i).getInt("selected_resort_resort_id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return forbiddenResort;
    }

    /**
     * Builds the map position from the box's area_box_center_latitude and
     * area_box_center_longituder columns. It returns null when no box matches or when the query
     * throws.
     */
    public LatLng getResortCenterById(int areaBoxId) {
        try {
            QueryBuilder<AreaBox> query = getQueryBuilder();
            AreaBox box = query.setModel(new AreaBox()).where("area_box_id" + " = " + areaBoxId).fetchRow();
            if (box != null) {
                return new LatLng(box.getDouble("area_box_center_latitude"), box.getDouble("area_box_center_longituder"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first box of the resort area whose area_box_should_track is 1, or null.
     */
    public AreaBox getTrackingAreaBox(int resortAreaId) {
        AreaBox resortBox = null;
        // This call sits outside the try, so an exception from it reaches the caller instead of
        // being printed.
        QueryBuilder<AreaBox> query = getQueryBuilder();
        try {
            resortBox = query.setModel(new AreaBox())
                    .where(QueryClause.equal("area_box_resort_area_id", resortAreaId))
                    .where(QueryClause.equal("area_box_should_track", 1))
                    .fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resortBox;
    }
}
