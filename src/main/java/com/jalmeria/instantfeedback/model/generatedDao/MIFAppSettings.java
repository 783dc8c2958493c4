/*
 * Holds one row of app settings: the application key, three colour strings, the current user's
 * external id, and the S3 bucket name, folder and credentials used for storage. It has no logic:
 * the constructor copies each argument into the field of the same name, and the getters and
 * setters read or replace single fields. Every field is a boxed type, so any of them can be null.
 */
package com.jalmeria.instantfeedback.model.generatedDao;

/**
 * The library's settings, kept in the single row 1 of table MIFAPP_SETTINGS.
 */
public class MIFAppSettings {

    /**
     * Null until a key is assigned; the class itself never assigns one.
     */
    private Long id;
    private String applicationKey;
    /**
     * Colours are kept as plain strings; nothing here checks their format.
     */
    private String color1;
    private String color2;
    private String color3;
    /**
     * Integer rather than int, so an unknown current user can be held as null.
     */
    private Integer currentUserExternalID;
    /**
     * Kept as one opaque string; this class neither parses nor splits it.
     */
    private String s3BucketCredentials;
    private String s3BucketName;
    private String s3FolderName;

    /**
     * Arguments follow the field order exactly; nulls pass straight through, with no defaults or
     * checks.
     */
    public MIFAppSettings(Long id, String applicationKey, String color1, String color2, String color3, Integer currentUserExternalID, String s3BucketCredentials, String s3BucketName, String s3FolderName) {
        this.id = id;
        this.applicationKey = applicationKey;
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.currentUserExternalID = currentUserExternalID;
        this.s3BucketCredentials = s3BucketCredentials;
        this.s3BucketName = s3BucketName;
        this.s3FolderName = s3FolderName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public void setApplicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
    }

    public String getColor1() {
        return color1;
    }

    public void setColor1(String color1) {
        this.color1 = color1;
    }

    public String getColor2() {
        return color2;
    }

    public void setColor2(String color2) {
        this.color2 = color2;
    }

    public String getColor3() {
        return color3;
    }

    public void setColor3(String color3) {
        this.color3 = color3;
    }

    public Integer getCurrentUserExternalID() {
        return currentUserExternalID;
    }

    public void setCurrentUserExternalID(Integer currentUserExternalID) {
        this.currentUserExternalID = currentUserExternalID;
    }

    public String getS3BucketCredentials() {
        return s3BucketCredentials;
    }

    public void setS3BucketCredentials(String s3BucketCredentials) {
        this.s3BucketCredentials = s3BucketCredentials;
    }

    public String getS3BucketName() {
        return s3BucketName;
    }

    public void setS3BucketName(String s3BucketName) {
        this.s3BucketName = s3BucketName;
    }

    public String getS3FolderName() {
        return s3FolderName;
    }

    public void setS3FolderName(String s3FolderName) {
        this.s3FolderName = s3FolderName;
    }

}
