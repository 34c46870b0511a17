package com.almevel.util;

import android.content.Context;
import android.widget.Toast;

import com.almevel.resources.StringIds;

/**
 * Posted to the main looper because toasts must be shown from a thread with a Looper; the context
 * is kept until run.
 */
final class NotAuthorisedToast implements Runnable {
    // shows the "not authorised" toast, posted to the main thread

    NotAuthorisedToast(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        Toast.makeText(context, context.getString(StringIds.addon_connection_not_authorised), Toast.LENGTH_SHORT).show();
    }

    final Context context;
}
