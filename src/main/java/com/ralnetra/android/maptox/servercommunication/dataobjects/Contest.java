/*
 * Gson model of a contest as sent by the server, also Serializable so a whole contest can be
 * passed along. Text fields arrive as TranslationStrings and are resolved per language through
 * getters that return null when the translation object is missing. Date strings stay raw and
 * become epoch values through DateHelper on each call to getStartsAt or getEndsAt. Top, own and
 * friends participations hang off the contest for leaderboard use, and setTopParticipations lets
 * callers replace the top list after parsing.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.interfaces.IAreaLinks;
import com.ralnetra.android.maptox.interfaces.IContestQuestNotification;
import com.ralnetra.android.maptox.servercommunication.gson.models.TranslationStrings;
import com.ralnetra.android.maptox.util.DateHelper;

import java.io.Serializable;
import java.util.List;

public class Contest implements Serializable, IAreaLinks, IContestQuestNotification {

	/**
	 * Changing this value makes Contest instances serialized before the change fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -556779851446405991L;

	@SerializedName("id")
	private int mId;

	/**
	 * Raw date text; getStartsAt parses it with the pattern yyyy-MM-dd.
	 */
	@SerializedName("starts_at")
	private String mStartsAt;

	@SerializedName("ends_at")
	private String mEndsAt;

	@SerializedName("created_at")
	private String mCreatedAt;

	@SerializedName("updated_at")
	private String mUpdatedAt;

	@SerializedName("name_translations")
	private TranslationStrings mNameTranslations;

	@SerializedName("description_translations")
	private TranslationStrings mDescriptionTranslations;

	@SerializedName("logo_url")
	private String mLogoUrl;

	@SerializedName("title_image_url")
	private String mTitleImageUrl;

	@SerializedName("participation_period")
	private int mParticipationPeriod;

	@SerializedName("allowed_user_countries")
	private List<String> mAllowedUserCountries;

	@SerializedName("allowed_user_rider_types")
	private List<String> mAllowedUserRiderTypes;

	@SerializedName("subtitle_translations")
	private TranslationStrings mSubtitleTranslations;

	@SerializedName("venue_translations")
	private TranslationStrings mVenueTranslations;

	@SerializedName("terms_translations")
	private TranslationStrings mTermsTranslations;

	@SerializedName("first_rank_reward_translations")
	private TranslationStrings mFirstRankRewardTranslations;

	@SerializedName("second_rank_reward_translations")
	private TranslationStrings mSecondRankRewardTranslations;

	@SerializedName("third_rank_reward_translations")
	private TranslationStrings mThirdRankRewardTranslations;

	@SerializedName("other_rank_reward_translations")
	private TranslationStrings mOtherRankRewardTranslations;

	@SerializedName("area_ids")
	private List<Integer> mAreaIds;

	@SerializedName("top_participations")
	private List<Participation> mTopParticipations;

	private List<ParticipationFB> mFriendsParticipations;

	@SerializedName("own_participation")
	private Participation mOwnParticipation;

	@SerializedName("participations_count")
	private int mParticipationsCount;

	@SerializedName("is_user_created")
	private boolean mIsUserCreated;

	@SerializedName("creator")
	private String mCreator;

	@SerializedName("contest_invitation_id")
	private int mContestInvitationId;

	@SerializedName("own_creation")
	private boolean mIsOwnCreation;

	@SerializedName("invitee_emails")
	private List<String> mInviteeEmails;

	/**
	 * Returns null when the JSON had no name_translations; otherwise the lookup for the given
	 * language is done by TranslationStrings.
	 */
	@Override
	public String getName(String language) {
		return mNameTranslations == null ? null : mNameTranslations.getStringByLocale(language);
	}

	@Override
	public String getDescription(String language) {
		return mDescriptionTranslations == null ? null : mDescriptionTranslations.getStringByLocale(language);
	}

	/**
	 * Parses mStartsAt on every call with the pattern yyyy-MM-dd, so the result is whatever
	 * DateHelper yields for that day, including its handling of null or malformed text.
	 */
	public long getStartsAt() {
		long startsAt = DateHelper.convertStringDateToEpoch("yyyy-MM-dd", mStartsAt);
		return startsAt;
	}

	/**
	 * Same parsing as getStartsAt, applied to mEndsAt.
	 */
	public long getEndsAt() {
		long endsAt = DateHelper.convertStringDateToEpoch("yyyy-MM-dd", mEndsAt);
		return endsAt;
	}

	public String getCreatedAt() {
		return mCreatedAt;
	}

	public String getUpdatedAt() {
		return mUpdatedAt;
	}

	@Override
	public String getLogoUrl() {
		return mLogoUrl;
	}

	public String getTitleImageUrl() {
		return mTitleImageUrl;
	}

	public int getParticipationPeriod() {
		return mParticipationPeriod;
	}

	public List<String> getAllowedUserCountries() {
		return mAllowedUserCountries;
	}

	public List<String> getAllowedUserRiderTypes() {
		return mAllowedUserRiderTypes;
	}

	/**
	 * Resolves a single string for the language, or null when subtitle_translations was absent.
	 */
	public String getSubtitleTranslations(String language) {
		return mSubtitleTranslations == null ? null : mSubtitleTranslations.getStringByLocale(language);
	}

	/**
	 * Returns the raw TranslationStrings, whereas getDescription resolves one language.
	 */
	public TranslationStrings getDescriptionTranslations() {
		return mDescriptionTranslations;
	}

	public TranslationStrings getVenueTranslations() {
		return mVenueTranslations;
	}

	public TranslationStrings getTermsTranslations() {
		return mTermsTranslations;
	}

	@Override
	public TranslationStrings getFirstRankRewardTranslations() {
		return mFirstRankRewardTranslations;
	}

	public TranslationStrings getSecondRankRewardTranslations() {
		return mSecondRankRewardTranslations;
	}

	public TranslationStrings getThirdRankRewardTranslations() {
		return mThirdRankRewardTranslations;
	}

	public TranslationStrings getOtherRankRewardTranslations() {
		return mOtherRankRewardTranslations;
	}

	public List<Integer> getAreaIds() {
		return mAreaIds;
	}

	@Override
	public int getId() {
		return mId;
	}

	public List<Participation> getTopParticipations() {
		return mTopParticipations;
	}

	/**
	 * Stores the given list reference as is, so later changes to that list show through
	 * getTopParticipations.
	 */
	public void setTopParticipations(List<Participation> topParticipations) {
		this.mTopParticipations = topParticipations;
	}

	public List<ParticipationFB> getFriendsParticipations() {
		return mFriendsParticipations;
	}

	public Participation getOwnParticipation() {
		return mOwnParticipation;
	}

	public int getParticipationsCount() {
		return mParticipationsCount;
	}

	public boolean getIsUserCreated() {
		return mIsUserCreated;
	}

	public String getCreator() {
		return mCreator;
	}

	public int getContestInvitationId() {
		return mContestInvitationId;
	}

	public boolean getIsOwnCreation() {
		return mIsOwnCreation;
	}

	public List<String> getInviteeEmails() {
		return mInviteeEmails;
	}
}
