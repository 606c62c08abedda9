package com.belbefen.me.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits a PhotoEditorView: adds bitmaps as image layers above its source (one finger drags a
 * layer, two fingers scale it), removes them, and saves what the view shows to a file.
 */
public class PhotoEditor {

    private final Context context;
    private final PhotoEditorView parentView;
    private final List<View> addedViews = new ArrayList<>();
    private OnPhotoEditorListener mOnPhotoEditorListener;

    private PhotoEditor(Builder builder) {
        this.context = builder.context;
        this.parentView = builder.parentView;
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener onPhotoEditorListener) {
        this.mOnPhotoEditorListener = onPhotoEditorListener;
    }

    /**
     * Adds the bitmap as a new layer centred on the view; a null bitmap is ignored.
     */
    public void addImage(Bitmap desiredImage) {
        if (desiredImage == null || parentView == null) {
            return;
        }
        ImageView layer = new ImageView(context);
        layer.setImageBitmap(desiredImage);
        layer.setAdjustViewBounds(true);
        layer.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layer.setOnTouchListener(new LayerTouchListener());
        parentView.addView(layer, params);
        addedViews.add(layer);
        if (mOnPhotoEditorListener != null) {
            mOnPhotoEditorListener.onAddViewListener(ViewType.IMAGE, addedViews.size());
        }
    }

    /**
     * Removes every layer, leaving the source image.
     */
    public void clearAllViews() {
        while (!addedViews.isEmpty()) {
            View view = addedViews.remove(addedViews.size() - 1);
            parentView.removeView(view);
            if (mOnPhotoEditorListener != null) {
                mOnPhotoEditorListener.onRemoveViewListener(ViewType.IMAGE, addedViews.size());
            }
        }
    }

    /**
     * Draws the view into a bitmap now (on the calling, main, thread), writes it to imagePath on a
     * background thread (PNG when the path ends in ".png", else JPEG on white) and then calls the
     * listener on the main thread.
     */
    public void saveImage(final String imagePath, final OnSaveListener onSaveListener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final boolean png = imagePath.toLowerCase().endsWith(".png");
        final Bitmap bitmap;
        try {
            int width = parentView.getWidth();
            int height = parentView.getHeight();
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("The photo editor view has not been laid out");
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (!png) {
                canvas.drawColor(Color.WHITE);
            }
            parentView.draw(canvas);
        } catch (final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSaveListener.onFailure(e);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream out = new FileOutputStream(new File(imagePath), false);
                    bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    bitmap.recycle();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSaveListener.onSuccess(imagePath);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSaveListener.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * One finger drags the layer, two fingers scale it.
     */
    private class LayerTouchListener implements View.OnTouchListener {
        private final ScaleGestureDetector scaleDetector;
        private View layer;
        private float lastX, lastY;
        private boolean resync;

        LayerTouchListener() {
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scale = Math.max(0.2f, Math.min(6f, layer.getScaleX() * detector.getScaleFactor()));
                    layer.setScaleX(scale);
                    layer.setScaleY(scale);
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            layer = view;
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    resync = false;
                    view.bringToFront();
                    if (mOnPhotoEditorListener != null) {
                        mOnPhotoEditorListener.onStartViewChangeListener(ViewType.IMAGE);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // the finger that stays may not be the one tracked so far
                    resync = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                        float x = event.getRawX();
                        float y = event.getRawY();
                        if (!resync) {
                            view.setTranslationX(view.getTranslationX() + x - lastX);
                            view.setTranslationY(view.getTranslationY() + y - lastY);
                        }
                        resync = false;
                        lastX = x;
                        lastY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mOnPhotoEditorListener != null) {
                        mOnPhotoEditorListener.onStopViewChangeListener(ViewType.IMAGE);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    public interface OnSaveListener {
        void onSuccess(String imagePath);

        void onFailure(Exception exception);
    }

    public static class Builder {
        private final Context context;
        private final PhotoEditorView parentView;
        private boolean isTextPinchZoomable = true;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.context = context;
            this.parentView = photoEditorView;
        }

        /**
         * Whether text layers would scale with a pinch; this editor only adds image layers, which
         * always scale with a pinch.
         */
        public Builder setPinchTextScalable(boolean textScalable) {
            this.isTextPinchZoomable = textScalable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}
