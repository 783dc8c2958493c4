/*
 * Mutable holder for one user row, with no logic of its own. MIFUserDao maps its four fields in
 * the order userID, acceptedTerms, email, externalUserID, with userID as the primary key. Every
 * field is boxed, so NULL columns stay null.
 */
package com.jalmeria.instantfeedback.model.generatedDao;

/**
 * One user of the feedback backend, keyed by the server's user id.
 */
public class MIFUser {

    /**
     * The primary key. If it is null on insert, MIFUserDao.updateKeyAfterInsert writes in the row
     * id that SQLite assigned.
     */
    private Long userID;
    /**
     * MIFUserDao stores this as INTEGER 1 or 0; null stays NULL and reads back as null.
     */
    private Boolean acceptedTerms;
    private String email;
    /**
     * An Integer, unlike userID; MIFUserDao binds it as a long and reads it with getInt.
     */
    private Integer externalUserID;

    public MIFUser(Long userID) {
        this.userID = userID;
    }

    public MIFUser(Long userID, Boolean acceptedTerms, String email, Integer externalUserID) {
        this.userID = userID;
        this.acceptedTerms = acceptedTerms;
        this.email = email;
        this.externalUserID = externalUserID;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Boolean getAcceptedTerms() {
        return acceptedTerms;
    }

    public void setAcceptedTerms(Boolean acceptedTerms) {
        this.acceptedTerms = acceptedTerms;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getExternalUserID() {
        return externalUserID;
    }

    public void setExternalUserID(Integer externalUserID) {
        this.externalUserID = externalUserID;
    }

}
