/*
 * Callback contract that delivers a request's result string along with the XNRNetworkType naming
 * which request finished.
 */
package com.calverio.calverio_android_client.BaseNetwork;

public interface XNRNetworkListener {
    void onFinish(String result, XNRNetworkType type);
}
