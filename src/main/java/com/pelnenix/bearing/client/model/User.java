/*
 * Hands out one shared, eagerly built instance whose getters return constants, so ident and email
 * checks see empty strings and admin checks return false.
 */
package com.pelnenix.bearing.client.model;

/**
 * Stand-in for the signed-in user: sign-in is not part of this project, so the user is always
 * the anonymous one, with no ident, no email and no admin rights.
 */
public class User {

    private static final User instance = new User();

    public static User getInstance() {
        return instance;
    }

    public String getIdent() {
        return "";
    }

    public boolean isAdminAtAppLevel() {
        return false;
    }

    public String getDisplayEmail() {
        return "";
    }
}
