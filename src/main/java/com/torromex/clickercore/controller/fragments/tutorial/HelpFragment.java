package com.torromex.clickercore.controller.fragments.tutorial;

import android.support.v4.app.Fragment;

import com.torromex.clickercore.model.alerts.HelpAlert;

/**
 * Base of the tutorial help overlays. ShowAlertController creates one for each queued HelpAlert,
 * adds it to getFragmentContainer() when prepare accepts the alert, and shows the next help once
 * hideHelp removes it.
 */
public abstract class HelpFragment extends Fragment {

    public interface HelpFragmentListener {
        void onHelpHidden(HelpFragment fragment);
    }

    private HelpFragmentListener listener;

    public void setListener(HelpFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Takes what the help needs from the alert. False refuses the alert and the help is not shown.
     */
    public abstract boolean prepare(HelpAlert alert);

    public abstract int getFragmentContainer();

    protected void hideHelp() {
        // The close broadcast may arrive while the activity is paused, after its state was saved.
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (listener != null) {
            listener.onHelpHidden(this);
        }
    }
}
