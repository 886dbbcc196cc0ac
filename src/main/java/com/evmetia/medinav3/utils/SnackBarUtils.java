/*
 * Builder gathers a root view, message, optional action label, colour, duration and listener, and
 * build turns them into a Snackbar without showing it. The action label is upper-cased once, and
 * that same string is both shown and passed to the listener.
 */
package com.evmetia.medinav3.utils;

import android.content.Context;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

/**
 * Builds snackbars whose action tells the listener its label, in upper case.
 */
public class SnackBarUtils {

    public interface OnSnackBarActionListener {
        void onClick(String label);
    }

    public static class Builder {
        private final Context context;
        private View rootView;
        /**
         * Empty by default, so a snackbar built without a message shows blank text.
         */
        private String message = "";
        private String action;
        /**
         * Holds a colour resource id; 0 means unset, since no resource has id 0.
         */
        private int actionTextColor;
        private int duration = Snackbar.LENGTH_SHORT;
        private OnSnackBarActionListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setRootView(View rootView) {
            this.rootView = rootView;
            return this;
        }

        public Builder setMessage(@StringRes int message) {
            return setMessage(context.getString(message));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setAction(@StringRes int action) {
            return setAction(context.getString(action));
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setActionTextColor(@ColorRes int color) {
            this.actionTextColor = color;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setListener(OnSnackBarActionListener listener) {
            this.listener = listener;
            return this;
        }

        public Snackbar build() {
            // rootView must be set first, because Snackbar.make walks up from it to find a parent
            // and throws when it finds none.
            Snackbar snackbar = Snackbar.make(rootView, message, duration);
            if (action != null) {
                // Locale.ROOT gives the same casing on every device: "undo" becomes "UNDO", and a
                // Turkish locale does not turn "i" into a dotted capital.
                final String label = action.toUpperCase(Locale.ROOT);
                snackbar.setAction(label, v -> {
                    // Without a listener the action still shows, and a tap only dismisses the
                    // snackbar.
                    if (listener != null) {
                        listener.onClick(label);
                    }
                });
                if (actionTextColor != 0) {
                    snackbar.setActionTextColor(ContextCompat.getColor(context, actionTextColor));
                }
            }
            return snackbar;
        }
    }
}
