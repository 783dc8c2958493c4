package com.jalmeria.instantfeedback.model.generatedDao;

import java.util.List;

import de.greenrobot.dao.DaoException;

/**
 * One feedback category, keyed by the server's category id, with a to-many relation to its
 * MIFLocalizedCategory rows.
 */
public class MIFCategory {

    private Long categoryID;
    private String icon;
    private String createdAt;
    private String updatedAt;
    private Boolean isDefault;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<MIFLocalizedCategory> localizedCategories;

    public MIFCategory(Long categoryID, String icon, String createdAt, String updatedAt, Boolean isDefault) {
        this.categoryID = categoryID;
        this.icon = icon;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.isDefault = isDefault;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(Long categoryID) {
        this.categoryID = categoryID;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MIFLocalizedCategory> getLocalizedCategories() {
        // The rows are loaded once, by categoryID, and then kept on this instance.
        if (localizedCategories == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MIFLocalizedCategoryDao targetDao = daoSession.getMIFLocalizedCategoryDao();
            List<MIFLocalizedCategory> localizedCategoriesNew = targetDao._queryMIFCategory_LocalizedCategories(categoryID);
            synchronized (this) {
                if (localizedCategories == null) {
                    localizedCategories = localizedCategoriesNew;
                }
            }
        }
        return localizedCategories;
    }

}
