/*
 * Serializable bundle of settings for one download screen: a type, a title, the files offered,
 * file extensions and size labels for three quality tiers, two preference type strings, ids to
 * download automatically and whether to close when done. It only holds values and has no logic
 * beyond getters, setters and one list append.
 */
package org.velvovia.himnarioutilities;

import java.io.Serializable;
import java.util.ArrayList;

public class DownloaderConfig implements Serializable {
    private String type;
    private String activityTitle;
    /**
     * Written out along with the config, so each FileDownload must itself be serializable at
     * runtime or serializing this object throws.
     */
    private ArrayList<FileDownload> downloadElements;
    /**
     * Extensions and sizes come in low, mid and high tiers; sizes are kept as strings, so no unit
     * or number is enforced here.
     */
    private String lowQext;
    private String midQext;
    private String highQext;
    private String midQsize;
    private String lowQSize;
    private String highQSize;
    private String storagePreferenceType;
    private String qualityPreferenceType;
    /**
     * Starts as an empty list, so addIdsToAutoDownload works without calling setIdsToAutoDownload
     * first.
     */
    private ArrayList<Integer> idsToAutoDownload = new ArrayList<>();
    /**
     * Defaults to false, so nothing asks for closing after downloads unless it is set.
     */
    private boolean closeAfterDownload = false;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public ArrayList<FileDownload> getDownloadElements() {
        return downloadElements;
    }

    public void setDownloadElements(ArrayList<FileDownload> downloadElements) {
        this.downloadElements = downloadElements;
    }

    public String getLowQext() {
        return lowQext;
    }

    public void setLowQext(String lowQext) {
        this.lowQext = lowQext;
    }

    public String getMidQext() {
        return midQext;
    }

    public void setMidQext(String midQext) {
        this.midQext = midQext;
    }

    public String getHighQext() {
        return highQext;
    }

    public void setHighQext(String highQext) {
        this.highQext = highQext;
    }

    public String getMidQsize() {
        return midQsize;
    }

    public void setMidQsize(String midQsize) {
        this.midQsize = midQsize;
    }

    public String getLowQSize() {
        return lowQSize;
    }

    public void setLowQSize(String lowQSize) {
        this.lowQSize = lowQSize;
    }

    public String getHighQSize() {
        return highQSize;
    }

    public void setHighQSize(String highQSize) {
        this.highQSize = highQSize;
    }

    public String getStoragePreferenceType() {
        return storagePreferenceType;
    }

    public void setStoragePreferenceType(String storagePreferenceType) {
        this.storagePreferenceType = storagePreferenceType;
    }

    public String getQualityPreferenceType() {
        return qualityPreferenceType;
    }

    public void setQualityPreferenceType(String qualityPreferenceType) {
        this.qualityPreferenceType = qualityPreferenceType;
    }

    /**
     * Appends to the current list, which may be one passed to setIdsToAutoDownload, so a caller
     * still holding that list sees the addition; duplicates are kept.
     */
    public void addIdsToAutoDownload(Integer lastElement) {
        this.idsToAutoDownload.add(lastElement);
    }

    /**
     * Replaces the list by reference rather than copying it.
     */
    public void setIdsToAutoDownload(ArrayList<Integer> idsToAutoDownload) {
        this.idsToAutoDownload = idsToAutoDownload;
    }

    public ArrayList<Integer> getIdsToAutoDownload() {
        return idsToAutoDownload;
    }

    public boolean isCloseAfterDownload() {
        return closeAfterDownload;
    }

    public void setCloseAfterDownload(boolean closeAfterDownload) {
        this.closeAfterDownload = closeAfterDownload;
    }
}
