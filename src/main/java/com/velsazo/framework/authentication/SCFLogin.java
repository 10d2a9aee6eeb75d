package com.velsazo.framework.authentication;

import java.util.ArrayList;

/**
 * The answer to a login. Study and domain have no key in the login JSON, so they stay null.
 */
public class SCFLogin {

    private int id;
    private String accessToken;
    private ArrayList<String> currentVisibility = new ArrayList<>();
    private String study;
    private String domain;

    public void setId(int id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public ArrayList<String> getCurrentVisibility() {
        return currentVisibility;
    }

    public void setCurrentVisibility(ArrayList<String> currentVisibility) {
        this.currentVisibility = currentVisibility;
    }

    public String getStudy() {
        return study;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * A login is valid when the server handed out a token. A body that could not be parsed gives
     * the empty token.
     */
    public boolean isValid() {
        return accessToken != null && !accessToken.isEmpty();
    }
}
