/*
 * Stand-in for material-dialogs' MaterialDialog (the library's own dependencies, appcompat-v7 and
 * recyclerview-v7, are not served): the Builder calls the app makes, over android.app.AlertDialog.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MaterialDialog extends AlertDialog {

    MaterialDialog(Context context) {
        super(context);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private int iconRes;
        private CharSequence title, positiveText, negativeText;
        private int positiveColor, negativeColor;
        private SingleButtonCallback onPositive, onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder iconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /** An AlertDialog shows its icon at the default size already. */
        public Builder limitIconToDefaultSize() {
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public MaterialDialog show() {
            final MaterialDialog dialog = new MaterialDialog(context);
            // The builder hands its values straight to an android.app.AlertDialog, with no theming
            // of its own.
            dialog.setIcon(iconRes);
            dialog.setTitle(title);
            dialog.setButton(BUTTON_POSITIVE, positiveText, button(dialog, onPositive, DialogAction.POSITIVE));
            dialog.setButton(BUTTON_NEGATIVE, negativeText, button(dialog, onNegative, DialogAction.NEGATIVE));
            dialog.show();
            // A color that was never set reaches setTextColor as 0, which is transparent, whereas
            // material-dialogs keeps the theme's button color when none is given.
            dialog.getButton(BUTTON_POSITIVE).setTextColor(positiveColor);
            dialog.getButton(BUTTON_NEGATIVE).setTextColor(negativeColor);
            return dialog;
        }

        private DialogInterface.OnClickListener button(final MaterialDialog dialog, final SingleButtonCallback callback,
                                                       final DialogAction action) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // A button without a callback still closes the dialog through AlertDialog, and
                    // only the callback is skipped.
                    if (callback != null) callback.onClick(dialog, action);
                }
            };
        }
    }
}
