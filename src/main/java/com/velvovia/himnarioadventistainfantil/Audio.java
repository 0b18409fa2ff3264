/*
 * Models one hymn, deserialized by Gson from a per-hymn JSON asset and passed between screens as a
 * Serializable extra. Titles and verses may contain HTML, so every text getter strips it with
 * Html.fromHtml, using the flagged overload on API 24+ and the older one below. For the "Cantado"
 * type, the download checks and local paths all build the same file name from the storage
 * location, download folder, language, type, audio name and the extension for the configured
 * quality. Audio types other than "Cantado" fall through without a path.
 */
package com.velvovia.himnarioadventistainfantil;

import android.content.Context;
import android.os.Build;
import android.text.Html;

import com.velvovia.advenzutils.GlobalUtilitiesVars;
import com.velvovia.advenzutils.Utilities;
import com.velvovia.advenzutils.UtilitiesSettings;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class Audio implements Serializable {



    /**
     * Stays at "NA" when the JSON has no value for it. For numero, "NA" makes getIdAudio throw
     * NumberFormatException.
     */
    private String titulo="NA";
    private String numero="NA";
    private String categoria;
    /**
     * Verse texts in order, possibly with HTML. Gson fills this list; a plain new Audio() leaves
     * it null.
     */
    public ArrayList<String> estrofas;
    private String nombreAudio;
    private String tipoAudio="Cantado";
    private boolean checked=false;
    private boolean downloaded=false;
    private boolean alreadyConsideredDownloaded=false;

    /**
     * Number and plain title joined by " | ", so numero "12" with titulo "<b>Cristo</b>" gives "12
     * | Cristo".
     */
    public String getTitulo() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return numero + " | " + Html.fromHtml(titulo, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return numero + " | " + Html.fromHtml(titulo).toString();
        }
    }
    public String getTituloAlone() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(titulo, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(titulo).toString();
        }
    }

    /**
     * Lowercased with accented vowels replaced; AppProvider.alphabeticSearch compares its first
     * letters.
     */
    public String getSingleTitulo() {

        String noHTMLTitle;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            noHTMLTitle = Html.fromHtml(titulo, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            noHTMLTitle = Html.fromHtml(titulo).toString();
        }

        return  noHTMLTitle.toLowerCase().replace('á','a').replace('é','e').replace('í','i').replace('ó','o').replace('ú','u');
    }

    void setTipoAudio(String tipoAudioReq) {
        tipoAudio=tipoAudioReq;
    }

    /**
     * Includes the number prefix, so a live search for "12" matches hymn 12 as well as titles that
     * contain "12".
     */
    String getSearchTitulo() {

        return getTitulo().toLowerCase().replace('á','a').replace('é','e').replace('í','i').replace('ó','o').replace('ú','u');
    }

    public String getNumero() {
        return numero;
    }

    /**
     * Zero-based position for hymn numbers that start at 1: "12" gives 11.
     */
    public Integer getIdAudio() {

        return Integer.parseInt(getNumero()) - 1;
    }


    /**
     * An index from 0 to size-1 gives that verse as plain text. A negative index gives the
     * numbered title. An index at or past the end, or any index when there are no verses, gives
     * "".
     */
    String getEstrofa(int numeroEstrofa) {

        String strFullVerse = "";

        if (estrofas.size() > 0) {

            if (numeroEstrofa < estrofas.size()) {
                if (numeroEstrofa >= 0) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        strFullVerse = Html.fromHtml(estrofas.get(numeroEstrofa), Html.FROM_HTML_MODE_LEGACY).toString();

                    } else {
                        strFullVerse = Html.fromHtml(estrofas.get(numeroEstrofa)).toString();
                    }



                }else{
                    //A negative index returns the numbered title
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        strFullVerse = Html.fromHtml(getTitulo(), Html.FROM_HTML_MODE_LEGACY).toString();

                    } else {
                        strFullVerse = Html.fromHtml(getTitulo()).toString();
                    }


                }


            }

        }


        return strFullVerse;
    }


    ArrayList<String> getReadableEstrofas() {

        ArrayList<String> arrReadableEstrofas=new ArrayList<>();

        for (int i = 0; i < estrofas.size(); i++) {

                arrReadableEstrofas.add(getEstrofa(i));

             }

        return arrReadableEstrofas;
    }



    /**
     * Only "es" builds a URL; any other language returns "".
     */
    String getOnlineAudioPath(String refLanguage,String audioType) {

        String finalURL="";

        switch (refLanguage) {

            // IF SPANISH
            case "es":

                     // The quality folder is always HQ here, whatever quality is configured.
                     finalURL=GlobalUtilitiesVars.onlineFileServer+"/MickecastApi/AppsResources/HAI/" + refLanguage + "/"+audioType+"/HQ/" + nombreAudio + ".mp3";

                break;


        }

        return finalURL;

    }

    boolean isChecked() {
        return checked;
    }

    void setChecked(boolean check) {
        checked=check;
    }

    /**
     * Returns the downloaded field, which is refreshed only for "Cantado"; any other type returns
     * the value left by an earlier call. The call also applies the evaluated language as the
     * locale.
     */
    boolean isDownloaded(Context cntx,String audioType) {

            String refLanguage = UtilitiesSettings.getInstance(cntx).evaluateLanguage();
            Utilities.setLocale(refLanguage, cntx,false);

            String location="";
            String qualityExt="";

            switch (audioType) {
                case "Cantado":

                    // Each call rereads the quality setting. A value other than LQ, MQ or HQ
                    // leaves the extension empty.
                    if(AppSettings.getInstance(cntx).getDefaultQualityCantado().equals("LQ")){
                        qualityExt=cntx.getString(R.string.low_quality_ext);
                    }else if(AppSettings.getInstance(cntx).getDefaultQualityCantado().equals("MQ")){
                        qualityExt=cntx.getString(R.string.medium_quality_ext);
                    }else if(AppSettings.getInstance(cntx).getDefaultQualityCantado().equals("HQ")){
                        qualityExt=cntx.getString(R.string.high_quality_ext);
                    }

                    break;

            }


            switch (audioType) {
                case "Cantado":

                    String storageLocation = AppSettings.getInstance(cntx ).getDefaultCantadoStorageLocation();
                    // The download in progress uses the final name plus ".temp". The finished file
                    // is looked up first, so a temp file is removed only when no finished file
                    // exists.
                    String locationToEvaluate = storageLocation + cntx.getString(R.string.APP_DOWNLOAD_DIR) + refLanguage + audioType + "/" + getNombreAudio()+qualityExt+".temp";
                    location = storageLocation + cntx.getString(R.string.APP_DOWNLOAD_DIR) + refLanguage + audioType + "/" + getNombreAudio()+qualityExt;

                    File targetFile = new File(location);
                    if (targetFile.exists() && targetFile.isFile()) {

                        downloaded = true;

                    } else {
                        File EvaluateFile = new File(locationToEvaluate);
                        if (EvaluateFile.exists() && EvaluateFile.isFile()) {
                            //Remove a leftover temp file from an unfinished download.
                            EvaluateFile.delete();
                        }
                        downloaded = false;
                    }

                    break;

            }




        return downloaded;
    }

    boolean isAlreadyConsideredDownloaded() {
        return alreadyConsideredDownloaded;
    }

    void setAlreadyConsideredDownloaded(boolean consider) {
        alreadyConsideredDownloaded=consider;
    }


    /**
     * Same path as isDownloaded, but returns the absolute path only when the file exists, and ""
     * otherwise.
     */
    String getStoredAudioPath(Context cntx,String audioType) {

        String location="";
        String refLanguage = UtilitiesSettings.getInstance(cntx).evaluateLanguage();
        Utilities.setLocale(refLanguage, cntx,false);

        switch (audioType) {
            case "Cantado":

                String qualityExt="";

                if(AppSettings.getInstance(cntx).getDefaultQualityCantado().equals("LQ")){
                    qualityExt=cntx.getString(R.string.low_quality_ext);
                }else if(AppSettings.getInstance(cntx).getDefaultQualityCantado().equals("MQ")){
                    qualityExt=cntx.getString(R.string.medium_quality_ext);
                }else if(AppSettings.getInstance(cntx).getDefaultQualityCantado().equals("HQ")){
                    qualityExt=cntx.getString(R.string.high_quality_ext);
                }


                location = AppSettings.getInstance(cntx).getDefaultCantadoStorageLocation() + cntx.getString(R.string.APP_DOWNLOAD_DIR) + refLanguage + audioType + "/" + getNombreAudio() + qualityExt;

                break;





        }

        File targetFile = new File(location);
        if (targetFile.exists()) {

            return targetFile.getAbsolutePath();

        } else {

            return "";

        }




    }

    /**
     * Returns the absolute path whether or not the file exists, so it can serve as a download
     * target. It matches getStoredAudioPath for the same settings.
     */
    String getExpectedStoredAudioPath(Context cntx,String audioType) {

        String location="";
        String refLanguage = UtilitiesSettings.getInstance(cntx).evaluateLanguage();
        Utilities.setLocale(refLanguage, cntx,false);

        switch (audioType) {
            case "Cantado":

                String qualityExt="";

                if(AppSettings.getInstance(cntx).getDefaultQualityCantado().equals("LQ")){
                    qualityExt=cntx.getString(R.string.low_quality_ext);
                }else if(AppSettings.getInstance(cntx).getDefaultQualityCantado().equals("MQ")){
                    qualityExt=cntx.getString(R.string.medium_quality_ext);
                }else if(AppSettings.getInstance(cntx).getDefaultQualityCantado().equals("HQ")){
                    qualityExt=cntx.getString(R.string.high_quality_ext);
                }


                location = AppSettings.getInstance(cntx).getDefaultCantadoStorageLocation() + cntx.getString(R.string.APP_DOWNLOAD_DIR) + refLanguage + audioType + "/" + getNombreAudio()+qualityExt;

                break;

        }

        File targetFile = new File(location);

        return targetFile.getAbsolutePath();

    }

    /**
     * Numbered title, then each plain-text verse, all separated by a blank line (two line
     * separators).
     */
    String getFullVerticalText(Context cntx) {

        String finalText="";
        finalText = this.getTitulo() + System.getProperty("line.separator") + System.getProperty("line.separator");

        for (String estrofa : this.estrofas) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                finalText += Html.fromHtml(estrofa, Html.FROM_HTML_MODE_LEGACY).toString() + System.getProperty("line.separator")+ System.getProperty("line.separator");
            } else {
                finalText += Html.fromHtml(estrofa).toString() + System.getProperty("line.separator")+ System.getProperty("line.separator");

            }


        }

        return finalText;

    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }


    public String getNombreAudio() {
        return nombreAudio;
    }

    public void setNombreAudio(String nombreAudio) {
        this.nombreAudio = nombreAudio;
    }
}
