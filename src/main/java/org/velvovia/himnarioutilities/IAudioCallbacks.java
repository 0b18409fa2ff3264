/*
 * Interface a client implements to be told of readiness and string messages, and to supply a
 * Context.
 */
package org.velvovia.himnarioutilities;

import android.content.Context;

public interface IAudioCallbacks
{
    void OnAudioServiceReady();
    void OnAudioBroadcast(String Message);

    Context getCurrentContext();
}
