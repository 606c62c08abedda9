package com.belbefen.me.photoeditor;

/**
 * Kinds of layer a PhotoEditor reports to its OnPhotoEditorListener.
 */
public enum ViewType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI
}
