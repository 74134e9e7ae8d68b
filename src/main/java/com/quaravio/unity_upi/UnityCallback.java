/*
 * Receives plugin outcomes as text, one method for failure and one for success.
 */
package com.quaravio.unity_upi;

public interface UnityCallback {
        void onError(String message);
        void onSuccess(String message);
}
