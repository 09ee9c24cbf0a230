/*
 * Shows one building's image inside a city cell, loading it only while the cell should be loaded.
 * setNeedLoad feeds setShouldLoad, which starts a load when none is shown or in flight, and calls
 * unloadImage when the cell stops wanting one. downloadImage runs a DrawableLoadTask and puts the
 * resulting bitmap into an ImageView taken from a static pool shared by all instances. unloadImage
 * cancels any pending task, recycles the bitmap and returns the view to the pool. mLoadTask being
 * non-null marks a load in flight, and every outcome path clears it.
 */
package com.torromex.clickercore.controller.viewControllers.street;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torromex.clickercore.Callback;
import com.torromex.clickercore.controller.DrawableLoadTask;
import com.torromex.clickercore.controller.viewControllers.CollectorViewController;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.city.VisualBuilding;
import com.torromex.clickercore.view.BuildingLevelView;

import java.util.LinkedList;
import java.util.Queue;

/**
 * BuildingViewController is a cell view controller for all buildings
 */

public class BuildingViewController extends CellViewController {
    private String TAG = BuildingViewController.class.getSimpleName();


    /**
     * All instances share this pool, so a view released by one building can be reused by another.
     * Only views already removed by unloadImage are put here.
     */
    private static Queue<ImageView> _IMAGE_VIEW_POOL = new LinkedList<>();

    /**
     * Non-null only while a load is in flight; setShouldLoad checks it so a second load is not
     * started and a pending one gets cancelled.
     */
    private AsyncTask mLoadTask;

    /**
     * Caches the resolved resource id; null means not looked up yet. A 0 from getIdentifier (name
     * not found) is cached too.
     */
    private Integer mImageId = null;

    private ImageView rootImageView;
    private BuildingLevelView levelView;
    private CollectorViewController collectorView;

    /**
     * Kept so unloadImage can recycle exactly the bitmap it showed.
     */
    private Bitmap bitmap;

    private FrameLayout.LayoutParams rootImageParams;
    private VisualBuilding visualBuilding;
    private Building building;

    public BuildingViewController(Context context) {
        super(context);
        // Stays hidden until updateBuilding finds no building or a level above 0.
        setVisibility(INVISIBLE);
        rootImageParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        );
    }

    private static ImageView getFreeImageView(@NonNull Context context) {
        ImageView _imageView = _IMAGE_VIEW_POOL.poll();
        // With an empty pool a new view is made, so the pool never limits how many buildings can
        // load.
        return _imageView == null ? new ImageView(context) : _imageView;
    }

    private static void putImageView(@NonNull ImageView imageView) {
        // The linear contains check keeps one view from being pooled twice, which would let two
        // buildings take the same view.
        if (!_IMAGE_VIEW_POOL.contains(imageView))
            _IMAGE_VIEW_POOL.add(imageView);
    }

    static void clearPool() {
        _IMAGE_VIEW_POOL.clear();
    }

    public BuildingLevelView getLevelView() {
        return levelView;
    }

    public void setLevelView(BuildingLevelView levelView) {
        this.levelView = levelView;
    }

    public CollectorViewController getCollectorView() {
        return collectorView;
    }

    public void setCollectorView(CollectorViewController collectorView) {
        this.collectorView = collectorView;
    }

    public VisualBuilding getVisualBuilding() {
        return visualBuilding;
    }

    public void setVisualBuilding(VisualBuilding visualBuilding) {
        this.visualBuilding = visualBuilding;
    }

    public Building getBuilding() {
        return building;
    }

    public void setBuilding(Building building) {
        this.building = building;
        updateBuilding();
    }

    @Override
    protected void setNeedLoad(boolean needLoad) {
        super.setNeedLoad(needLoad);
        // The cell should load when it needs to itself or when shouldParentsLoad reports true.
        setShouldLoad(isNeedLoad() || shouldParentsLoad());
    }

    @Override
    protected void setShouldLoad(boolean shouldLoad) {
        super.setShouldLoad(shouldLoad);

        if (isShouldLoad()) {
            if (!isLoaded() && mLoadTask == null) {
                setupDownloadOperation();
            }
        } else {
            if (isLoaded() || mLoadTask != null) {
                unloadImage();
            }
        }
    }

    @Override
    protected void downloadImage() {
        super.downloadImage();
        // Clears any placeholder background before the image arrives.
        setBackgroundColor(Color.TRANSPARENT);

        // getDrawableId is called at load time, so subclasses such as AirshipViewController can
        // choose the image from current state.
        mLoadTask = new DrawableLoadTask(getContext(), getDrawableId(), new Callback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                // The result can arrive after the cell stopped wanting it. The bitmap is then
                // recycled instead of shown, and the cell stays unloaded.
                if (!isShouldLoad()) {
                    if (result != null)
                        result.recycle();

                    mLoadTask = null;
                    return;
                }

                // The view is only taken from the pool once the bitmap is ready, so a cancelled or
                // failed load holds no pooled view.
                rootImageView = getFreeImageView(getContext());
                addView(rootImageView, rootImageParams);

                bitmap = result;
                rootImageView.setImageBitmap(result);

                mLoadTask = null;
                setLoaded(true);
            }

            @Override
            public void onCancel() {
                // Clearing the task lets a later setShouldLoad(true) start a new load.
                mLoadTask = null;
            }

            @Override
            public void OnError(Exception e) {
                mLoadTask = null;
            }
        });

        mLoadTask.execute();
    }

    @Override
    protected void unloadImage() {
        super.unloadImage();
        if (mLoadTask != null) {
            // Cancelling with interruption stops a pending load. Nulling the field at once lets a
            // later call start a fresh task.
            mLoadTask.cancel(true);
            mLoadTask = null;
        }

        if (rootImageView != null) {
            // Recycled before the view lets go of it, so the memory is freed right away and not
            // left for garbage collection.
            if (bitmap != null)
                bitmap.recycle();

            rootImageView.setImageBitmap(null);
            // The view is removed before pooling so it has no parent when another building adds
            // it.
            removeView(rootImageView);
            putImageView(rootImageView);
            rootImageView = null;
            bitmap = null;
        }

        // Marked unloaded even when nothing was shown, so a cancelled load can be retried.
        setLoaded(false);
    }

    protected int getDrawableId() {
        if (null == mImageId) {
            // setVisualBuilding must have been called before the first load. Example: visual name
            // "Airship_Body" is looked up as drawable "airship_body".
            String name = getVisualBuilding().getVisualName().toLowerCase();
            mImageId = this.getContext().getResources().getIdentifier(
                    name,
                    "drawable",
                    this.getContext().getPackageName()
            );
        }
        return mImageId;
    }

    public void updateBuilding() {
        if (building == null) {
            setVisibility(VISIBLE);
        } else {
            // A level of 0 leaves visibility unchanged; no path here hides the cell again.
            if (building.getLevel() > 0) setVisibility(VISIBLE);
            if (levelView != null) levelView.setLevel(building.getLevel());
            if (collectorView != null) collectorView.setBuilding(building);
        }
    }
}
