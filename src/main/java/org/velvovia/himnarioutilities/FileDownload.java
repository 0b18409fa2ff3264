/*
 * Describes one downloadable resource and turns it into server paths to fetch and local files to
 * check. Both depend on the current language, the quality chosen for this item's quality
 * preference type, and the matching extension from the inherited getLowQext, getMidQext or
 * getHighQext. A resource is a single file named fileName plus extension. When the extension is
 * ".jpg" it is instead a set of images: numbered 01..numElements when numElements is above 1,
 * otherwise one per non-empty name in elements. isDownloaded checks storage for the same parts and
 * caches its answer in downloaded.
 */
package org.velvovia.himnarioutilities;

import android.content.Context;

import com.velvovia.advenzutils.UtilitiesSettings;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class FileDownload extends DownloaderConfig implements Serializable {

    private String downloadTitle;
    private String fileName;
    /**
     * Number of numbered image parts. It is unboxed whenever the extension is ".jpg", so it must
     * be set before getRemoteDownloadUrls or isDownloaded is called for such an item.
     */
    private Integer numElements;
    /**
     * Named image parts, used only when numElements is 1 or less. Empty strings are skipped, and
     * the empty default means that case yields no URLs and counts as downloaded.
     */
    private String[] elements = new String[0];
    private boolean alreadyConsideredDownloaded = false;
    /**
     * Last result of isDownloaded, or whatever setDownloaded stored since.
     */
    private boolean downloaded = false;
    private boolean checked = false;

    public String getDownloadTitle() {
        return downloadTitle;
    }

    public void setDownloadTitle(String downloadTitle) {
        this.downloadTitle = downloadTitle;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Builds server-relative paths of the form
     * /MickecastApi/AppsResources/<APP_TYPE>/<language>/<type>/<quality>/..., one entry per file
     * to fetch. APP_TYPE is a string resource looked up by name in the calling app's package, so
     * it must be defined there or getString fails.
     */
    public ArrayList<String> getRemoteDownloadUrls(Context context) {
        ArrayList<String> remoteLinks = new ArrayList<String>();

        String langLocalizer = UtilitiesSettings.getInstance(context).getDefaultLanguage();
        String preferredQualityLocalizer = CommonHimnarioSettings.getInstance(context).getDefaultQuality(this.getQualityPreferenceType());
        // A quality other than LQ, MQ or HQ leaves the extension empty, which takes the
        // single-file branch and yields a path ending in the bare fileName.
        String qextLocalizer = "";

        if (preferredQualityLocalizer.equals("LQ")) {
            qextLocalizer = getLowQext();
        } else if (preferredQualityLocalizer.equals("MQ")) {
            qextLocalizer = getMidQext();
        } else if (preferredQualityLocalizer.equals("HQ")) {
            qextLocalizer = getHighQext();
        }

        // Only an exact ".jpg" selects the image-set layout. For example, fileName "song" with
        // extension ".mp3" at quality HQ gives .../HQ/song.mp3.
        if (!qextLocalizer.equals(".jpg")) {
            String url = "/MickecastApi/AppsResources/" + context.getString(context.getResources().getIdentifier("APP_TYPE", "string", context.getPackageName())) + "/" + langLocalizer + "/" + getType() + "/" + preferredQualityLocalizer + "/" + fileName + qextLocalizer;
            remoteLinks.add(url);
        } else {
            if (getNumElements() > 1) {
                for (int i = 1; i <= getNumElements(); i++) {
                    String url = "";
                    String localNumElemet = Integer.toString(i);
                    // Zero-pads numbers below 10 to two digits. With numElements 12 the parts are
                    // fileName/01.jpg ... 09.jpg, 10.jpg, 11.jpg, 12.jpg.
                    localNumElemet = (i < 10) ? "0" + localNumElemet : localNumElemet;
                    url = "/MickecastApi/AppsResources/" + context.getString(context.getResources().getIdentifier("APP_TYPE", "string", context.getPackageName())) + "/" + langLocalizer + "/" + getType() + "/" + preferredQualityLocalizer + "/" + fileName + "/" + localNumElemet + qextLocalizer;
                    remoteLinks.add(url);
                }
            } else {
                // Named parts sit directly under the quality folder, not inside a fileName folder.
                for (String elementName : getElements()) {
                    if (!elementName.equals("")) {
                        String url = "/MickecastApi/AppsResources/" + context.getString(context.getResources().getIdentifier("APP_TYPE", "string", context.getPackageName())) + "/" + langLocalizer + "/" + getType() + "/" + preferredQualityLocalizer + "/" + elementName + qextLocalizer;
                        remoteLinks.add(url);
                    }
                }
            }
        }
        return remoteLinks;
    }

    public boolean isAlreadyConsideredDownloaded() {
        return alreadyConsideredDownloaded;
    }

    public void setAlreadyConsideredDownloaded(boolean alreadyConsideredDownloaded) {
        this.alreadyConsideredDownloaded = alreadyConsideredDownloaded;
    }

    /**
     * Checks storage under <storage location><APP_DOWNLOAD_DIR><language><type>/ for each part,
     * stores the answer in downloaded and returns it. For any part whose final file is missing, a
     * leftover .temp file of the same name is deleted, so no partial file remains beside an absent
     * final one.
     */
    public boolean isDownloaded(Context context) {
        String langLocalizer = UtilitiesSettings.getInstance(context).evaluateLanguage();
        String preferredQualityLocalizer = CommonHimnarioSettings.getInstance(context).getDefaultQuality(this.getQualityPreferenceType());
        String qextLocalizer = "";

        if (preferredQualityLocalizer.equals("LQ")) {
            qextLocalizer = getLowQext();
        } else if (preferredQualityLocalizer.equals("MQ")) {
            qextLocalizer = getMidQext();
        } else if (preferredQualityLocalizer.equals("HQ")) {
            qextLocalizer = getHighQext();
        }

        // Uses contains here rather than equals, so any extension that includes ".jpg" takes the
        // image-set branch.
        if (!qextLocalizer.contains(".jpg")) {
            String defaultDownloadLocation = CommonHimnarioSettings.getInstance(context).getDefaultStorageLocation(getStoragePreferenceType());
            String filePath = defaultDownloadLocation + context.getString(context.getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", context.getPackageName())) + langLocalizer + getType() + "/" + fileName + qextLocalizer + ".temp";
            String filePathFinal = defaultDownloadLocation + context.getString(context.getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", context.getPackageName())) + langLocalizer + getType() + "/" + fileName + qextLocalizer;

            File finalFile = new File(filePathFinal);
            // A final file counts only if it is a regular file; a directory with that name does
            // not.
            if (finalFile.exists() && finalFile.isFile()) {
                downloaded = true;
            } else {
                File tempFile = new File(filePath);
                if (tempFile.exists() && tempFile.isFile()) {
                    tempFile.delete();
                }
                downloaded = false;
            }
        } else {
            // Starts true and is cleared by any missing part. The loops keep going after a miss so
            // every missing part's .temp file is removed. With numElements 1 or less and no
            // non-empty elements, nothing is checked and the result stays true.
            downloaded = true;
            if (getNumElements() > 1) {
                for (int i = 1; i <= getNumElements(); i++) {
                    String localNumElemet = Integer.toString(i);
                    localNumElemet = (i < 10) ? "0" + localNumElemet : localNumElemet;
                    String defaultDownloadLocation = CommonHimnarioSettings.getInstance(context).getDefaultStorageLocation(getStoragePreferenceType());
                    String filePath = defaultDownloadLocation + context.getString(context.getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", context.getPackageName())) + langLocalizer + getType() + "/" + fileName + "/" + localNumElemet + qextLocalizer + ".temp";
                    String filePathFinal = defaultDownloadLocation + context.getString(context.getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", context.getPackageName())) + langLocalizer + getType() + "/" + fileName + "/" + localNumElemet + qextLocalizer;

                    File finalFile = new File(filePathFinal);
                    if (!finalFile.exists() || !finalFile.isFile()) {
                        File tempFile = new File(filePath);
                        if (tempFile.exists() && tempFile.isFile()) {
                            tempFile.delete();
                        }
                        downloaded = false;
                    }
                }
            } else {
                for (String elementName : getElements()) {
                    if (!elementName.equals("")) {
                        String defaultDownloadLocation = CommonHimnarioSettings.getInstance(context).getDefaultStorageLocation(getStoragePreferenceType());
                        String filePath = defaultDownloadLocation + context.getString(context.getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", context.getPackageName())) + langLocalizer + getType() + "/" + fileName + "/" + elementName + qextLocalizer + ".temp";
                        String filePathFinal = defaultDownloadLocation + context.getString(context.getResources().getIdentifier("APP_DOWNLOAD_DIR", "string", context.getPackageName())) + langLocalizer + getType() + "/" + fileName + "/" + elementName + qextLocalizer;

                        File finalFile = new File(filePathFinal);
                        if (!finalFile.exists() || !finalFile.isFile()) {
                            File tempFile = new File(filePath);
                            if (tempFile.exists() && tempFile.isFile()) {
                                tempFile.delete();
                            }
                            downloaded = false;
                        }
                    }
                }
            }
        }
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Integer getNumElements() {
        return numElements;
    }

    public void setNumElements(Integer numElements) {
        this.numElements = numElements;
    }

    public String[] getElements() {
        return elements;
    }

    public void setElements(String[] elements) {
        this.elements = elements;
    }
}
