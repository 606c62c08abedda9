/*
 * Stand-in for com.ahmedadeltito:photoeditorsdk (OnPhotoEditorSDKListener), which no package
 * registry serves: the callbacks PhotoEditorSDK makes when layers are added, removed or dragged.
 */
package com.ahmedadeltito.photoeditorsdk;

public interface OnPhotoEditorSDKListener {

    void onEditTextChangeListener(String text, int colorCode);

    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(int numberOfAddedViews);

    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);
}
