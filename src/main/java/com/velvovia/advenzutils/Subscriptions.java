/*
 * Carries one purchase as text: every field is a String with a plain getter and setter, with no
 * checks or conversion, and a field never set reads as null.
 */
package com.velvovia.advenzutils;

/**
 * A purchase as SubscriptionManager reports it and UtilitiesProvider posts it to the server.
 */
public class Subscriptions {
    private String userIdentifier;
    private String subToken;
    private String subName;
    /**
     * Held as text, not a Date, so nothing here checks its form; ConvertStringToDate in Utilities
     * is what reads it.
     */
    private String expDate;
    /**
     * A String rather than a boolean; its allowed values are not fixed here.
     */
    private String isActive;
    private String appPackage;
    /**
     * A free string as well; nothing here requires it to be unique.
     */
    private String orderId;
    private String subType;

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getSubToken() {
        return subToken;
    }

    public void setSubToken(String subToken) {
        this.subToken = subToken;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
