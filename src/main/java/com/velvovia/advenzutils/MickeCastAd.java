/*
 * Plain data holder for one ad: an integer id plus text fields for title, description, action
 * button, action mode, app type, active flag, a Base64 image and a type. The string fields start
 * as "", so getters return empty text rather than null until a setter runs, and idAd starts at 0.
 */
package com.velvovia.advenzutils;

public class MickeCastAd {

    private int idAd;
    private String adTitle = "";
    private String adDescription = "";
    private String actionBtt = "";
    private String actionMode = "";
    private String appType = "";
    /**
     * The active flag is stored as text, not as a boolean, so callers compare strings to read it.
     */
    private String isActive = "";
    private String base64Img = "";
    private String adType = "";

    public int getIdAd() {
        return idAd;
    }

    public void setIdAd(int idAd) {
        this.idAd = idAd;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public void setAdDescription(String adDescription) {
        this.adDescription = adDescription;
    }

    public String getActionBtt() {
        return actionBtt;
    }

    public void setActionBtt(String actionBtt) {
        this.actionBtt = actionBtt;
    }

    public String getActionMode() {
        return actionMode;
    }

    public void setActionMode(String actionMode) {
        this.actionMode = actionMode;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getBase64Img() {
        return base64Img;
    }

    public void setBase64Img(String base64Img) {
        this.base64Img = base64Img;
    }

}
