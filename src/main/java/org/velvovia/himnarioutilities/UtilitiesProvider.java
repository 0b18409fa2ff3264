/*
 * Fetches the list of available fondos from the online API and hands it to the screen held in
 * context. ConsultFondosToDownload chooses a path by connection type. On Wi-Fi it starts a
 * DownloadProvider at once. On a mobile link it asks for confirmation first and resumes in
 * OnDialogContinue. With neither it only shows a message. The download reports back through
 * OnJsonDownloadCompleted, which sends it to ProcessDownloadedFondos; that builds Fondo objects
 * and calls populateList and hideLoading on the context by reflection, so the context must declare
 * those methods.
 */
package org.velvovia.himnarioutilities;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.velvovia.advenzutils.DownloadProvider;
import com.velvovia.advenzutils.GlobalUtilitiesVars;
import com.velvovia.advenzutils.ICallBacks;
import com.velvovia.advenzutils.Utilities;
import com.velvovia.advenzutils.UtilitiesSettings;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.velvovia.himnarioutilities.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class UtilitiesProvider  implements ICallBacks {

    private static final String TAG = UtilitiesProvider.class.getSimpleName();
    /**
     * Used for resources and as the target of the reflective populateList and hideLoading calls;
     * messages reach the user only when it is an Activity.
     */
    private Context context;
    /**
     * Replaced by a new instance on each request, so only the latest download is held here.
     */
    private DownloadProvider downloader;
    public ICallBacks listener;
    public UtilitiesProvider(Context context) {
        this.context = context;
    }


    /**
     * Wi-Fi is checked before the mobile link, so a device reporting both downloads without
     * asking. The arguments are sent as fondosStored and fondoType.
     */
    void ConsultFondosToDownload(String fondosStore, String fondoType)
    {
        if(Utilities.getInstance(context).IsWifiConnected())
        {
            downloader = new DownloadProvider();
            downloader.context = context;
            // Routes the finished download back to OnJsonDownloadCompleted on this object.
            downloader.listener = this;
            // OnJsonDownloadCompleted matches this tag; any other value leaves the result
            // unprocessed.
            downloader.Action = "DownloadFondos";
            downloader.PostParameter.put("fondosStored",fondosStore);
            downloader.PostParameter.put("fondoType",fondoType);
            // APP_TYPE and APP_AUTH are looked up by name in the running package; if one is
            // absent, getIdentifier returns 0 and getString throws Resources.NotFoundException.
            downloader.PostParameter.put("appType",context.getString(context.getResources().getIdentifier("APP_TYPE", "string", context.getPackageName())));
            downloader.PostParameter.put("appKey",context.getString(context.getResources().getIdentifier("APP_AUTH","string",context.getPackageName())));
            downloader.PostParameter.put("lang", UtilitiesSettings.getInstance(context).getDefaultLanguage());
            downloader.execute(GlobalUtilitiesVars.onlineApiServer + "/methods/?method=getAvailableFondos");
        }
        else if(Utilities.getInstance(context).IsMobileConnected())
        {
            // OnDialogContinue reads index 0 as fondosStored and index 1 as fondoType, so this
            // order must be kept.
            ArrayList<String> extraData = new ArrayList<String>();
            extraData.add(fondosStore);
            extraData.add(fondoType);
            // OnDialogContinue checks for this action name before downloading; this object is
            // registered as the dialog callback.
            Utilities.getInstance(context,this).showConfirmDialog(context.getString(R.string.mobile_connection_title), context.getString(R.string.conn_needed_for_backgrounds_msg), "FondosMobilConnection", context,extraData);
        }
        else {
            showMessageInFondosAct(context.getString(R.string.internet_needed_for_backgrounds_show_msg));
        }
    }

    @Override
    public void OnElementSelected(Integer Elements) {

    }

    @Override
    public void OnElementUnselected(Integer Elements) {

    }

    @Override
    public void OnDialogContinue(String DialogCallingAction, ArrayList<String> extraData) {
        // Goes ahead unless the last element is "Cancelled"; an empty list also falls to the else
        // branch. Example: ["x","y"] starts the download, while ["x","y","Cancelled"] only hides
        // the loading indicator.
        if(extraData == null || (extraData.size() > 0 && !extraData.get(extraData.size() -1).equals("Cancelled")))
        {
            if(DialogCallingAction.equals("FondosMobilConnection"))
            {
                downloader = new DownloadProvider();
                downloader.context = context;
                downloader.listener = this;
                downloader.Action = "DownloadFondos";
                downloader.PostParameter.put("fondosStored",extraData.get(0));
                downloader.PostParameter.put("fondoType",extraData.get(1));
                downloader.PostParameter.put("appType",context.getString(context.getResources().getIdentifier("APP_TYPE", "string", context.getPackageName())));
                downloader.PostParameter.put("appKey",context.getString(context.getResources().getIdentifier("APP_AUTH","string",context.getPackageName())));
                downloader.PostParameter.put("lang", UtilitiesSettings.getInstance(context).getDefaultLanguage());
                downloader.execute(GlobalUtilitiesVars.onlineApiServer + "/methods/?method=getAvailableFondos");
            }
        }
        else {
            try {
                // If the context has no hideLoading method, the exception is printed and ignored.
                if(context != null)context.getClass().getMethod("hideLoading").invoke(context);
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    @Override
    public void OnMediaConsultCompleted(String ConsultResult) {

    }

    @Override
    public void OnJsonDownloadCompleted(String json, String CallingName) {
        // Results with any other calling name are dropped.
        if(CallingName.equals("DownloadFondos")) ProcessDownloadedFondos(json);
    }

    private void ProcessDownloadedFondos(String json){
        try {
            // Each array element must be a JSON object; an empty array still passes an empty list
            // to populateList.
            if(Utilities.isJSONValid(json)){
                JSONArray fondos = new JSONArray(json);
                ArrayList<Fondo> fondoList = new ArrayList<>();
                for(int i=0; i<fondos.length(); i++){
                    JSONObject cObj = fondos.getJSONObject(i);
                    Fondo f = new Gson().fromJson(cObj.toString(), Fondo.class);
                    // Every entry is marked not downloaded, whatever the server sent.
                    f.setDownloaded(false);
                    fondoList.add(f);
                }

                if(context != null)
                {
                    // populateList runs before hideLoading, so the list is filled before loading
                    // is cleared.
                    context.getClass().getMethod("populateList", new Class[] { ArrayList.class }).invoke(context, fondoList);
                    context.getClass().getMethod("hideLoading").invoke(context);
                }
                else
                {
                    throw new Exception(context.getString(R.string.fondos_act_uninitialized));
                }
            }else{
                showMessageInFondosAct(context.getString(R.string.problems_getting_fondos_msg));
            }
        } catch (Exception e) {
            // Any failure, including a missing reflective method or a non-object element, ends in
            // the server-busy message.
            e.printStackTrace();
            showMessageInFondosAct(context.getString(R.string.error_processing_fondos_server_busy_msj));
        }
    }

    /**
     * Shows nothing unless context is an Activity; runOnUiThread puts the toast and hideLoading on
     * the UI thread.
     */
    private void showMessageInFondosAct(String message){
        if(context != null && context instanceof Activity)
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failed hideLoading call is ignored so the toast still appears.
                        context.getClass().getMethod("hideLoading").invoke(context);
                    } catch (Exception e) {}
                    Utilities.showToast(context, message, Toast.LENGTH_LONG);
                }
            });
    }
}
