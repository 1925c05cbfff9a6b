/*
 * Wraps an optional SdkInitializedListener and forwards onInitialized to it. A null listener is
 * tolerated, so callers need no null check of their own. getOriginListener hands back the wrapped
 * listener, which may itself be null.
 */
package com.zenrovik.ads.internal;

import com.zenrovik.ads.SdkInitializedListener;

public class ForwardingSdkInitializedListener implements SdkInitializedListener {

    private final SdkInitializedListener mListener;

    public ForwardingSdkInitializedListener(SdkInitializedListener listener) {
        mListener = listener;
    }

    @Override
    public void onInitialized() {
        if (mListener != null) {
            mListener.onInitialized();
        }
    }

    public SdkInitializedListener getOriginListener() {
        return mListener;
    }
}
