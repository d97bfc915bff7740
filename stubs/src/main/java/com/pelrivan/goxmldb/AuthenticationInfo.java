/*
 * Stand-in for the maker's XML database client (com.pelrivan.goxmldb.AuthenticationInfo), which can't be had:
 * the user name and password a connection is asked with. The stand-in keeps no users, so it accepts any.
 */
package com.pelrivan.goxmldb;

public class AuthenticationInfo {

    private final String user;
    private final String password;

    public AuthenticationInfo(String user, String password) {
	this.user = user;
	this.password = password;
    }
}
