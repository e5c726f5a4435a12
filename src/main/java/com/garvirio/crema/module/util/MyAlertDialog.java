/*
 * Builds and immediately shows AlertDialogs through a chain of static show overloads. The text
 * overloads resolve resource ids to strings and fill in defaults (no listeners, no icon,
 * cancelable true) until they reach the seven-argument text form. The View overloads funnel the
 * same way into the seven-argument view form. Both final forms configure an AlertDialog.Builder,
 * add only the parts that were supplied, and return the dialog that Builder.show() has already
 * displayed. Every method is static synchronized, so concurrent calls take turns on the class
 * lock.
 */
package com.garvirio.crema.module.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class MyAlertDialog extends AlertDialog {

    /**
     * Passes the context through. The static show methods never create an instance.
     */
    public MyAlertDialog(Context context) {
        super(context);
    }

    public synchronized static AlertDialog show(Context context, int title_resId, CharSequence message) {
        // getString throws Resources.NotFoundException for an unknown id.
        CharSequence title = context.getResources().getString(title_resId);
        return show(context, title, message);
    }

    public synchronized static AlertDialog show(Context context, CharSequence title, int message_resId) {
        CharSequence message = context.getResources().getString(message_resId);
        return show(context, title, message);
    }

    public synchronized static AlertDialog show(Context context, int title_resId, int message_resId) {
        CharSequence title = context.getResources().getString(title_resId);
        CharSequence message = context.getResources().getString(message_resId);
        return show(context, title, message);
    }

    public synchronized static AlertDialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, null);
    }

    /**
     * OnClickListener here is DialogInterface.OnClickListener, inherited through AlertDialog.
     * Builder in the final forms is likewise AlertDialog.Builder.
     */
    public synchronized static AlertDialog show(Context context, CharSequence title, CharSequence message,
                                                OnClickListener ok_listener) {
        // Defaults cancelable to true.
        return show(context, title, message, ok_listener, true);
    }

    public synchronized static AlertDialog show(Context context, CharSequence title, CharSequence message,
                                                OnClickListener ok_listener, boolean cancelable) {
        return show(context, title, message, ok_listener, null, cancelable);
    }

    public synchronized static AlertDialog show(Context context, CharSequence title, CharSequence message,
                                                OnClickListener ok_listener, OnClickListener cancel_listener, boolean cancelable) {
        return show(context, title, message, ok_listener, cancel_listener, null, cancelable);
    }

    public synchronized static AlertDialog show(Context context, CharSequence title, CharSequence message,
                                                OnClickListener ok_listener, OnClickListener cancel_listener, Integer iconId, boolean cancelable) {
        Builder b = new Builder(context);
        b.setCancelable(cancelable);

        if (iconId != null) {
            b.setIcon(iconId);
        }

        // A null or empty title leaves the title unset.
        if ((title != null) && !title.equals("")) {
            b.setTitle(title);
        }

        if (message != null) {
            b.setMessage(message);
        }

        // A button appears only for a supplied listener. With neither listener the dialog has no
        // buttons, so it closes only by cancelling (when cancelable is true) or from code.
        if (ok_listener != null) {
            b.setPositiveButton(android.R.string.ok, ok_listener);
        }

        if (cancel_listener != null) {
            // The cancel action sits in the neutral slot, not the negative one, and uses the
            // system's Cancel text.
            b.setNeutralButton(android.R.string.cancel, cancel_listener);
        }

        // Builder.show creates the dialog, shows it and returns it, so callers can dismiss it
        // later.
        return b.show();
    }


    public synchronized static AlertDialog show(Context context, View view) {
        return show(context, view, null, true);
    }

    public synchronized static AlertDialog show(Context context, View view, boolean cancelable) {
        return show(context, view, null, cancelable);
    }

    /**
     * Private. Public callers reach it through the two View-only overloads, with no title and no
     * listeners.
     */
    private synchronized static AlertDialog show(Context context, View view, CharSequence title, boolean cancelable) {
        return show(context, view, title, null, cancelable);
    }

    public synchronized static AlertDialog show(Context context, View view, CharSequence title,
                                                OnClickListener ok_listener, boolean cancelable) {
        return show(context, view, title, ok_listener, null, cancelable);
    }

    private synchronized static AlertDialog show(Context context, View view, CharSequence title,
                                                 OnClickListener ok_listener, OnClickListener cancel_listener,
                                                 boolean cancelable) {
        return show(context, view, title, ok_listener, cancel_listener, null, cancelable);
    }

    public synchronized static AlertDialog show(Context context, View view, CharSequence title,
                                                OnClickListener ok_listener, OnClickListener cancel_listener, Integer iconId, boolean cancelable) {
        Builder b = new Builder(context);
        b.setCancelable(cancelable);

        if (iconId != null) {
            b.setIcon(iconId);
        }

        // The view becomes the custom content. Unlike the text form, no message is set.
        if (view != null) {
            b.setView(view);
        }

        // Any non-null title is set, including an empty one, unlike the text form's check.
        if (title != null) {
            b.setTitle(title);
        }

        if (ok_listener != null) {
            b.setPositiveButton(android.R.string.ok, ok_listener);
        }

        if (cancel_listener != null) {
            b.setNeutralButton(android.R.string.cancel, cancel_listener);
        }

        return b.show();
    }

}
