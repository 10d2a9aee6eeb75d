/*
 * Plain string settings for the app: theme colours, support contacts, store and web links, client
 * name and version. Field names equal the snake_case JSON keys, so Gson fills them without
 * annotations, and the implicit no-argument constructor lets the field defaults remain when a key
 * is missing.
 */
package com.velsazo.framework.config;

import java.io.Serializable;

public class SCFSettings implements Serializable {

    /**
     * Only some colours have a default; color_btn_faq, color_background_login and
     * color_toolbar_text, like every non-colour field, stay null unless the JSON supplies them.
     */
    private String color_primary = "#ff";
    private String color_secondary = "#000";
    private String color_toolbar = "#000";
    private String color_statusbar = "#000";
    private String color_btn_login = "#000";
    private String color_btn_faq;
    private String color_background_login;
    private String color_launch_screen = "#000";
    private String email_support;
    private String url_support;
    private String url_store_android;
    private String url_store_ios;
    private String url_web_mail;
    private String color_toolbar_text;
    private SCFDomainColor[] domain_colors;
    private String client_name;
    private String version;
    private String url_home;

    /**
     * Only version, the two toolbar colours and client name have setters; the other fields have
     * none.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() { return this.version; }

    public String getPrimary() {
        return color_primary;
    }

    public String getSecondary() {
        return color_secondary;
    }

    public String getToolbar() {
        return color_toolbar;
    }

    public void setToolbar(String color) { this.color_toolbar = color; }

    public String getColorToolbarText() {
        return color_toolbar_text;
    }

    public void setColorToolbarText(String color) { this.color_toolbar_text = color; }

    public String getStatusBar() {
        return color_statusbar;
    }

    public String getButtonLogin() {
        return color_btn_login;
    }

    public String getButtonFaq() {
        return color_btn_faq;
    }

    public String getColorBackgroundLogin() { return color_background_login; }

    public String getLaunchScreen() {
        return color_launch_screen;
    }

    public String getEmailSupport() {
        return email_support;
    }

    public String getUrlSupport() {
        return url_support;
    }

    public String getUrlStoreAndroid() {
        return url_store_android;
    }

    public String getUrlStoreIOs() {
        return url_store_ios;
    }

    public String getUrlWebMail() {
        return url_web_mail;
    }

    /**
     * Gives an empty array instead of null when domain_colors is absent, so callers can iterate
     * directly; otherwise the stored array itself is returned.
     */
    public SCFDomainColor[] getDomainColors() {
        if (this.domain_colors == null) {
            return new SCFDomainColor[0];
        }
        return this.domain_colors;
    }

    public String getClientName() {
        return client_name;
    }

    public void setClientName(String client_name) {
        this.client_name = client_name;
    }
}
