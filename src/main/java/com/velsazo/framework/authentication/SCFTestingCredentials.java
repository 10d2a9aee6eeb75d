package com.velsazo.framework.authentication;

/**
 * Credentials of a test environment, chosen with the environment spinner.
 */
public class SCFTestingCredentials {

    private String accessToken;
    private String username;
    private String password;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccesstoken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Only an environment without a ready access token needs a login with username and password.
     */
    public boolean isLoginNeeded() {
        return accessToken == null || accessToken.isEmpty();
    }
}
