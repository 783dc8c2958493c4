/*
 * Feedback record handled by greenDAO, with sixteen data fields plus two lazily resolved links:
 * categoryID leads to an MIFCategory and userID to an MIFUser. The session installs itself through
 * __setDaoSession. From then on, getMIFCategory and getMIFUser load the linked object through the
 * session's DAOs and cache it beside the key it was loaded for, while delete, update and refresh
 * go through this entity's own DAO. An entity with no session throws DaoException from delete,
 * update and refresh, and from either relation getter whenever that getter has to load.
 */
package com.jalmeria.instantfeedback.model.generatedDao;

import de.greenrobot.dao.DaoException;

public class MIFFeedback {

    private Long id;
    private Integer apiKeyID;
    private Long categoryID;
    private String comment;
    private java.util.Date createdAt;
    private String details;
    private Boolean dirty;
    private Integer feedbackID;
    private Float longitude;
    private Float latitude;
    private Float altitude;
    private String localImageURL;
    private java.util.Date markedAt;
    private String remoteImageURL;
    private java.util.Date updatedAt;
    private Long userID;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MIFFeedbackDao myDao;

    /**
     * Cached category and the categoryID value it was loaded for; when the two disagree,
     * getMIFCategory reloads.
     */
    private MIFCategory mIFCategory;
    private Long mIFCategory__resolvedKey;

    /**
     * The same cache pair for the user link, keyed by userID.
     */
    private MIFUser mIFUser;
    private Long mIFUser__resolvedKey;


    /**
     * Leaves every field null.
     */
    public MIFFeedback() {
    }

    public MIFFeedback(Long id) {
        this.id = id;
    }

    /**
     * Fills all sixteen data fields in declaration order; the session and the relation caches stay
     * unset until __setDaoSession and the relation getters run.
     */
    public MIFFeedback(Long id, Integer apiKeyID, Long categoryID, String comment, java.util.Date createdAt, String details, Boolean dirty, Integer feedbackID, Float longitude, Float latitude, Float altitude, String localImageURL, java.util.Date markedAt, String remoteImageURL, java.util.Date updatedAt, Long userID) {
        this.id = id;
        this.apiKeyID = apiKeyID;
        this.categoryID = categoryID;
        this.comment = comment;
        this.createdAt = createdAt;
        this.details = details;
        this.dirty = dirty;
        this.feedbackID = feedbackID;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.localImageURL = localImageURL;
        this.markedAt = markedAt;
        this.remoteImageURL = remoteImageURL;
        this.updatedAt = updatedAt;
        this.userID = userID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity from delete, update and
        // refresh.
        myDao = daoSession != null ? daoSession.getMIFFeedbackDao() : null;
    }
 
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
 
    public Integer getApiKeyID() {
        return apiKeyID;
    }

    public void setApiKeyID(Integer apiKeyID) {
        this.apiKeyID = apiKeyID;
    }
 
    public Long getCategoryID() {
        return categoryID;
    }

    /**
     * Changing the key does not clear mIFCategory; the next getMIFCategory sees the mismatch with
     * the resolved key and reloads.
     */
    public void setCategoryID(Long categoryID) {
        this.categoryID = categoryID;
    }
 
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
 
    public java.util.Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }
 
    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
 
    public Boolean getDirty() {
        return dirty;
    }

    public void setDirty(Boolean dirty) {
        this.dirty = dirty;
    }
 
    public Integer getFeedbackID() {
        return feedbackID;
    }

    public void setFeedbackID(Integer feedbackID) {
        this.feedbackID = feedbackID;
    }
 
    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }
 
    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }
 
    public Float getAltitude() {
        return altitude;
    }

    public void setAltitude(Float altitude) {
        this.altitude = altitude;
    }
 
    public String getLocalImageURL() {
        return localImageURL;
    }

    public void setLocalImageURL(String localImageURL) {
        this.localImageURL = localImageURL;
    }
 
    public java.util.Date getMarkedAt() {
        return markedAt;
    }

    public void setMarkedAt(java.util.Date markedAt) {
        this.markedAt = markedAt;
    }
 
    public String getRemoteImageURL() {
        return remoteImageURL;
    }

    public void setRemoteImageURL(String remoteImageURL) {
        this.remoteImageURL = remoteImageURL;
    }
 
    public java.util.Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(java.util.Date updatedAt) {
        this.updatedAt = updatedAt;
    }
 
    public Long getUserID() {
        return userID;
    }

    /**
     * Changing the key leaves mIFUser in place until getMIFUser notices the mismatch and reloads.
     */
    public void setUserID(Long userID) {
        this.userID = userID;
    }
 
    public MIFCategory getMIFCategory() {
        // The key is read once, so the load and the cache record use the same value even if
        // categoryID changes in the meantime.
        Long __key = this.categoryID;
        // Loads when nothing is cached or the key has moved (for example, resolved 5 while
        // categoryID is now 6); a null categoryID leaves the resolved key null, so every such call
        // loads again.
        if (mIFCategory__resolvedKey == null || !mIFCategory__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MIFCategoryDao targetDao = daoSession.getMIFCategoryDao();
            // The load runs outside the lock; only the two cache fields are updated together under
            // it.
            MIFCategory mIFCategoryNew = targetDao.load(__key);
            synchronized (this) {
                mIFCategory = mIFCategoryNew;
            	mIFCategory__resolvedKey = __key;
            }
        }
        return mIFCategory;
    }

    public void setMIFCategory(MIFCategory mIFCategory) {
        synchronized (this) {
            this.mIFCategory = mIFCategory;
            // The key comes from the given category's getCategoryID(), and it is marked resolved
            // so a later getMIFCategory returns this object without a load; a category reporting 5
            // sets both categoryID and the resolved key to 5.
            categoryID = mIFCategory == null ? null : mIFCategory.getCategoryID();
            mIFCategory__resolvedKey = categoryID;
        }
    }

    public MIFUser getMIFUser() {
        Long __key = this.userID;
        // Same reload rule as getMIFCategory, keyed by userID.
        if (mIFUser__resolvedKey == null || !mIFUser__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MIFUserDao targetDao = daoSession.getMIFUserDao();
            MIFUser mIFUserNew = targetDao.load(__key);
            synchronized (this) {
                mIFUser = mIFUserNew;
            	mIFUser__resolvedKey = __key;
            }
        }
        return mIFUser;
    }

    public void setMIFUser(MIFUser mIFUser) {
        synchronized (this) {
            this.mIFUser = mIFUser;
            // Takes userID from the user's getUserID() and marks it resolved, so getMIFUser
            // returns this object until userID changes.
            userID = mIFUser == null ? null : mIFUser.getUserID();
            mIFUser__resolvedKey = userID;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity created with new and never attached
        // fails here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
