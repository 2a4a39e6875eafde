/*
 * Shows an AlertDialog whose content view is an EditText, for text input. The full show takes a
 * caller's EditText and standard listeners, then builds the dialog on the main thread or posts it
 * there. The short show creates the EditText itself and adapts the positive button to
 * OnClickListener, so the caller receives the field and can read what was typed.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A simple implementation of Input Text Alert Dialog, does not depend on external library
 */
public class SimpleInputTextDialog {

    private static final String TAG = "SimpleInputTextDialog";

    @MainThread
    public static void show(@NonNull  final Context context,
                                      final String title,
                                      final String message,
                                      @NonNull  final EditText editText,
                                      @Nullable final String positiveText,
                                      final DialogInterface.OnClickListener positiveListener,
                                      @Nullable final String negativeText,
                                      final DialogInterface.OnClickListener negativeListener,
                                      @Nullable final DialogInterface.OnCancelListener cancelListener,
                                                final boolean cancelable) {
        final Runnable runnable = () -> {
            // The EditText becomes the dialog's content view, so it must not already belong to
            // another parent view.
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setView(editText)
                    .setPositiveButton(positiveText, positiveListener)
                    .setNegativeButton(negativeText, negativeListener)
                    .setOnCancelListener(cancelListener)
                    .setCancelable(cancelable)
                    .create()
                    .show();
        };

        // A caller on another thread returns before the dialog exists; the posted Runnable shows
        // it later on the main thread.
        if (Looper.myLooper() != context.getMainLooper()) {
            // Show alert on main UI thread if not on the main thread
            new Handler(context.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }

    @MainThread
    public static void show(@NonNull final Context context,
                            final          String title,
                            final          String message,
                            @Nullable final String positiveText,
                            final OnClickListener positiveListener,
                            @Nullable final String negativeText,
                            final DialogInterface.OnClickListener negativeListener) {

        // The positive-button wrapper below captures this field, so the listener gets the same
        // EditText the user typed into.
        EditText editText = new EditText(context);

        // No cancel listener is set, and this dialog is always cancelable.
        show(context,
                title,
                message,
                editText,
                positiveText,
                (dialog, which) -> {
                    // The wrapper itself is never null, so a null positiveListener still gives a
                    // button with only the dialog's default click handling.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, editText);
                    }
                },
                negativeText,
                negativeListener,
                null,
                true);
    }

    /**
     * Positive-button callback that receives the EditText instead of the clicked button's index.
     */
    public interface OnClickListener {
        void onClick(final DialogInterface dialog, EditText editText);
    }
}
