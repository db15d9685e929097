package com.evsanex.neekindvr.gpufilter.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.evsanex.neekindvr.activity.EditPhotoActivity;
import com.evsanex.neekindvr.gpufilter.utils.Matrix3;

/**
 * Paints a sticker into a copy of the photo off the main thread. The subclass draws in
 * handleImage through the inverse of the screen's picture matrix, so what it places in view
 * pixels lands on the same spot of the photo, and receives the result in onPostResult.
 */
public abstract class StickerTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private final EditPhotoActivity mActivity;

    public StickerTask(EditPhotoActivity activity) {
        mActivity = activity;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        Matrix touchMatrix = mActivity.getMetrix();

        // Canvas can only draw into a mutable bitmap, so the photo is copied as a mutable
        // ARGB_8888 bitmap before the sticker is painted onto it.
        Bitmap resultBit = Bitmap.createBitmap(params[0]).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(resultBit);

        // The view matrix maps bitmap pixels to screen pixels; its inverse maps the sticker's
        // on-screen position back into bitmap pixels.
        float[] data = new float[9];
        touchMatrix.getValues(data);
        Matrix3 cal = new Matrix3(data);
        Matrix3 inverseMatrix = cal.inverseMatrix();
        Matrix m = new Matrix();
        m.setValues(inverseMatrix.getValues());

        handleImage(canvas, m);
        return resultBit;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        onPostResult(result);
    }

    public abstract void handleImage(Canvas canvas, Matrix m);

    public abstract void onPostResult(Bitmap result);
}
