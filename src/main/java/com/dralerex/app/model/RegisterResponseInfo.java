/*
 * Registration response pairing the issued token with the user's profile.
 */
package com.dralerex.app.model;

public class RegisterResponseInfo {
    public String token;
    public UserInfo user;
}
