package com.torromex.clickercore.controller.viewControllers.street;

import android.content.Context;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * A street cell whose picture is loaded only while the cell needs it. The street marks a cell as
 * needed when it scrolls into view; a cell also loads while the cell it sits in loads.
 */
public abstract class CellViewController extends FrameLayout {

    private boolean needLoad;
    private boolean shouldLoad;
    private boolean loaded;

    public CellViewController(Context context) {
        super(context);
    }

    public boolean isNeedLoad() {
        return needLoad;
    }

    protected void setNeedLoad(boolean needLoad) {
        this.needLoad = needLoad;
    }

    public boolean isShouldLoad() {
        return shouldLoad;
    }

    protected void setShouldLoad(boolean shouldLoad) {
        this.shouldLoad = shouldLoad;
    }

    protected boolean shouldParentsLoad() {
        ViewParent parent = getParent();
        return parent instanceof CellViewController && ((CellViewController) parent).isShouldLoad();
    }

    public boolean isLoaded() {
        return loaded;
    }

    protected void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    protected void setupDownloadOperation() {
        downloadImage();
    }

    protected void downloadImage() {
    }

    protected void unloadImage() {
    }
}
