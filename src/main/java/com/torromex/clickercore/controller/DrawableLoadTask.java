package com.torromex.clickercore.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.torromex.clickercore.Callback;

/**
 * Decodes a drawable resource off the UI thread and hands the bitmap to its callback. Its callers
 * hold it as a raw AsyncTask, so it takes Object parameters.
 */
public class DrawableLoadTask extends AsyncTask<Object, Void, Bitmap> {

    private final Context context;
    private final int drawableResId;
    private final Callback<Bitmap> callback;
    private Exception error;

    public DrawableLoadTask(Context context, int drawableResId, Callback<Bitmap> callback) {
        this.context = context.getApplicationContext();
        this.drawableResId = drawableResId;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        try {
            return drawableResId == 0 ? null : BitmapFactory.decodeResource(context.getResources(), drawableResId);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (error != null) {
            callback.OnError(error);
        } else {
            callback.onSuccess(bitmap);
        }
    }

    @Override
    protected void onCancelled(Bitmap bitmap) {
        callback.onCancel();
    }
}
