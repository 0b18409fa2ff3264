/*
 * Methods an implementer receives for finished JSON downloads, element selection changes, dialog
 * continuation and finished media lookups.
 */
package com.velvovia.advenzutils;

import java.util.ArrayList;

public interface ICallBacks {
    public abstract void OnJsonDownloadCompleted(String jsonResponse, String action);

    public abstract void OnElementSelected(Integer id);

    public abstract void OnElementUnselected(Integer id);

    public abstract void OnDialogContinue(String DialogDesignTag, ArrayList<String> ExtraData);

    public abstract void OnMediaConsultCompleted(String mediaResponse);

}
