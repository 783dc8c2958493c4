/*
 * Reads local stores and their sponsorships for the current locale through joined ORM queries.
 * getAllLocalStores splits the stores of an area into those with a sponsorship active at a given
 * time and the rest, building the base query from getLocalStoresQueryBuilder twice with different
 * conditions. getLocalStoreSponsorships lists one store's active sponsorships together with their
 * optional pin and quest data. Both time checks come from getTimeConstraintValidSpoship, and the
 * inherited mLocale selects the description language.
 */
package com.ralnetra.android.maptox.database;

import android.text.TextUtils;

import com.dalvezo.orm.ModelAbstract;
import com.dalvezo.orm.QueryBuilder;
import com.dalvezo.orm.QueryClause;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.ralnetra.android.maptox.models.LocalStore;
import com.ralnetra.android.maptox.models.LocalStoreDescription;
import com.ralnetra.android.maptox.models.LocalStoreSponsorship;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.models.PinDescription;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.models.QuestDescription;
import com.ralnetra.android.maptox.models.Sponsorship;
import com.ralnetra.android.maptox.models.SponsorshipDescription;
import com.ralnetra.android.maptox.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalStoreDatabaseProcessor extends DatabaseProcessor {

  /**
   * Returns a map keyed "with" and "without". A key is present only when its list is non-empty, so
   * an area with no matching stores yields an empty map, while any exception yields null.
   */
  public Map<String, List<LocalStore>> getAllLocalStores(int areaId, long acurrentTime) {

    Map<String, List<LocalStore>> localStoresWithAndWithoutSponshipMap = null;

    try {
      localStoresWithAndWithoutSponshipMap = new HashMap<>();
      StringBuilder timeConstraintsForSponsorshipValidation = getTimeConstraintValidSpoship(acurrentTime);
      QueryBuilder<LocalStore> localStoresWithSopnsorship = getLocalStoresQueryBuilder(areaId);
      // The active-sponsorship condition sits in the WHERE clause, so rows are filtered before
      // grouping and sponsorshipCount counts only sponsorships active at acurrentTime.
      localStoresWithSopnsorship.where("local_store_sponsorship_id IS NOT NULL AND " +
          timeConstraintsForSponsorshipValidation.toString());
      List<LocalStore> localStoresListWithSponsorships = localStoresWithSopnsorship.fetchList();

      String localStoresIds = null;
      if(Helper.isNotEmpty(localStoresListWithSponsorships)) {
        List<Integer> localStoresIdsList = new ArrayList<>();
        for(LocalStore store: localStoresListWithSponsorships){
          localStoresIdsList.add(store.getInt("local_store_id"));
        }

        // Example: stores 4 and 7 found above give "4, 7", which becomes local_store_id NOT IN (4,
        // 7) below.
        localStoresIds = TextUtils.join(", ", localStoresIdsList);
      }

      QueryBuilder<LocalStore> localStoresWithoutSopnsorship = getLocalStoresQueryBuilder(areaId);
      // If no store has an active sponsorship, no exclusion is added and the second query returns
      // every store of the area. A store whose sponsorships have all expired or not yet started is
      // missing from the first list, so it lands under "without".
      if(!TextUtils.isEmpty(localStoresIds)) {
        StringBuilder localStoresWithoutValidSponsorshipWhere = new StringBuilder();
        localStoresWithoutValidSponsorshipWhere
            .append("local_store_id")
            .append(" NOT IN (")
            .append(localStoresIds)
            .append(")");
        localStoresWithoutSopnsorship.where(localStoresWithoutValidSponsorshipWhere.toString());
      }
      List<LocalStore> localStoresListWithoutSponsorships = localStoresWithoutSopnsorship.fetchList();

      if(localStoresListWithSponsorships != null && !localStoresListWithSponsorships.isEmpty())
        localStoresWithAndWithoutSponshipMap.put("with", localStoresListWithSponsorships);

      if(localStoresListWithoutSponsorships != null && !localStoresListWithoutSponsorships.isEmpty())
        localStoresWithAndWithoutSponshipMap.put("without", localStoresListWithoutSponsorships);

    } catch (Exception e) {
      e.printStackTrace();
      localStoresWithAndWithoutSponshipMap = null;
    }

    return localStoresWithAndWithoutSponshipMap;

  }

  /**
   * Builds the base query for one area. It selects only id, area id, category and name plus a
   * computed sponsorship count, joins the localized description and the sponsorship tables, and
   * groups by store id so each store yields one row however many sponsorships it has. Callers add
   * their own where clauses before fetching.
   */
  private QueryBuilder<LocalStore> getLocalStoresQueryBuilder(int areaId) throws ColumnNotFoundException {
    QueryBuilder<LocalStore> localStoresQueryBuilder = getQueryBuilder();

    LocalStore local_store = new LocalStore();

    local_store.addCustomColumn(local_store.getColumnDescriptorByName("local_store_id"));
    local_store.addCustomColumn(local_store.getColumnDescriptorByName("local_store_area_id"));
    local_store.addCustomColumn(local_store.getColumnDescriptorByName("local_store_category"));
    local_store.addCustomColumn(local_store.getColumnDescriptorByName("local_store_name"));

    // Number of sponsorships joined to each store
    local_store.addCustomColumn(ModelAbstract.getColumnDescriptor().setColumnName("sponsorshipCount")
        .setColumnType(0)
        .setColumnExpression("COUNT(" + "sponsorships_id" + ")"));

    localStoresQueryBuilder.setModel(local_store);
    localStoresQueryBuilder.joinModel(new LocalStoreDescription());
    // The sponsorship joins take an extra argument of 1, unlike the description join, and the
    // sponsorshipCount column counts over these joined rows.
    localStoresQueryBuilder.joinModel(new LocalStoreSponsorship(), 1);
    localStoresQueryBuilder.joinModel(new Sponsorship(), 1);
    localStoresQueryBuilder.where(QueryClause.equal("local_store_area_id", areaId));
    // Stores without a description in mLocale do not match this filter and are left out of both
    // lists.
    localStoresQueryBuilder.where(QueryClause.equal("local_store_description_language", mLocale));
    localStoresQueryBuilder.group("local_store_id");

    return localStoresQueryBuilder;
  }

  /**
   * Returns one store with its description in mLocale, or null if the query throws.
   */
  public LocalStore getLocalStore(int localStoreId) {
    LocalStore newsFullList = null;
    try {
      QueryBuilder<LocalStore> localStoresQueryBuilder = getQueryBuilder();
      localStoresQueryBuilder.setModel(new LocalStore());
      localStoresQueryBuilder.joinModel(new LocalStoreDescription());
      localStoresQueryBuilder.where(QueryClause.equal("local_store_id", localStoreId));
      localStoresQueryBuilder.where(QueryClause.equal("local_store_description_language", mLocale));
      newsFullList = localStoresQueryBuilder.fetchRow();
    } catch (Exception e) {
      e.printStackTrace();
      newsFullList = null;
    }
    return newsFullList;
  }

  /**
   * Returns the active sponsorships of one store, one row per sponsorship because of the grouping
   * by sponsorships_auto_id, sorted by pins_points and then quest_points. Pin and quest data are
   * joined with the same argument 1 as the sponsorship joins above. Returns null on any exception.
   */
  public List<Sponsorship> getLocalStoreSponsorships(int storeId, long currentTime) {

    List<Sponsorship> sponsoships = null;
    try {
      QueryBuilder<Sponsorship> sponsorshipsQueryBuilder = getQueryBuilder();
      StringBuilder timeConstraintsValidSponsorship = getTimeConstraintValidSpoship(currentTime);

      sponsorshipsQueryBuilder.setModel(new Sponsorship());
      sponsorshipsQueryBuilder.joinModel(new LocalStoreSponsorship());
      sponsorshipsQueryBuilder.joinModel(new SponsorshipDescription());
      sponsorshipsQueryBuilder.joinModel(new Pin(), 1);
      sponsorshipsQueryBuilder.joinModel(new PinDescription(), 1);
      sponsorshipsQueryBuilder.joinModel(new Quest(), 1);
      sponsorshipsQueryBuilder.joinModel(new QuestDescription(), 1);
      sponsorshipsQueryBuilder.where(QueryClause.equal(
          "local_store_sponsorship_local_store_id", storeId));
      sponsorshipsQueryBuilder.where(QueryClause.equal("sponsorship_description_language", mLocale));
      sponsorshipsQueryBuilder.group("sponsorships_auto_id");
      sponsorshipsQueryBuilder.order("pins_points", 1);
      sponsorshipsQueryBuilder.order("quest_points", 1);
      sponsorshipsQueryBuilder.where(timeConstraintsValidSponsorship.toString());
      sponsoships = sponsorshipsQueryBuilder.fetchList();
    } catch (Exception e) {
      e.printStackTrace();
      sponsoships = null;
    }
    return sponsoships;
  }

  /**
   * Builds "(sponsorships_starts_at < 'T' AND sponsorships_ends_at > 'T')" for time T, with both
   * bounds strict. Example: for a sponsorship starting at 100 and ending at 200, T 150 matches,
   * while T 100 or T 200 does not. T is written straight into the SQL text, so it must use the
   * same unit the columns store.
   */
  private StringBuilder getTimeConstraintValidSpoship(long acurrentTime){
    StringBuilder timeConstraintsForSponsorshipValidation = new StringBuilder();
    timeConstraintsForSponsorshipValidation.append("(")
        .append("sponsorships_starts_at").append(" < '").append(acurrentTime).append("'")
        .append(" AND ").append("sponsorships_ends_at").append(" > '").append(acurrentTime).append("'")
        .append(")");
    return timeConstraintsForSponsorshipValidation;
  }
}
