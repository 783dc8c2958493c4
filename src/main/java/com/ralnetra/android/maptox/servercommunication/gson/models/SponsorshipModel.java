/*
 * Holds one sponsorship as Gson reads it from JSON and splits it into database rows: one main row
 * from getSponsorshipContentValues, and per-locale rows from the two list methods. Localized texts
 * come from TranslationStrings objects, looked up by the locale codes US, DE and FR. Dates are
 * turned into epoch longs through DateHelper, with full timestamps and date-only strings using
 * different patterns. getEndsAt repeats the end-date conversion so callers can read it without
 * building a row.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.pojos.SponsorshipKindEnum;
import com.ralnetra.android.maptox.util.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class SponsorshipModel
{
    @SerializedName("sponsor_name")
    private String mSponsorName;

    @SerializedName("sponsorable_id")
    private int mSponsorableId;

    /**
     * Named for awards but filled from sponsorable_type; together with mSponsorableId it decides
     * whether the row links to a pin or to a quest.
     */
    @SerializedName("sponsorable_type")
    private String mAwardableType;

    @SerializedName("id")
    private int mSponsorshipId;

    @SerializedName("area_id")
    private int mAreaId;

    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("updated_at")
    private String mUpdatedAt;

    @SerializedName("starts_at")
    private String mStartsAt;

    @SerializedName("ends_at")
    private String mEndsAt;

    @SerializedName("kind")
    private String mKind;

    @SerializedName("description_translations")
    private TranslationStrings mDescription;

    @SerializedName("name_translations")
    private TranslationStrings mName;

    @SerializedName("redeeming_conditions_translations")
    private TranslationStrings mRedeemingConditions;

    @SerializedName("sponsor_address")
    private String mSponsorAddress;

    @SerializedName("shared_code")
    private String mSharedCode;

    @SerializedName("sponsor_location")
    private CoordinatesPoint mSponsorLocation;

    /**
     * Initialised here so the field is not null when the JSON lacks can_win_multiple_times;
     * getSponsorshipContentValues calls it without a null check.
     */
    @SerializedName("can_win_multiple_times")
    private SaveBoolean mCanWinMultipleTimes = new SaveBoolean();

    /**
     * Returns three rows in the order US, DE, FR; each row carries the description, name and
     * redeeming conditions for that locale plus the sponsorship id, as built by
     * getSponsorshipsLocalizedContentValues.
     */
    public List<ContentValues> getSponsorshipDescription()
    {
        List<ContentValues> pinCouponDescriptions = new ArrayList<ContentValues>();
        ContentValues contentValueEN = getSponsorshipsLocalizedContentValues("US");
        ContentValues contentValueDE = getSponsorshipsLocalizedContentValues("DE");
        ContentValues contentValueFR = getSponsorshipsLocalizedContentValues("FR");

        pinCouponDescriptions.add(contentValueEN);
        pinCouponDescriptions.add(contentValueDE);
        pinCouponDescriptions.add(contentValueFR);

        return pinCouponDescriptions;
    }

    /**
     * Builds its rows through the same helper and in the same US, DE, FR order, so each row holds
     * the same keys as those from getSponsorshipDescription.
     */
    public List<ContentValues> getSponsorshipRedeemingConditions()
    {
        List<ContentValues> sponsorshipRedeemingConditions = new ArrayList<ContentValues>();
        ContentValues contentValueEN = getSponsorshipsLocalizedContentValues("US");
        ContentValues contentValueDE = getSponsorshipsLocalizedContentValues("DE");
        ContentValues contentValueFR = getSponsorshipsLocalizedContentValues("FR");

        sponsorshipRedeemingConditions.add(contentValueEN);
        sponsorshipRedeemingConditions.add(contentValueDE);
        sponsorshipRedeemingConditions.add(contentValueFR);

        return sponsorshipRedeemingConditions;
    }

    /**
     * The locale is stored as the language value and passed to each TranslationStrings lookup; a
     * translation object absent from the JSON leaves its key out of the row entirely, while the
     * language and sponsorship id are always present.
     */
    private ContentValues getSponsorshipsLocalizedContentValues(String locale)
    {
        ContentValues contentValue = new ContentValues();
        contentValue.put("sponsorship_description_language", locale);
        if (mDescription != null)
        {
            contentValue.put("sponsorship_description_description", mDescription.getStringByLocale(locale));
        }
        if (mName != null)
        {
            contentValue.put("sponsorships_description_name", mName.getStringByLocale(locale));
        }
        if (mRedeemingConditions != null)
        {
            contentValue.put("sponsorship_redeeming_conditions", mRedeemingConditions.getStringByLocale(locale));
        }
        contentValue.put("sponsorship_description_sponsorship_id", mSponsorshipId);
        return contentValue;
    }

    public ContentValues getSponsorshipContentValues()
    {
        ContentValues contentValues = new ContentValues();
        // A missing sponsorable type is treated as a pin
        if (mAwardableType == null || mAwardableType.equals("Pin"))
        {
            contentValues.put("sponsorships_pin_id", mSponsorableId);
        }
        else if (mAwardableType.equals("Quest"))
        {
            contentValues.put("sponsorships_quest_id", mSponsorableId);
        }
        // Any other sponsorable type sets neither link column, but the remaining fields below are
        // still written.
        contentValues.put("sponsorships_id", mSponsorshipId);
        contentValues.put("sponsorships_area_id", mAreaId);
        contentValues.put("sponsorships_sponsor_name", mSponsorName);
        contentValues.put("sponsorship_sponsor_address", mSponsorAddress);

        // Creation and update times are full timestamps like 2021-03-04T10:20:30.000Z, whereas the
        // start and end below are plain dates like 2021-03-04, so each pair uses its own pattern.
        long createdAt = DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mCreatedAt);
        contentValues.put("sponsorships_created_at", createdAt);

        long updatedAt = DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mUpdatedAt);
        contentValues.put("sponsorships_updated_at", updatedAt);

        long startsAtDate = DateHelper.convertStringDateToEpoch("yyyy-MM-dd", mStartsAt);
        contentValues.put("sponsorships_starts_at", startsAtDate);

        long endsAtDate = DateHelper.convertStringDateToEpoch("yyyy-MM-dd", mEndsAt);
        contentValues.put("sponsorships_ends_at", endsAtDate);

        // When getSponsorshipKind returns null, the kind is stored as index 0, the same value the
        // kindIndex default gives.
        SponsorshipKindEnum sponsorshipKindEnum = SponsorshipKindEnum.getSponsorshipKind(mKind);
        int kindIndex = 0;
        if (sponsorshipKindEnum != null)
        {
            kindIndex = sponsorshipKindEnum.getIndex();
        }
        contentValues.put("sponsorships_kind", kindIndex);

        contentValues.put("sponsorships_share_code", mSharedCode);

        /**
         * ContentValues in Android can not save boolean type, so it is saved as integer.
         */
        contentValues.put("sponsorships_can_win_multiple_times", mCanWinMultipleTimes.getSaveBoolean());

        // Latitude and longitude are written only when the JSON carried a sponsor location, so
        // otherwise both keys are absent together.
        if (mSponsorLocation != null)
        {
            contentValues.put("sponsorships_latitude", mSponsorLocation.getLatitude());
            contentValues.put("sponsorships_longitude", mSponsorLocation.getLongitude());
        }
        return contentValues;
    }

    /**
     * Applies the same date-only conversion as sponsorships_ends_at, giving callers the end as an
     * epoch long without building the whole row.
     */
    public long getEndsAt()
    {
        return DateHelper.convertStringDateToEpoch("yyyy-MM-dd", mEndsAt);
    }
}
