/*
 * Stand-in for material-dialogs' DialogAction (the library's own dependencies are not served):
 * which button was pressed.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    /**
     * material-dialogs also has NEUTRAL, which this stub leaves out.
     */
    POSITIVE, NEGATIVE
}
