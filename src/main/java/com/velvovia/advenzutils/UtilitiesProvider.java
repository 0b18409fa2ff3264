/*
 * Sends ad, banner and subscription requests to the online API and routes the replies. Each
 * request method first checks that Wi-Fi or mobile data is connected, then builds a fresh
 * DownloadProvider with POST parameters and an Action label, registers this object as its
 * callback, and runs it against a method URL on GlobalUtilitiesVars.onlineApiServer. The reply
 * returns through OnJsonDownloadCompleted, which uses the Action label to choose the next step:
 * parse and show an ad, save banner JSON to a file, or pass the raw reply to the public listener.
 * The downloader field is replaced on every request, so it only refers to the latest one.
 */
package com.velvovia.advenzutils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ICallBacks so it can act as the downloader's callback; only OnJsonDownloadCompleted
 * does any work.
 */
public class UtilitiesProvider implements ICallBacks {
    /**
     * Receives the subscription replies forwarded from OnJsonDownloadCompleted. It must be set
     * before addNewSubscription, updateSubscription or checkActiveSubscription runs, because
     * forwarding calls it without a null check.
     */
    public ICallBacks listener;
    private DownloadProvider downloader;
    private static final String TAG = UtilitiesProvider.class.getSimpleName();
    /**
     * Used to read string resources, package info and settings, and handed to each downloader.
     * ProcessMickeCastAd also calls a method on it by reflection.
     */
    private Context context;


    public UtilitiesProvider(Context context){
        this.context = context;
    }


    /**
     * Requests the next ad through the getNextAd method. With no connection nothing is sent and no
     * callback follows.
     */
    public void ConsultMickeCastAd(String hiddenIds){
        if(Utilities.getInstance(context).IsWifiConnected() || Utilities.getInstance(context).IsMobileConnected()) {
            downloader = new DownloadProvider();
            downloader.context = context;
            downloader.listener = this;
            downloader.Action = "DownloadAd";

            // APP_TYPE and APP_AUTH are looked up by name at runtime, so the host app must define
            // these string resources. If one is missing, getIdentifier returns 0 and getString
            // throws.
            downloader.PostParameter.put("appType", context.getString(context.getResources().getIdentifier("APP_TYPE", "string", context.getPackageName())));

            downloader.PostParameter.put("hiddenIds", hiddenIds);

            downloader.PostParameter.put("appKey", context.getString(context.getResources().getIdentifier("APP_AUTH", "string", context.getPackageName())));

            // The language comes from stored settings and falls back to "es" when none is saved.
            downloader.PostParameter.put("lang", UtilitiesSettings.getInstance(context).getDefaultLanguage());

            // A failed version lookup is swallowed, so the request still goes out, only without
            // appVersion.
            try{
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String version = pInfo.versionName;
                downloader.PostParameter.put("appVersion", version);
            }
            catch (Exception ex){ }
            // The Action "DownloadAd" routes the reply to ProcessMickeCastAd.
            downloader.execute(GlobalUtilitiesVars.onlineApiServer + "/methods/?method=getNextAd");
        }
    }


    /**
     * Requests the banner ad list. Unlike ConsultMickeCastAd it sends no hiddenIds or appVersion,
     * and ProcessBannerMickecastAd writes its reply to disk instead of showing it.
     */
    public void ConsultBannerMickeCastAd(){
        if(Utilities.getInstance(context).IsWifiConnected() || Utilities.getInstance(context).IsMobileConnected()) {
            downloader = new DownloadProvider();
            downloader.context = context;
            downloader.listener = this;
            downloader.Action = "DownloadBannerMCA";

            downloader.PostParameter.put("appType", context.getString(context.getResources().getIdentifier("APP_TYPE", "string", context.getPackageName())));

            downloader.PostParameter.put("appKey", context.getString(context.getResources().getIdentifier("APP_AUTH", "string", context.getPackageName())));

            downloader.PostParameter.put("lang", UtilitiesSettings.getInstance(context).getDefaultLanguage());

            downloader.execute(GlobalUtilitiesVars.onlineApiServer + "/methods/?method=getBannerAds");
        }
    }




    //SUBSCRIPTIONS
    void addNewSubscription(Subscriptions subscriptions){
        // Sends every field of the purchase, including the active flag and orderId. The reply
        // reaches listener with Action "addSubscription".
        if(Utilities.getInstance(context).IsWifiConnected() || Utilities.getInstance(context).IsMobileConnected()) {
            downloader = new DownloadProvider();
            downloader.context = context;
            downloader.listener = this;
            downloader.Action = "addSubscription";

            downloader.PostParameter.put("appKey", context.getString(context.getResources().getIdentifier("APP_AUTH", "string", context.getPackageName())));

            downloader.PostParameter.put("identifier", subscriptions.getUserIdentifier());

            downloader.PostParameter.put("token", subscriptions.getSubToken());

            downloader.PostParameter.put("name", subscriptions.getSubName());

            downloader.PostParameter.put("exp", subscriptions.getExpDate());

            downloader.PostParameter.put("active", subscriptions.getIsActive());


            downloader.PostParameter.put("package", subscriptions.getAppPackage());
            downloader.PostParameter.put("orderId", subscriptions.getOrderId());
            downloader.PostParameter.put("subType", subscriptions.getSubType());

            downloader.execute(GlobalUtilitiesVars.onlineApiServer + "/methods/?method=addSubscription");
        }
    }

    /**
     * Sends the same fields as addNewSubscription except active and orderId.
     */
    void updateSubscription(Subscriptions subscriptions){
        if(Utilities.getInstance(context).IsWifiConnected() || Utilities.getInstance(context).IsMobileConnected()) {
            downloader = new DownloadProvider();
            downloader.context = context;
            downloader.listener = this;
            downloader.Action = "updateSubscription";

            downloader.PostParameter.put("appKey", context.getString(context.getResources().getIdentifier("APP_AUTH", "string", context.getPackageName())));
            downloader.PostParameter.put("identifier", subscriptions.getUserIdentifier());
            downloader.PostParameter.put("token", subscriptions.getSubToken());
            downloader.PostParameter.put("name", subscriptions.getSubName());
            downloader.PostParameter.put("exp", subscriptions.getExpDate());
            downloader.PostParameter.put("package", subscriptions.getAppPackage());
            downloader.PostParameter.put("subType", subscriptions.getSubType());

            downloader.execute(GlobalUtilitiesVars.onlineApiServer + "/methods/?method=updateSubscription");
        }

    }



    /**
     * Asks whether the identifier has an active subscription. The reply goes to listener unparsed,
     * and this class does not store the result in settings.
     */
    void checkActiveSubscription(String identifier){
        if(Utilities.getInstance(context).IsWifiConnected() || Utilities.getInstance(context).IsMobileConnected()) {
            downloader = new DownloadProvider();
            downloader.context = context;
            downloader.listener = this;
            downloader.Action = "isSubscribed";

            downloader.PostParameter.put("appKey", context.getString(context.getResources().getIdentifier("APP_AUTH", "string", context.getPackageName())));

            downloader.PostParameter.put("identifier", identifier);

            downloader.execute(GlobalUtilitiesVars.onlineApiServer + "/methods/?method=isSubscribed");
        }

    }





    /**
     * Sends the identifier to the validateSingle method under the Action "isSingleValid".
     */
    void validateSingleDonation(String identifier){
        if(Utilities.getInstance(context).IsWifiConnected() || Utilities.getInstance(context).IsMobileConnected()) {
            downloader = new DownloadProvider();
            downloader.context = context;
            downloader.listener = this;
            downloader.Action = "isSingleValid";

            downloader.PostParameter.put("appKey", context.getString(context.getResources().getIdentifier("APP_AUTH", "string", context.getPackageName())));

            downloader.PostParameter.put("identifier", identifier);

            downloader.execute(GlobalUtilitiesVars.onlineApiServer + "/methods/?method=validateSingle");
        }

    }











    //Listeners!
    @Override
    public void OnJsonDownloadCompleted(String output, String Action) {
        // Dispatches on the Action label set when the request was built. The switch has no
        // default, so a label without a case is ignored.
        switch (Action){
            case "DownloadAd":
                ProcessMickeCastAd(output);
                break;

            case "DownloadBannerMCA":
                ProcessBannerMickecastAd(output);
                break;
            case "addSubscription":
            case "updateSubscription":
            case "isSubscribed":
                // The three subscription replies share one forward, so listener must tell them
                // apart by the Action argument.
                listener.OnJsonDownloadCompleted(output, Action);
                break;
        }
    }


    /**
     * This and the callbacks below are required by ICallBacks but do nothing here.
     */
    @Override
    public void OnMediaConsultCompleted(String value) {

    }

    @Override
    public void OnElementSelected(Integer value) {

    }

    @Override
    public void OnElementUnselected(Integer value) {

    }

    @Override
    public void OnDialogContinue(String TagValue, ArrayList<String> parms) {

    }


    /**
     * Each array element is decoded with Gson, but each pass overwrites mickeCastAd, so only the
     * last element survives; an array of two ads shows the second. An empty array leaves
     * mickeCastAd null, and null is still passed on.
     */
    private void ProcessMickeCastAd(String Json){
        try {
            // Invalid JSON is dropped silently, with nothing logged.
            if (Utilities.isJSONValid(Json)) {
                MickeCastAd mickeCastAd = null;
                JSONArray array = new JSONArray(Json);


                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    Gson gson = new Gson();
                    mickeCastAd = gson.fromJson(jsonObject.toString(), MickeCastAd.class);
                }

                if (context != null) {
                    // The context's class must have a public showMickeCastAd(MickeCastAd).
                    // Otherwise getMethod throws NoSuchMethodException, which the catch below
                    // logs.
                    Method m = context.getClass().getMethod("showMickeCastAd", MickeCastAd.class);
                    m.invoke(context, mickeCastAd);
                }
            }
        }
        catch (Exception ex){
            // Records the raw reply next to the error message so the failing payload shows in the
            // crash report.
            Crashlytics.setString("FailedMickeAd", "JSON: " + Json +  " | " + ex.getLocalizedMessage());
            Crashlytics.logException(ex);
        }

    }


    /**
     * Saves valid banner JSON unparsed as bannerMickecast.json in the app's files directory. The
     * append flag is false, so each save replaces the earlier copy.
     */
    private void ProcessBannerMickecastAd(String text){
        try {
            if (Utilities.isJSONValid(text)) {
                FileOutputStream outputStream;
                outputStream = new FileOutputStream(context.getFilesDir().getAbsolutePath() + "/bannerMickecast.json", false);
                outputStream.write(text.getBytes());
                outputStream.flush();
                outputStream.close();
            }
        }
        catch(Exception ex){
            Crashlytics.setString("processBannerMickeCast", ex.getLocalizedMessage());
            Crashlytics.logException(ex);
        }
    }

}
