/*
 * Stand-in for com.ahmedadeltito:photoeditorsdk (PhotoEditorSDK), which no package registry
 * serves: adds bitmaps as image layers on a RelativeLayout (one finger drags a layer, two fingers
 * scale it, dropping it on the delete view removes it), clears the layers and the brush strokes,
 * and saves what the layout shows as a JPEG file.
 */
package com.ahmedadeltito.photoeditorsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditorSDK {

    /** The layout that holds the image and its layers; layers are added as its children. */
    public RelativeLayout parentView;
    private final Context context;
    private final View deleteView;
    private final BrushDrawingView brushDrawingView;
    private final List<View> addedViews = new ArrayList<>();
    private OnPhotoEditorSDKListener onPhotoEditorSDKListener;

    private PhotoEditorSDK(PhotoEditorSDKBuilder builder) {
        this.context = builder.context;
        this.parentView = builder.parentView;
        this.deleteView = builder.deleteView;
        this.brushDrawingView = builder.brushDrawingView;
    }

    public void setOnPhotoEditorSDKListener(OnPhotoEditorSDKListener onPhotoEditorSDKListener) {
        this.onPhotoEditorSDKListener = onPhotoEditorSDKListener;
    }

    /**
     * Adds the bitmap as a new layer centred on the parent view; a null bitmap is ignored.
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
        if (onPhotoEditorSDKListener != null) {
            onPhotoEditorSDKListener.onAddViewListener(ViewType.IMAGE, addedViews.size());
        }
    }

    /**
     * Removes every added layer and every brush stroke.
     */
    public void clearAllViews() {
        for (View view : addedViews) {
            parentView.removeView(view);
        }
        addedViews.clear();
        if (brushDrawingView != null) {
            brushDrawingView.clearAll();
        }
        if (onPhotoEditorSDKListener != null) {
            onPhotoEditorSDKListener.onRemoveViewListener(0);
        }
    }

    /**
     * Draws the parent view (on white) into a JPEG at
     * &lt;app pictures folder, or files folder&gt;/folderName/imageName (".jpg" added when the name
     * has no extension) and returns its absolute path, or "" when nothing could be written.
     */
    public String saveImage(String folderName, String imageName) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        File folder = new File(dir, folderName);
        if (!folder.exists() && !folder.mkdirs()) {
            return "";
        }
        String name = imageName.contains(".") ? imageName : imageName + ".jpg";
        File file = new File(folder, name);
        int width = parentView.getWidth();
        int height = parentView.getHeight();
        if (width <= 0 || height <= 0) {
            return "";
        }
        if (deleteView != null) {
            deleteView.setVisibility(View.GONE);
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            parentView.draw(canvas);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            bitmap.recycle();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void removeLayer(View layer) {
        parentView.removeView(layer);
        addedViews.remove(layer);
        if (onPhotoEditorSDKListener != null) {
            onPhotoEditorSDKListener.onRemoveViewListener(addedViews.size());
        }
    }

    private boolean isOverDeleteView(MotionEvent event) {
        if (deleteView == null || deleteView.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        deleteView.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return deleteView.getWidth() > 0 && x >= location[0] && x <= location[0] + deleteView.getWidth()
                && y >= location[1] && y <= location[1] + deleteView.getHeight();
    }

    /**
     * One finger drags the layer, two fingers scale it; releasing it over the delete view removes it.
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
                    if (deleteView != null) {
                        deleteView.setVisibility(View.VISIBLE);
                    }
                    if (onPhotoEditorSDKListener != null) {
                        onPhotoEditorSDKListener.onStartViewChangeListener(ViewType.IMAGE);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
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
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && isOverDeleteView(event)) {
                        removeLayer(view);
                    }
                    if (deleteView != null) {
                        deleteView.setVisibility(View.GONE);
                    }
                    if (onPhotoEditorSDKListener != null) {
                        onPhotoEditorSDKListener.onStopViewChangeListener(ViewType.IMAGE);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    public static class PhotoEditorSDKBuilder {
        private final Context context;
        private RelativeLayout parentView;
        private ImageView childView;
        private View deleteView;
        private BrushDrawingView brushDrawingView;

        public PhotoEditorSDKBuilder(Context context) {
            this.context = context;
        }

        public PhotoEditorSDKBuilder parentView(RelativeLayout parentView) {
            this.parentView = parentView;
            return this;
        }

        /**
         * The base image view; it is one of parentView's children, so it is saved with them.
         */
        public PhotoEditorSDKBuilder childView(ImageView childView) {
            this.childView = childView;
            return this;
        }

        public PhotoEditorSDKBuilder deleteView(View deleteView) {
            this.deleteView = deleteView;
            return this;
        }

        public PhotoEditorSDKBuilder brushDrawingView(BrushDrawingView brushDrawingView) {
            this.brushDrawingView = brushDrawingView;
            return this;
        }

        public PhotoEditorSDK buildPhotoEditorSDK() {
            return new PhotoEditorSDK(this);
        }
    }
}
