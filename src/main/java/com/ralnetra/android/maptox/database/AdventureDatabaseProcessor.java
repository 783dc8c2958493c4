/*
 * Reads adventures, their actions, action items, item ids and sponsorship URLs from the local
 * database through the ORM's QueryBuilder. Description models are joined in and filtered by the
 * language captured when the processor is constructed. Each query method gets its own builder, and
 * any exception raised while building or fetching is printed and swallowed, so callers receive
 * null instead of an error. Status filters compare raw status code columns, and a private helper
 * narrows action items to one element value.
 */
package com.ralnetra.android.maptox.database;

import com.dalvezo.orm.BaseDatabaseProcessor;
import com.dalvezo.orm.QueryBuilder;
import com.dalvezo.orm.QueryClause;
import com.ralnetra.android.maptox.models.ActionItemId;
import com.ralnetra.android.maptox.models.Adventure;
import com.ralnetra.android.maptox.models.AdventureAction;
import com.ralnetra.android.maptox.models.AdventureActionDescription;
import com.ralnetra.android.maptox.models.AdventureActionItem;
import com.ralnetra.android.maptox.models.AdventureDescription;
import com.ralnetra.android.maptox.models.AdventureSponsorshipUrl;
import com.ralnetra.android.maptox.util.LanguageHelper;

import java.util.ArrayList;
import java.util.List;

public class AdventureDatabaseProcessor extends BaseDatabaseProcessor {

    /**
     * Captured once in the constructor, so a processor created before the app language changes
     * keeps querying the old language; create a new processor to pick up a change.
     */
    private final String mLocale;

    public AdventureDatabaseProcessor() {
        super(MapToSnowConnector.instance());
        mLocale = LanguageHelper.getCurrentLanguage();
    }

    public List<Adventure> getAllAdventures() {

        // Stays null when the query throws, so callers must handle null as well as an empty list;
        // the same holds for every query method below.
        List<Adventure> adventures = null;
        try {
            QueryBuilder builder = getQueryBuilder();
            adventures = builder.setModel(new Adventure())
                    .joinModel(new AdventureDescription())
                    .where(QueryClause.equal("adventure_language", mLocale))
                    .fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adventures;
    }

    public List<Adventure> getStartedOrCompletedAdventures() {

        List<Adventure> adventures = null;
        try {
            QueryBuilder builder = getQueryBuilder();
            // Excludes only rows whose status code is 0. Every other code, including the 2 that
            // getCompletedAdventures selects, is returned.
            adventures = builder.setModel(new Adventure())
                    .joinModel(new AdventureDescription())
                    .where(QueryClause.equal("adventure_language", mLocale))
                    .where(QueryClause.notEqual("adventure_status_code", 0))
                    .fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adventures;
    }

    public List<Adventure> getCompletedAdventures() {

        List<Adventure> adventures = null;
        try {
            QueryBuilder builder = getQueryBuilder();
            adventures = builder.setModel(new Adventure())
                    .joinModel(new AdventureDescription())
                    .where(QueryClause.equal("adventure_language", mLocale))
                    .where(QueryClause.equal("adventure_status_code", 2))
                    .fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adventures;
    }

    public Adventure getAdventureById(int adventureId) {

        Adventure adventure = null;

        try {
            QueryBuilder builder = getQueryBuilder();
            // fetchRow yields one row, which is cast to Adventure; a failed cast is caught like
            // any other exception, and the method returns null.
            adventure = (Adventure) builder.setModel(new Adventure())
                    .joinModel(new AdventureDescription())
                    .where(QueryClause.equal("adventure_language", mLocale))
                    .where(QueryClause.equal("adventure_id", adventureId))
                    .fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adventure;
    }

    public List<AdventureAction> getActionsForAdventureId(int adventureId) {

        List<AdventureAction> adventureActions = null;
        try {
            QueryBuilder builder = getQueryBuilder();
            // The language filter uses the joined description's own language column, while the
            // adventure id filter uses the action's column.
            adventureActions = builder.setModel(new AdventureAction())
                    .joinModel(new AdventureActionDescription())
                    .where(QueryClause.equal("adventure_action_adventure_id", adventureId))
                    .where(QueryClause.equal("adventure_action_description_language", mLocale))
                    .fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adventureActions;
    }

    public AdventureActionDescription getActionDescription(int actionId) {

        AdventureActionDescription adventureActionDescription = null;
        try {
            QueryBuilder builder = getQueryBuilder();
            // The description is the main model here, and the action is joined so that the
            // adventure_action_id column can be filtered on.
            adventureActionDescription = (AdventureActionDescription) builder.setModel(new AdventureActionDescription())
                    .joinModel(new AdventureAction())
                    .where(QueryClause.equal("adventure_action_id", actionId))
                    .where(QueryClause.equal("adventure_action_description_language", mLocale))
                    .fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adventureActionDescription;
    }

    /**
     * The value passed in is compared with adventure_action_id, so it selects a single action,
     * returned with its description in the current language.
     */
    public AdventureAction getActionForActionId(int adventureId) {
        AdventureAction adventureAction = null;
        try {
            QueryBuilder builder = getQueryBuilder();
            adventureAction = (AdventureAction) builder.setModel(new AdventureAction())
                    .joinModel(new AdventureActionDescription())
                    .where(QueryClause.equal("adventure_action_id", adventureId))
                    .where(QueryClause.equal("adventure_action_description_language", mLocale))
                    .fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adventureAction;
    }

    public List<AdventureAction> getCompletedActionsForAdventureId(int adventureId) {

        List<AdventureAction> adventureActions = null;
        try {
            QueryBuilder builder = getQueryBuilder();
            builder.enableQueryLog();
            // Same query as getActionsForAdventureId, narrowed to rows whose action status code is
            // 2.
            adventureActions = builder.setModel(new AdventureAction())
                    .joinModel(new AdventureActionDescription())
                    .where(QueryClause.equal("adventure_action_adventure_id", adventureId))
                    .where(QueryClause.equal("adventure_action_description_language", mLocale))
                    .where(QueryClause.equal("adventure_action_status_code", 2))
                    .fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adventureActions;
    }

    public List<String> getUrlsByAdventureId(int adventureId) {

        List<String> urls = null;

        try {
            QueryBuilder builder = getQueryBuilder();
            // Created before the query, so an adventure without URLs yields an empty list rather
            // than null.
            urls = new ArrayList<>();
            List<AdventureSponsorshipUrl> models = builder.setModel(new AdventureSponsorshipUrl())
                    .where(QueryClause.equal("adventure_sponsorship_url_adventure_id", adventureId))
                    .fetchList();

            for (AdventureSponsorshipUrl adventureSponsorshipUrl : models) {
                urls.add(adventureSponsorshipUrl.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reset to null so a failure part-way through the loop never returns a partly filled
            // list.
            urls = null;
        }

        return urls;
    }

    public List<AdventureActionItem> getActionItemsForActionId(int adventureActionId) {
        List<AdventureActionItem> itemsList = null;
        try {
            QueryBuilder builder = getQueryBuilder();
            // Unlike the action queries, items have no description join and no language filter, so
            // every item of the action is returned.
            itemsList = builder.setModel(new AdventureActionItem())
                    .where(QueryClause.equal("adventure_action_item_action_id", adventureActionId))
                    .fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemsList;
    }

    public List<ActionItemId> getActionItemIdsByActionItemId(int adventureActionItemId) {

        List<ActionItemId> actionItemId = null;
        try {
            QueryBuilder builder = getQueryBuilder();
            // Returns every ActionItemId row whose action_item_id matches, whereas
            // getSingleElementItemIdByActionItemId returns just one of them.
            actionItemId = builder.setModel(new ActionItemId())
                    .where(QueryClause.equal("action_item_id", adventureActionItemId))
                    .fetchList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actionItemId;
    }

    public ActionItemId getSingleElementItemIdByActionItemId(int adventureActionItemId) {
        ActionItemId actionItemId = null;
        try {
            QueryBuilder builder = getQueryBuilder();
            actionItemId = (ActionItemId) builder.setModel(new ActionItemId())
                    .where(QueryClause.equal("action_item_id", adventureActionItemId))
                    .fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actionItemId;
    }

    public List<AdventureActionItem> getMarkersActionItemsForActionId(int adventureActionId) {
        // Delegates with the element value "marker", so only items whose
        // adventure_action_item_element equals that string are returned.
        return getActionItemsOfElementTypeForActionId(adventureActionId, "marker");
    }

    private List<AdventureActionItem> getActionItemsOfElementTypeForActionId(int adventureActionId, String elementType) {
        List<AdventureActionItem> itemsList = null;
        try {
            QueryBuilder builder = getQueryBuilder();
            itemsList = builder.setModel(new AdventureActionItem())
                    .where(QueryClause.equal("adventure_action_item_action_id", adventureActionId))
                    .where(QueryClause.equal("adventure_action_item_element", elementType))
                    .fetchList();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return itemsList;
    }

    /**
     * Returns true only when a matching row exists and its element id is non-zero.
     */
    public boolean checkForExistingActionItemId(int actionItemId) {
        boolean hasItemId = false;
        try {
            QueryBuilder builder = getQueryBuilder();
            ActionItemId actionItemIds = (ActionItemId) builder.setModel(new ActionItemId())
                    .where(QueryClause.equal("action_item_id", actionItemId))
                    .fetchRow();
            // If fetchRow finds no row and returns null, this dereference throws and the catch
            // leaves the result false, so a missing row and a zero element id both give false.
            if (actionItemIds.getElemntId() != 0) {
                hasItemId = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasItemId;
    }

}
