/*
 * Mutable holder for one audio entry: each field has a plain getter and setter with no checks. The
 * strings start as "" and the two ints as 0, so an unset value reads as empty rather than null
 * until a setter changes it.
 */
package org.velvovia.himnarioutilities;

/**
 * One queue item for AudioPlayer: a local file (locaPath) or else a remote URL, where a cached
 * copy is saved (expectedLocalPath), the hymn's title, number (indentifier) and list index.
 */
public class Audio {
    private String locaPath = "";
    /**
     * Independent of locaPath; nothing here keeps the two consistent.
     */
    private String expectedLocalPath = "";
    private String remoteUrl = "";
    private String audioTitle = "";
    private String indentifier = "";
    /**
     * 0 until set, which is also a valid first position, so it cannot mark an unset index.
     */
    private int index;
    /**
     * Stored as given; nothing here fixes its unit.
     */
    private int duration;

    public String getLocaPath() {
        return locaPath;
    }

    public void setLocaPath(String locaPath) {
        this.locaPath = locaPath;
    }

    public String getExpectedLocalPath() {
        return expectedLocalPath;
    }

    public void setExpectedLocalPath(String expectedLocalPath) {
        this.expectedLocalPath = expectedLocalPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getAudioTitle() {
        return audioTitle;
    }

    public void setAudioTitle(String audioTitle) {
        this.audioTitle = audioTitle;
    }

    public String getIndentifier() {
        return indentifier;
    }

    public void setIndentifier(String indentifier) {
        this.indentifier = indentifier;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
