/*
 * Shows a basic platform AlertDialog with a title, a message, a positive button and, optionally, a
 * negative button, a cancel listener and a theme. Each shorter show overload fills in defaults and
 * calls a longer one, ending in one of the two full versions. Those two differ only in whether a
 * theme resource is passed to AlertDialog.Builder. They build the dialog inside a Runnable and run
 * it at once on the main thread, or post it there from any other thread, so despite the
 * @MainThread marks they can be called from a worker thread.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

/**
 * A simple implementation of Alert Dialog, does not depend on external library
 *
 * If you want to show Material Design UI, use your own implementation instead of this simple class.
 *
 */
public class SimpleAlertDialog {

    private static final String TAG = "SimpleAlertDialog";
    private static final String RESOURCE_POSITIVE_BUTTON_NAME = "gamebase_alert_dialog_positive_button";

    public static void show(@NonNull final Context context,
                            @NonNull final String title, @NonNull final String message) {
        // Cancelable by default, with no listener on the OK button.
        show(context, title, message, true);
    }

    @MainThread
    public static void show(@NonNull final Context context,
                            @NonNull final String title, @NonNull final String message,
                            final boolean cancelable) {
        show(context,
                title,
                message,
                null,
                cancelable);
    }

    @MainThread
    public static void show(@NonNull final Context context,
                            @NonNull final String title, @NonNull final String message,
                            @Nullable final DialogInterface.OnClickListener positiveListener,
                            final boolean cancelable) {
        // Fallback label, kept if the platform's ok string resource cannot be found.
        String okButtonTitle = "OK";
        try {
            okButtonTitle = context.getResources().getString(android.R.string.ok);
        } catch (Resources.NotFoundException exception) {
            // no-op
        }

        // Adds no negative button text, no negative listener and no cancel listener.
        show(context,
                title,
                message,
                okButtonTitle,
                positiveListener,
                null,
                null,
                null,
                cancelable);
    }

    @MainThread
    public static void show(@NonNull final Context context,
                            @NonNull final String title, @NonNull final String message,
                            @NonNull final String positiveText,
                            @Nullable final DialogInterface.OnClickListener positiveListener,
                            @Nullable final String negativeText,
                            @Nullable final DialogInterface.OnClickListener negativeListener,
                            final boolean cancelable) {

        // Passes a null cancel listener, so cancelling the dialog notifies nobody.
        show(context,
                title,
                message,
                positiveText,
                positiveListener,
                negativeText,
                negativeListener,
                null,
                cancelable);
    }

    @MainThread
    public static void show(@NonNull final Context context,
                            @NonNull final String title, @NonNull final String message,
                            @NonNull final String positiveText,
                            @Nullable final DialogInterface.OnClickListener positiveListener,
                            @Nullable final String negativeText,
                            @Nullable final DialogInterface.OnClickListener negativeListener,
                            @Nullable final DialogInterface.OnCancelListener cancelListener,
                            final boolean cancelable) {
        // The builder calls run only inside the Runnable, so the dialog is created and shown on
        // whichever thread runs it.
        final Runnable runnable = () -> {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveText, positiveListener)
                    .setNegativeButton(negativeText, negativeListener)
                    .setOnCancelListener(cancelListener)
                    .setCancelable(cancelable)
                    .create()
                    .show();
        };

        // Compares the calling thread's Looper with the context's main Looper; a thread with no
        // Looper gets null and also takes the post branch. When the dialog is posted it appears
        // after this method has returned, so callers must not expect it to be showing yet.
        if (Looper.myLooper() != context.getMainLooper()) {
            // Show alert on main UI thread if not on the main thread
            new Handler(context.getMainLooper()).post(runnable);
        } else {
            // On the main thread already, so the dialog is created and shown before show returns.
            runnable.run();
        }
    }

    @MainThread
    public static void show(@NonNull final Context context,
                            @NonNull final String title, @NonNull final String message,
                            @NonNull final String positiveText,
                            @Nullable final DialogInterface.OnClickListener positiveListener,
                            final boolean cancelable) {
        // Same as the eight-argument form, but with no negative button and no cancel listener.
        show(context, title, message, positiveText, positiveListener, null, null, null, cancelable);
    }

    /**
     * Themed counterpart of the full version: themeId goes to AlertDialog.Builder, and every other
     * step, including the main-thread dispatch, is the same.
     */
    @MainThread
    public static void show(@NonNull final Context context,
                            @StyleRes final int themeId,
                            @NonNull final String title, @NonNull final String message,
                            @NonNull final String positiveText,
                            @Nullable final DialogInterface.OnClickListener positiveListener,
                            @Nullable final String negativeText,
                            @Nullable final DialogInterface.OnClickListener negativeListener,
                            @Nullable final DialogInterface.OnCancelListener cancelListener,
                            final boolean cancelable) {
        final Runnable runnable = () -> {
            new AlertDialog.Builder(context, themeId)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveText, positiveListener)
                    .setNegativeButton(negativeText, negativeListener)
                    .setOnCancelListener(cancelListener)
                    .setCancelable(cancelable)
                    .create()
                    .show();
        };

        if (Looper.myLooper() != context.getMainLooper()) {
            // Show alert on main UI thread if not on the main thread
            new Handler(context.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
