package com.torromex.clickercore.controller.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torromex.clickercore.model.Manager;

/**
 * Base activity of the game screens. It checks once per create that the defaults are loaded
 * (otherwise the game restarts through the loader), reports start and stop to the application
 * (music, pause and resume of the game) and hands activity results on to the Manager.
 */
public abstract class ClickerCoreActivity extends AppCompatActivity {

    /**
     * Computed once in onCreate; every lifecycle method of the subclasses checks this same flag.
     */
    private boolean applicationWorkNormally;

    /**
     * False once the instance state is saved, true again on resume. Fragment transactions are
     * started only while it is true.
     */
    private boolean canStartFragments;

    protected boolean isApplicationWorkNormally() {
        return applicationWorkNormally;
    }

    protected boolean isCanStartFragments() {
        return canStartFragments;
    }

    protected void setCanStartFragments(boolean canStartFragments) {
        this.canStartFragments = canStartFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applicationWorkNormally = ((ClickerCoreApplication) getApplication()).checkApplicationState(this);
        // When the game restarts, saved fragments are not restored, since they would read the
        // uninitialised game state.
        super.onCreate(applicationWorkNormally ? savedInstanceState : null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((ClickerCoreApplication) getApplication()).onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCanStartFragments(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        setCanStartFragments(false);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((ClickerCoreApplication) getApplication()).onActivityStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Purchases and rewarded videos report back here.
        Manager.onActivityResult(this, requestCode, resultCode, data);
    }
}
