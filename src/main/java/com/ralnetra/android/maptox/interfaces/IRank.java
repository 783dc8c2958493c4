package com.ralnetra.android.maptox.interfaces;

/**
 * Base ranking interface that will be shared by app user and other users.
 */
public interface IRank {

    int getUserId();

    String getName();

    int getRank();

    long getPoints();

    String getRiderType();

    boolean isFBFriend();

    /**
     * These flags have setters, so callers can mark a rank after it is built.
     */
    boolean isIsCustomDistanceNumber();

    void setIsCustomDistanceNumber(boolean customDistanceNumber);

    int getCustomDistanceNumber();

    void setCustomDistanceNumber(int customDistanceNumber);

    boolean isIsCurrentUser();

    void setIsCurrentUser(boolean currentUser);

}
