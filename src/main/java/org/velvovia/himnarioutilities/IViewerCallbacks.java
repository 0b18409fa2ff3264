/*
 * Callback that HackyFrameLayout invokes when a touch lifts less than five pixels from where it
 * went down.
 */
package org.velvovia.himnarioutilities;

public interface IViewerCallbacks
{
    void OnSingleTap();
}
