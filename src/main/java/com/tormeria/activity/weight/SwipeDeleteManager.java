/*
 * Holds one static record of the open row. Rows call setOpen when they open and clear when they
 * close; setOpen first closes a different recorded row, and close() shuts the recorded row from
 * outside.
 */
package com.tormeria.activity.weight;

/**
 * Keeps the one SwipeDeleteLayout row that is swiped open, so opening another row or calling
 * close() shuts it.
 */
public class SwipeDeleteManager {
    private static SwipeDeleteManager instance;
    private SwipeDeleteLayout openLayout;

    public static SwipeDeleteManager getInstance() {
        if (instance == null) {
            instance = new SwipeDeleteManager();
        }
        return instance;
    }

    void setOpen(SwipeDeleteLayout layout) {
        // Opening the row already on record does not close it.
        if (openLayout != null && openLayout != layout) {
            openLayout.close();
        }
        openLayout = layout;
    }

    void clear(SwipeDeleteLayout layout) {
        if (openLayout == layout) {
            openLayout = null;
        }
    }

    public void close() {
        if (openLayout != null) {
            // The field is emptied before layout.close(), so that row's clear call finds nothing
            // left to match.
            SwipeDeleteLayout layout = openLayout;
            openLayout = null;
            layout.close();
        }
    }
}
