package com.app.fotogis.views;

import cn.hzw.doodle.DoodleOnTouchGestureListener;

/**
 * The editor's gestures on its own doodle view: drags draw strokes and taps draw dots.
 */
public class DoodleOnTouchGestureListenerLocal extends DoodleOnTouchGestureListener {

    public DoodleOnTouchGestureListenerLocal(DoodleViewLocal doodleView, ISelectionListener selectionListener) {
        super(doodleView, selectionListener);
    }
}
