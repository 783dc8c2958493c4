/*
 * Dumps the stored rows of each model type to the log for debugging. Every public method follows
 * one pattern: take a query builder from the inherited getQueryBuilder, set a fresh model instance
 * as the query target, optionally join Awarding, fetch all rows, log a start line under the ORM
 * tag, then call debugContent on each row. No filters are applied, so each call reads the whole
 * table. Any exception is printed and swallowed, so callers get no signal of failure and nothing
 * is returned.
 */
package com.ralnetra.android.maptox.database;

import com.dalvezo.orm.QueryBuilder;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.models.CompletedTask;
import com.ralnetra.android.maptox.models.Coupon;
import com.ralnetra.android.maptox.models.LocalStore;
import com.ralnetra.android.maptox.models.LocalStoreSponsorship;
import com.ralnetra.android.maptox.models.NotifiedContest;
import com.ralnetra.android.maptox.models.NotifiedQuest;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.models.PinDescription;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.models.Sponsorship;
import com.ralnetra.android.maptox.models.Task;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.List;

public class DebugDatabaseProcessor extends DatabaseProcessor {
  /**
   * Fetches pins joined with the Awarding model and prints each joined row; the join is what sets
   * it apart from debugAllPins.
   */
  public void debugAllCollectedPins(){
    try {
      // Each method asks the inherited getQueryBuilder for its own builder before setting the
      // model it reads.
      QueryBuilder<Pin> queryBuilder = getQueryBuilder();
      Pin pin = new Pin();
      queryBuilder.setModel(pin);
      queryBuilder.joinModel(new Awarding());
      List<Pin> allPins = queryBuilder.fetchList();
      // The start line is logged only after the fetch, so a failing query prints a stack trace but
      // no start line.
      MelonLog.i("ORM", "start debug all collected pins");
      // A null or empty result ends the method quietly after the start line, with no per-row
      // output.
      if(allPins == null || allPins.isEmpty()) return;
      for(Pin collectedPin : allPins){
        // All row output comes from each model's own debugContent; this class only fetches and
        // iterates.
        collectedPin.debugContent();
      }

    } catch (Exception e){
      // Catching Exception keeps any query or model error from reaching the caller, and the
      // printed stack trace is the only record of it.
      e.printStackTrace();

    }
  }

  /**
   * Reads every Tracker row with no join and prints each one. Its start line has the same text as
   * debugAllCollectedPins, so the two are told apart in the log only by the rows that follow.
   */
  public void debugAllTrackers(){
    try {
      QueryBuilder<Tracker> queryBuilder = getQueryBuilder();
      Tracker tracker = new Tracker();
      queryBuilder.setModel(tracker);
      List<Tracker> trackers = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug all collected pins");
      if(trackers == null || trackers.isEmpty()) return;
      for(Tracker trackr : trackers){
        trackr.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Reads every TrackerPoint row with no join and prints each one.
   */
  public void debugAllTrackerPoints(){
    try {
      QueryBuilder<TrackerPoint> queryBuilder = getQueryBuilder();
      TrackerPoint trackerPoint = new TrackerPoint();
      queryBuilder.setModel(trackerPoint);
      List<TrackerPoint> trackerPoints = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug all collected TrackerPoint");
      if(trackerPoints == null || trackerPoints.isEmpty()) return;
      for(TrackerPoint trackerPoin4t : trackerPoints){
        trackerPoin4t.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Reads all TrackerStatistics rows. debugAllTrackerStatistics runs the same query and differs
   * only in its start log text.
   */
  public void debugAllTrackersStatistics(){
    try {
      QueryBuilder<TrackerStatistics> queryBuilder = getQueryBuilder();
      TrackerStatistics trackerStatistics = new TrackerStatistics();
      queryBuilder.setModel(trackerStatistics);
      List<TrackerStatistics> trackerStatisticses = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debugAllTrackersStatistics");
      if(trackerStatisticses == null || trackerStatisticses.isEmpty()) return;
      for(TrackerStatistics trackrStask : trackerStatisticses){
        trackrStask.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Fetches coupons joined with Awarding, as debugAllCollectedPins does for pins, and prints each
   * joined row.
   */
  public void debugAllCoupons(){
    try {
      QueryBuilder<Coupon> queryBuilder = getQueryBuilder();
      Coupon coupon = new Coupon();
      queryBuilder.setModel(coupon);
      queryBuilder.joinModel(new Awarding());
      List<Coupon> coupons = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug all coupons");
      if(coupons == null || coupons.isEmpty()) return;
      for(Coupon coupone : coupons){
        coupone.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Prints every Awarding row on its own, without the coupon or pin side of the join.
   */
  public void debugAllAwardings(){
    try {
      QueryBuilder<Awarding> queryBuilder = getQueryBuilder();
      Awarding awarding = new Awarding();
      queryBuilder.setModel(awarding);
      List<Awarding> awardings = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug Awarding");
      if(awardings == null || awardings.isEmpty()) return;
      for(Awarding aardings : awardings){
        aardings.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Prints every Sponsorship row. debugAllPinCoupon issues the same query under a different start
   * line.
   */
  public void debugAllSponsorships(){
    try {
      QueryBuilder<Sponsorship> queryBuilder = getQueryBuilder();
      Sponsorship sponsorship = new Sponsorship();
      queryBuilder.setModel(sponsorship);
      List<Sponsorship> sponsorships = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug Sponsorship");
      if(sponsorships == null || sponsorships.isEmpty()) return;
      for(Sponsorship pinSponsorships : sponsorships){
        pinSponsorships.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Prints every User row.
   */
  public void debugAllUsers(){
    try {
      QueryBuilder<User> queryBuilder = getQueryBuilder();
      User user = new User();
      queryBuilder.setModel(user);
      List<User> users = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug User");
      if(users == null || users.isEmpty()) return;
      for(User userr : users){
        userr.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Queries the Sponsorship model, so its output matches debugAllSponsorships apart from the start
   * log text.
   */
  public void debugAllPinCoupon(){
    try {
      QueryBuilder<Sponsorship> queryBuilder = getQueryBuilder();
      Sponsorship pinCoupon = new Sponsorship();
      queryBuilder.setModel(pinCoupon);
      List<Sponsorship> pinCoupons = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug all pin coupons");
      if(pinCoupons == null || pinCoupons.isEmpty()) return;
      for(Sponsorship pinCoupone : pinCoupons){
        pinCoupone.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Prints every CompletedTask row.
   */
  public void debugAllCompletedTasks(){
    try {
      QueryBuilder<CompletedTask> queryBuilder = getQueryBuilder();
      CompletedTask completedTask = new CompletedTask();
      queryBuilder.setModel(completedTask);
      List<CompletedTask> completedTasks = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug all CompletedTask");
      if(completedTasks == null || completedTasks.isEmpty()) return;
      for(CompletedTask taskCompleted : completedTasks){
        taskCompleted.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Prints every Task row.
   */
  public void debugAllTasks(){
    try {
      QueryBuilder<Task> queryBuilder = getQueryBuilder();
      Task task = new Task();
      queryBuilder.setModel(task);
      List<Task> tasks = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug all Task");
      if(tasks == null || tasks.isEmpty()) return;
      for(Task takss : tasks){
        takss.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Prints every Quest row.
   */
  public void debugAllQuests(){
    try {
      QueryBuilder<Quest> queryBuilder = getQueryBuilder();
      Quest quest = new Quest();
      queryBuilder.setModel(quest);
      List<Quest> quests = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug all Quest");
      if(quests == null || quests.isEmpty()) return;
      for(Quest qust : quests){
        qust.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Runs the same TrackerStatistics query as debugAllTrackersStatistics, logged as "start debug
   * TrackerStatistics".
   */
  public void debugAllTrackerStatistics(){
    try {
      QueryBuilder<TrackerStatistics> queryBuilder = getQueryBuilder();
      TrackerStatistics trackrStatistics = new TrackerStatistics();
      queryBuilder.setModel(trackrStatistics);
      List<TrackerStatistics> trackerStatisticses = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug TrackerStatistics");
      if(trackerStatisticses == null || trackerStatisticses.isEmpty()) return;
      for(TrackerStatistics trackrStack : trackerStatisticses){
        trackrStack.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Prints every LocalStore row from the store model alone, without the description and
   * sponsorship joins used in LocalStoreDatabaseProcessor.
   */
  public void debugAllLocalStores(){
    try {
      QueryBuilder<LocalStore> queryBuilder = getQueryBuilder();
      LocalStore localStore = new LocalStore();
      queryBuilder.setModel(localStore);
      List<LocalStore> localStores = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug LocalStores");
      if(localStores == null || localStores.isEmpty()) return;
      for(LocalStore lcal : localStores){
        lcal.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Prints every LocalStoreSponsorship row.
   */
  public void debugAllLocalStoresSponsorships(){
    try {
      QueryBuilder<LocalStoreSponsorship> queryBuilder = getQueryBuilder();
      LocalStoreSponsorship localStoreSponsorship = new LocalStoreSponsorship();
      queryBuilder.setModel(localStoreSponsorship);
      List<LocalStoreSponsorship> localStoreSponsorships = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug LocalStoreSponsorships");
      if(localStoreSponsorships == null || localStoreSponsorships.isEmpty()) return;
      for(LocalStoreSponsorship loclStoreSpnsrshp : localStoreSponsorships){
        loclStoreSpnsrshp.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Prints every AreaBox row.
   */
  public void debugAllAreas(){
    try {
      QueryBuilder<AreaBox> queryBuilder = getQueryBuilder();
      AreaBox localStoreSponsorship = new AreaBox();
      queryBuilder.setModel(localStoreSponsorship);
      List<AreaBox> localStoreSponsorships = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug AreaBox");
      if(localStoreSponsorships == null || localStoreSponsorships.isEmpty()) return;
      for(AreaBox loclStoreSpnsrshp : localStoreSponsorships){
        loclStoreSpnsrshp.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Prints every NotifiedQuest row.
   */
  public void debugAllNotifiedQuests(){
    try {
      QueryBuilder<NotifiedQuest> queryBuilder = getQueryBuilder();
      NotifiedQuest localStoreSponsorship = new NotifiedQuest();
      queryBuilder.setModel(localStoreSponsorship);
      List<NotifiedQuest> localStoreSponsorships = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug NotifiedQuest");
      if(localStoreSponsorships == null || localStoreSponsorships.isEmpty()) return;
      for(NotifiedQuest loclStoreSpnsrshp : localStoreSponsorships){
        loclStoreSpnsrshp.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Prints every NotifiedContest row.
   */
  public void debugAllNotifiedContests(){
    try {
      QueryBuilder<NotifiedContest> queryBuilder = getQueryBuilder();
      NotifiedContest localStoreSponsorship = new NotifiedContest();
      queryBuilder.setModel(localStoreSponsorship);
      List<NotifiedContest> localStoreSponsorships = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug NotifiedContest");
      if(localStoreSponsorships == null || localStoreSponsorships.isEmpty()) return;
      for(NotifiedContest loclStoreSpnsrshp : localStoreSponsorships){
        loclStoreSpnsrshp.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Prints every Pin row from the pin model alone, without the Awarding join used by
   * debugAllCollectedPins.
   */
  public void debugAllPins(){
    try {
      QueryBuilder<Pin> queryBuilder = getQueryBuilder();
      Pin pin = new Pin();
      queryBuilder.setModel(pin);
      List<Pin> allPins = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug all pin");
      if(allPins == null || allPins.isEmpty()) return;
      for(Pin p : allPins){
        p.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

  /**
   * Prints every PinDescription row.
   */
  public void debugAllPinDescriptions(){
    try {
      QueryBuilder<PinDescription> queryBuilder = getQueryBuilder();
      PinDescription pinDescriptions = new PinDescription();
      queryBuilder.setModel(pinDescriptions);
      List<PinDescription> allPins = queryBuilder.fetchList();
      MelonLog.i("ORM", "start debug all Pin Description");
      if(allPins == null || allPins.isEmpty()) return;
      for(PinDescription p : allPins){
        p.debugContent();
      }

    } catch (Exception e){
      e.printStackTrace();

    }
  }

}
