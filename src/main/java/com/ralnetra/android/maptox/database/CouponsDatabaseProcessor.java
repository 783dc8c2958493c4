/*
 * Reads and writes coupon and awarding rows for the last signed-in user through the query builder,
 * and merges lists of coupons and awardings into the local tables. The count methods share
 * createQueryBuilderCouponCount, which joins Awarding, keeps only saved awardings of the current
 * user and adds a COUNT column; each caller adds its own filter and reads that column from the one
 * row returned. The lookups join the coupon and awarding tables and filter by pin or quest id,
 * area id and user id. The two insertOrUpdate methods match incoming models against local rows
 * with contains and indexOf, insert unmatched ones with replace-on-conflict and send the matched
 * ones to update in one batch. Most methods catch every exception, print it and return a default
 * such as 0, false, null or an empty list.
 */
package com.ralnetra.android.maptox.database;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dalvezo.orm.ModelAbstract;
import com.dalvezo.orm.QueryBuilder;
import com.dalvezo.orm.QueryClause;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.models.Coupon;
import com.ralnetra.android.maptox.servercommunication.gson.models.AwardingModel;
import com.ralnetra.android.maptox.servercommunication.gson.models.CouponModel;

import java.util.ArrayList;
import java.util.List;

public class CouponsDatabaseProcessor extends DatabaseProcessor {

    /**
     * Returns the row count of coupons joined to saved awardings of the current user, or 0 when no
     * row comes back or any exception is thrown.
     */
    public int getTotalCollectedCouponCount() {
        int couponCount = 0;
        try {
            QueryBuilder<Coupon> query = createQueryBuilderCouponCount();
            Coupon collectedPin = query.fetchRow();
            if (collectedPin != null) {
                couponCount = collectedPin.getInt("coupon_table_custom_column_coupon_count");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return couponCount;
    }

    public int getCouponCountByTracker(long trackerID) {
        int couponCount = 0;
        try {
            QueryBuilder<Coupon> query = createQueryBuilderCouponCount();
            // Narrows the shared count to one tracker, so the result is never above
            // getTotalCollectedCouponCount for the same user.
            query.where(QueryClause.equal("awarding_tracker_id", trackerID));
            Coupon collectedPin = query.fetchRow();
            if (collectedPin != null) {
                couponCount = collectedPin.getInt("coupon_table_custom_column_coupon_count");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return couponCount;
    }

	/* first one is the smaller time stamp!!! */
    public int getCouponCountByDate(long notBefore, long notAfter) {
        // Both bounds are inclusive: notBefore 100 and notAfter 200 count awardings collected at
        // 100 through 200. With the bounds swapped no awarding matches, so the count is 0.
        int couponCount = 0;
        try {
            // Both time conditions are raw SQL text; the values are longs, so they go in as plain
            // numbers and are applied on top of the saved and user filters from the shared
            // builder.
            String stopDateCondition = new StringBuilder().append("awarding_collect_time").append("<=").append(notAfter).toString();
            QueryBuilder<Coupon> query = createQueryBuilderCouponCount();
            query.where("awarding_collect_time>=" + notBefore);
            query.where(stopDateCondition);
            Coupon collectedPin = query.fetchRow();
            if (collectedPin != null) {
                couponCount = collectedPin.getInt("coupon_table_custom_column_coupon_count");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return couponCount;

    }

    /**
     * The count comes from a custom column whose expression is COUNT(coupon_table_coupon_id);
     * callers read it back by the name coupon_table_custom_column_coupon_count. A failed column
     * descriptor lookup surfaces as ColumnNotFoundException, which every caller catches.
     */
    private QueryBuilder<Coupon> createQueryBuilderCouponCount() throws ColumnNotFoundException {
        // The user id is read once here, so the whole query applies to whichever user was last
        // stored at build time.
        int userId = mSharedPreferences.getLastUserId();

        Coupon collectedPin = new Coupon();
        StringBuilder expression = new StringBuilder().append("COUNT(").append("coupon_table_coupon_id").append(")");

        collectedPin.addCustomColumn(collectedPin.getColumnDescriptorByName("coupon_table_coupon_id"));
        collectedPin.addCustomColumn(ModelAbstract.getColumnDescriptor().setColumnName("coupon_table_custom_column_coupon_count").setColumnType(0).setColumnExpression(expression.toString()));

        QueryBuilder<Coupon> query = getQueryBuilder();
        query.setModel(collectedPin);
        query.joinModel(new Awarding());
        query.where(QueryClause.equal("awarding_is_saved", 1));
        query.where(QueryClause.equal("awarding_user_id", userId));

        return query;
    }

    /**
     * True only when an awarding for this pin, area and current user is joined to a coupon whose
     * is_redeemed flag is 1.
     */
    public boolean isAwardingRedeemed(int pinId, int areaId) {
        return isAwardingRedeemed("awarding_pin_id", pinId, areaId);
    }

    /**
     * Quest-based counterpart of isAwardingRedeemed, with the same false result on no match or
     * error.
     */
    public boolean isAwardingRedeemedByQuestId(int questId, int areaId) {
        return isAwardingRedeemed("awarding_quest_id", questId, areaId);
    }

    /**
     * idColumn picks which awarding column holds id, so pin and quest lookups share one query.
     * fetchRow returning null, or any exception, yields false.
     */
    private boolean isAwardingRedeemed(String idColumn, int id, int areaId) {
        Awarding resultAward = null;
        boolean resultAwardingIsPrimitive = false;
        try {
            Awarding awarding = new Awarding();
            QueryBuilder<Awarding> query = getQueryBuilder();
            resultAward = (Awarding) query.setModel(awarding).joinModel(new Coupon()).where(QueryClause.equal(idColumn, id))
                    .where(QueryClause.equal("awarding_area_id", areaId))
                    .where(QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId()))
                    .where(QueryClause.equal("coupon_table_coupon_is_redeemed", 1)).fetchRow();
            if (resultAward != null) {
                resultAwardingIsPrimitive = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultAwardingIsPrimitive;
    }

    /**
     * Returns the local coupon_table_coupon_id, not the server id, of the coupon joined to the
     * awarding for this pin, area and current user; 0 means no match or an error.
     */
    public long getCouponIdByPinId(int pinId, int areaId) {
        Coupon coupon;
        long id = 0;
        try {
            QueryBuilder<Coupon> query = getQueryBuilder();
            coupon = (Coupon) query.setModel(new Coupon()).joinModel(new Awarding()).where(QueryClause.equal("awarding_pin_id", pinId))
                    .where(QueryClause.equal("awarding_area_id", areaId))
                    .where(QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId())).fetchRow();
            if (coupon != null) {
                id = coupon.getLong("coupon_table_coupon_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Returns server ids of committed coupons. Unlike most queries here it has no user filter, and
     * it returns null on error so callers can tell failure apart from an empty list.
     */
    public List<Long> getCouponIdsCommited() {
        List<Long> couponIds = null;
        try {

            Coupon coupon = new Coupon();
            QueryBuilder<Coupon> query = getQueryBuilder();
            couponIds = new ArrayList<Long>();
            List<Coupon> coupons = query.setModel(coupon).where(QueryClause.equal("coupon_table_coupon_is_commited", 1)).fetchList();

            for (Coupon coupon1 : coupons) {
                couponIds.add(coupon1.getCouponServerId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            couponIds = null;
        }

        return couponIds;
    }

    /**
     * Same as getCouponIdByPinId but matches awarding_quest_id; 0 again means no match or an
     * error.
     */
    public long getCouponIdByQuestId(int questId, int areaId) {
        Coupon coupon;
        long id = 0;
        try {
            QueryBuilder<Coupon> query = getQueryBuilder();
            coupon = (Coupon) query.setModel(new Coupon()).joinModel(new Awarding()).where(QueryClause.equal("awarding_quest_id", questId))
                    .where(QueryClause.equal("awarding_area_id", areaId))
                    .where(QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId())).fetchRow();
            if (coupon != null) {
                id = coupon.getLong("coupon_table_coupon_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Writes only the three values set on the model to the row with this local id.
     */
    public void setCouponRedeemedByCouponId(long couponID, boolean sync) {
        try {
            Coupon coupon = new Coupon();
            coupon.setValue("coupon_table_coupon_is_redeemed", 1);
            // With sync false the row is marked changed, which is the flag getModifiedCoupons
            // selects on; with sync true it is left unmarked.
            coupon.setValue("coupon_table_coupon_changed", sync ? 0 : 1);
            coupon.setValue("coupon_table_coupon_redeemed_time", System.currentTimeMillis());

            QueryBuilder<Coupon> query = getQueryBuilder();
            query.setModel(coupon).where(QueryClause.equal("coupon_table_coupon_id", couponID)).update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the server ids of every incoming awarding in input order, including any whose write
     * failed; null input gives an empty list.
     */
    public List<Integer> insertOrUpdateAwardings(List<Awarding> awardings) {
        if (awardings == null) {
            return new ArrayList<Integer>();
        }
        List<Awarding> databaseAwardings = getAwardings();

        List<Awarding> elementsToUpdateInDatabase = new ArrayList<Awarding>();
        SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();

        List<Integer> serverAwardingIds = new ArrayList<Integer>();

        for (Awarding awarding : awardings) {
            serverAwardingIds.add(awarding.getAwardingServerId());
            // Matching goes through Awarding's equals, used by both contains and indexOf.
            if (databaseAwardings.contains(awarding) == false) {
                try {
                    awarding.setValue("awarding_server_id", awarding.getInt("awarding_server_id"));

                    // Unmatched awardings are written at once; CONFLICT_REPLACE replaces any row
                    // that collides on a unique key.
                    db.insertWithOnConflict("awarding", null, AwardingModel.getAwardingDescription(awarding), SQLiteDatabase.CONFLICT_REPLACE);
                } catch (ColumnNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Only the listed server fields are copied onto the stored model; its other
                    // columns keep their local values.
                    Awarding databaseAwarding = databaseAwardings.get(databaseAwardings.indexOf(awarding));
                    databaseAwarding.setValue("awarding_server_id", awarding.getInt("awarding_server_id"));
                    databaseAwarding.setValue("awarding_tracker_id", awarding.getLong("awarding_tracker_id"));
                    databaseAwarding.setValue("awarding_updated_at_time", awarding.getLong("awarding_updated_at_time"));
                    databaseAwarding.setValue("awarding_created_at_time", awarding.getLong("awarding_created_at_time"));
                    databaseAwarding.setValue("awarding_collect_time", awarding.getLong("awarding_collect_time"));
                    databaseAwarding.setValue("awarding_is_saved", awarding.getInt("awarding_is_saved"));
                    databaseAwarding.setValue("awarding_is_read", awarding.getInt("awarding_is_read"));
                    databaseAwarding.setValue("awarding_is_commited", awarding.getInt("awarding_is_commited"));
                    databaseAwarding.setValue("awarding_season_id", awarding.getInt("awarding_season_id"));
                    elementsToUpdateInDatabase.add(databaseAwarding);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Matched awardings are written together in one update call after the loop.
        if (elementsToUpdateInDatabase.isEmpty() == false) {
            try {
                update(elementsToUpdateInDatabase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return serverAwardingIds;
    }

    /**
     * Only coupons returned by getModifiedCoupons count as matches; any other incoming coupon,
     * even one already stored, goes through insert with CONFLICT_REPLACE and replaces the stored
     * row on a key conflict.
     */
    public List<Long> insertOrUpdateCoupons(List<Coupon> coupons) {
        if (coupons == null) {
            return new ArrayList<Long>();
        }

        // A locally changed coupon is patched rather than replaced, so its changed flag and other
        // local columns survive the merge.
        List<Coupon> modifiedCoupons = getModifiedCoupons();

        List<Coupon> elementsToUpdateInDatabase = new ArrayList<Coupon>();
        List<Long> couponIds = new ArrayList<Long>();
        SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();

        for (Coupon coupon : coupons) {
            couponIds.add(coupon.getCouponServerId());
            if (modifiedCoupons.contains(coupon) == false) {
                db.insertWithOnConflict("coupon_table", null, CouponModel.getCouponDescription(coupon), SQLiteDatabase.CONFLICT_REPLACE);
            } else {
                try {
                    Coupon databaseCoupon = modifiedCoupons.get(modifiedCoupons.indexOf(coupon));
                    // The redeemed flag is only ever set here, never cleared. A server redeemed
                    // time of 0 leaves the stored time and is_redeemed as they were.
                    if (coupon.getLong("coupon_table_coupon_redeemed_time") > 0) {
                        databaseCoupon.setValue("coupon_table_coupon_redeemed_time", coupon.getLong("coupon_table_coupon_redeemed_time"));
                        databaseCoupon.setValue("coupon_table_coupon_is_redeemed", 1);
                    }
                    // The server's updated time is always taken for a matched coupon, whatever its
                    // redeemed time.
                    databaseCoupon.setValue("coupon_table_coupon_updated_time", coupon.getLong("coupon_table_coupon_updated_time"));
                    elementsToUpdateInDatabase.add(databaseCoupon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (elementsToUpdateInDatabase.isEmpty() == false) {
            try {
                update(elementsToUpdateInDatabase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return couponIds;
    }

    /**
     * Returns all awardings from the local database for current user
     */
    public List<Awarding> getAwardings() {
        // On error an empty list is returned, so insertOrUpdateAwardings then treats every
        // incoming awarding as new.
        List<Awarding> awardings;
        try {
            QueryBuilder<Awarding> query = getQueryBuilder();
            query.setModel(new Awarding());
            query.where(QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId()));
            awardings = query.fetchList();
        } catch (Exception e) {
            awardings = new ArrayList<Awarding>();
            e.printStackTrace();
        }

        return awardings;
    }


    /**
     * Returns all coupons that have been changed since the last server sync
     */
    public List<Coupon> getModifiedCoupons() {
        List<Coupon> coupons;
        try {

            QueryBuilder<Coupon> query = getQueryBuilder();
            query.setModel(new Coupon());
            // The awarding join carries the extra condition awarding_is_commited = 1 alongside the
            // join itself.
            query.joinModel(new Awarding(), 1, new String[]{QueryClause.equal("awarding_is_commited", 1)});
            query.where(QueryClause.equal("coupon_table_coupon_user_id", mSharedPreferences.getLastUserId()));
            query.where(QueryClause.equal("coupon_table_coupon_changed", 1));
            // On error an empty list is returned, so insertOrUpdateCoupons then inserts every
            // incoming coupon with replace.
            coupons = query.fetchList();
        } catch (Exception e) {
            coupons = new ArrayList<Coupon>();
            e.printStackTrace();
        }
        return coupons;
    }

    /**
     * Deletes all coupons for user
     */
    public void deleteCouponByUserId(int userId) {
        try {
            QueryBuilder<Coupon> query = getQueryBuilder();
            Coupon coupon = new Coupon();
            // Filters by the userId argument, not by the last stored user id.
            query.setModel(coupon).where(QueryClause.equal("coupon_table_coupon_user_id", userId)).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes all awardings for user
     */
    public void deleteAwardingByUserId(int userId) {
        try {
            QueryBuilder<Awarding> query = getQueryBuilder();
            query.setModel(new Awarding()).where(QueryClause.equal("awarding_user_id", userId)).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when a saved awarding exists for this pin, area and current user; there is no coupon
     * join, so redemption plays no part.
     */
    public boolean isAwardingSavedByPinId(int pinId, int areaId) {
        Awarding awarding;
        boolean isSaved = false;
        try {
            awarding = new Awarding();
            QueryBuilder<Awarding> query = getQueryBuilder();
            awarding = (Awarding) query
                    .setModel(new Awarding())
                    .where(QueryClause.equal("awarding_pin_id", pinId))
                    .where(QueryClause.equal("awarding_area_id", areaId))
                    .where(QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId()))
                    .where(QueryClause.equal("awarding_is_saved", 1))
                    .fetchRow();

            if (awarding != null) {
                isSaved = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSaved;
    }

    /**
     * Same check as isAwardingSavedByPinId, keyed on awarding_quest_id.
     */
    public boolean isAwardingSavedByQuestId(int questId, int areaId) {
        Awarding awarding;
        boolean isSaved = false;
        try {
            awarding = new Awarding();
            QueryBuilder<Awarding> query = getQueryBuilder();
            awarding = (Awarding) query
                    .setModel(new Awarding())
                    .where(QueryClause.equal("awarding_quest_id", questId))
                    .where(QueryClause.equal("awarding_area_id", areaId))
                    .where(QueryClause.equal("awarding_user_id",
                            mSharedPreferences.getLastUserId()))
                    .where(QueryClause.equal("awarding_is_saved", 1))
                    .fetchRow();

            if (awarding != null) {
                isSaved = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSaved;
    }


    /**
     * Returns the awarding joined to the coupon with this local id, with no user filter; null
     * means no match or an error.
     */
    public Awarding getAwardingByCouponId(long couponId) {
        Awarding awarding = null;
        try {
            awarding = new Awarding();
            QueryBuilder<Awarding> query = getQueryBuilder();
            awarding = (Awarding) query.setModel(new Awarding()).joinModel(new Coupon()).where(QueryClause.equal("coupon_table_coupon_id", couponId)).fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
            awarding = null;
        }

        return awarding;
    }

    /**
     * Builds a literal IN list: ids 3 and 7 give "coupon_table_coupon_id IN (3 , 7)".
     * TextUtils.join runs before the try, so localPins must not be null.
     */
    public void deleteCoupons(List<Long> localPins) {
        String delimter = " , ";
        String joinedString = TextUtils.join(delimter, localPins);
        QueryBuilder<Coupon> query = getQueryBuilder();
        try {
            query.setModel(new Coupon()).where("coupon_table_coupon_id IN (" + joinedString + ")").delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
