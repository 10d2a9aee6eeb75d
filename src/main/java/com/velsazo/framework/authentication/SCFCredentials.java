/*
 * Holds a username and password, each trimmed of surrounding whitespace when constructed.
 */
package com.velsazo.framework.authentication;

import java.io.Serializable;

public class SCFCredentials implements Serializable {

    private String username;
    private String password;

    /**
     * A null argument throws NullPointerException from trim.
     */
    public SCFCredentials(String username, String password) {
        this.username = username.trim();
        this.password = password.trim();
    }

    public String getUsername(){
        return this.username;
    }

    public String getPassword(){
        return this.password;
    }
}
