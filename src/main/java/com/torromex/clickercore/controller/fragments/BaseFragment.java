package com.torromex.clickercore.controller.fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the panel fragments. The listener is told when the fragment's view is resumed, paused
 * and destroyed, so the activity can show the panel's close button and remove the panel again.
 */
public class BaseFragment extends Fragment {

    public interface BaseFragmentListener {
        void onFragmentViewResumed(BaseFragment fragment);
        void onFragmentViewPaused(BaseFragment fragment);
        void onFragmentViewDestroyed(BaseFragment fragment);
    }

    private BaseFragmentListener listener;

    public BaseFragmentListener getListener() {
        return listener;
    }

    public void setListener(BaseFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onFragmentViewResumed(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null) {
            listener.onFragmentViewPaused(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listener != null) {
            listener.onFragmentViewDestroyed(this);
        }
    }
}
