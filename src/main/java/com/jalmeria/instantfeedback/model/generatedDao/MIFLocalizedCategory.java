/*
 * Plain mutable holder for one localized category row, with no logic of its own.
 * MIFLocalizedCategoryDao reads and writes its five fields in the column order id, categoryID,
 * desc, locale, title. Every field is a boxed type, so a NULL column stays null.
 */
package com.jalmeria.instantfeedback.model.generatedDao;

/**
 * Title and description of one category in one locale; categoryID points at its MIFCategory.
 */
public class MIFLocalizedCategory {

    /**
     * Null until the row is inserted; MIFLocalizedCategoryDao.updateKeyAfterInsert then sets it to
     * the SQLite row id.
     */
    private Long id;
    private Long categoryID;
    private String desc;
    private String locale;
    private String title;

    /**
     * Leaves every field but the key null.
     */
    public MIFLocalizedCategory(Long id) {
        this.id = id;
    }

    /**
     * The parameter order matches the cursor column order that MIFLocalizedCategoryDao.readEntity
     * passes in.
     */
    public MIFLocalizedCategory(Long id, Long categoryID, String desc, String locale, String title) {
        this.id = id;
        this.categoryID = categoryID;
        this.desc = desc;
        this.locale = locale;
        this.title = title;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(Long categoryID) {
        this.categoryID = categoryID;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
