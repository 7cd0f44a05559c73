/*
 * Loads a drawable resource by id on a background thread, then shows it in the given image view.
 */
package com.drarador.selfinspect.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

public class ImageLoader extends AsyncTask<Void, Void, Drawable> {

    private ImageView mImageView;
    private int mDrawableId;
    private Context context;
    public ImageLoader(Context context, ImageView imageView, int id) {
        mImageView = imageView;
        mDrawableId = id;
        this.context = context;
    }

    @Override
    protected Drawable doInBackground(Void... voids) {
        // Runs off the main thread; an unknown id throws here.
        return context.getDrawable(mDrawableId);
    }

    @Override
    protected void onPostExecute(Drawable d) {
        // Runs on the UI thread, where changing the view is allowed.
        mImageView.setImageDrawable(d);
    }
}
