package com.tormeria.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.tormeria.BaseApplication;

/**
 * Reads the text on the system clipboard.
 */
public class ClipboardUtil {
    private static ClipboardUtil instance;
    private final ClipboardManager manager;

    private ClipboardUtil(Context context) {
        manager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** Called once at start (the clipboard service is taken on the main thread). */
    public static void init(Context context) {
        instance = new ClipboardUtil(context);
    }

    public static ClipboardUtil getInstance() {
        if (instance == null) {
            init(BaseApplication.appContext);
        }
        return instance;
    }

    public boolean hasPrimaryClip() {
        return manager != null && manager.hasPrimaryClip();
    }

    /** The first item of the primary clip as text, or "" when there is none. */
    public String getClipText(Context context) {
        if (!hasPrimaryClip()) {
            return "";
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }
}
