/*
 * Stand-in for com.ahmedadeltito:photoeditorsdk (ViewType), which no package registry serves: the
 * kinds of layer PhotoEditorSDK reports to its listener.
 */
package com.ahmedadeltito.photoeditorsdk;

public enum ViewType {
    BRUSH_DRAWING,
    EMOJI,
    IMAGE,
    TEXT
}
