/*
 * Read-only holder of a session token and a numeric user id; nothing in the class ever assigns
 * either field.
 */
package com.jalmeria.instantfeedback.model;

public class Authenticate {
    private String session_token;
    private int user_id;

    public int getUser_id() {
        return user_id;
    }

    public String getSession_token() {
        return session_token;
    }
}
