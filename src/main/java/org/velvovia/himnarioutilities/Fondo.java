/*
 * Holds one background image entry and derives its remote image, remote thumbnail and local file
 * paths from stored names; each getter that derives a path also caches it in its field.
 */
package org.velvovia.himnarioutilities;

import android.content.Context;

public class Fondo {

    private int idFondo;
    private String imgMiniatura;
    /**
     * Defaults to "ImageType"; the backgrounds screen sets "ImageResource" for entries whose
     * nameToSave is a bundled drawable id.
     */
    private String imgType = "ImageType";
    private String imgLQ;
    private String imgHQ;
    private String sizeHQ;
    private String sizeLQ;
    private String description;
    private String nameToSave;
    private String fondoType;
    private String scaleType;
    private String fullRemotePath;
    private String fullLocalPath;
    private String fullRemoteThumbnail;
    private String parentUrl;
    private boolean progressVisible;
    private boolean downloaded = false;
    private String appType = "";

    public int getIdFondo() {
        return idFondo;
    }

    public String getImgMiniatura() {
        return imgMiniatura;
    }

    public String getDescription() {
        return description;
    }

    public String getSizeHQ() {
        return sizeHQ;
    }

    public String getSizeLQ() {
        return sizeLQ;
    }

    public String getNameToSave() {
        return nameToSave;
    }

    public String getFondoType() {
        return fondoType;
    }

    public String getScaleType() {
        return scaleType;
    }

    public boolean isProgressVisible() {
        return progressVisible;
    }

    public void setProgressVisible(boolean progressVisible) {
        this.progressVisible = progressVisible;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getAppType() {
        return appType;
    }

    /**
     * Any quality string other than "HQ", "LQ" included, selects imgLQ. The result is parentUrl
     * followed by the image name, so parentUrl ".../f/" with imgHQ "a.jpg" and "HQ" gives
     * ".../f/a.jpg". qualityType must not be null.
     */
    public String getFullRemotePath(String qualityType) {
        if (qualityType.equals("HQ")) {
            fullRemotePath = parentUrl + imgHQ;
        } else {
            fullRemotePath = parentUrl + imgLQ;
        }
        return fullRemotePath;
    }

    public void setNameToSave(String nameToSaved) {
        nameToSave = nameToSaved;
    }

    public void setFondoType(String fondoType) {
        this.fondoType = fondoType;
    }

    /**
     * Returns a path that starts at the APP_DOWNLOAD_DIR string, with no storage location in
     * front: FondosVisor/ for type Viewer and FondosApp/ for type FondosApp. fondoType must be
     * set. For any other type the last cached value is returned, which is null if none was ever
     * set.
     */
    public String getFullLocalPath(Context context) {
        if (getFondoType().equals("Viewer")) {
            fullLocalPath = context.getString(context.getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", context.getPackageName())) + "FondosVisor/" + getNameToSave();
        } else if (getFondoType().equals("FondosApp")) {
            fullLocalPath = context.getString(context.getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", context.getPackageName())) + "FondosApp/" + getNameToSave();
        }
        return fullLocalPath;
    }

    public String getFullRemoteThumbnail() {
        fullRemoteThumbnail = parentUrl + getImgMiniatura();
        return fullRemoteThumbnail;
    }

    public String getImgType() {
        return imgType;
    }

    public void setImgType(String imgType) {
        this.imgType = imgType;
    }
}
