/*
 * Shows a two-button layout without a title and reports one boolean to the listener: the continue
 * button and a cancel, such as back, both report true, and the stop button reports false. The
 * listener is optional; with none set, the dialog only closes.
 */
package com.oblafen.montecarlo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.oblafen.montecarlo.R;

/**
 * Asked while a search runs: stop hands false to the listener, continue (or back) hands true.
 */
public class StopContinueDialog extends Dialog implements View.OnClickListener {
    public StopContinueDialogListener stopContinueDialogListener;

    public interface StopContinueDialogListener {
        void msg(boolean canceled);
    }

    public StopContinueDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stopcontinue);
        findViewById(R.id.stopBtn).setOnClickListener(this);
        findViewById(R.id.continueBtn).setOnClickListener(this);
        // A cancel does not pass through onClick, so this listener is what gives the same answer
        // as continue.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answer(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog before the answer goes out.
        dismiss();
        answer(v.getId() == R.id.continueBtn);
    }

    private void answer(boolean canceled) {
        if (stopContinueDialogListener != null) stopContinueDialogListener.msg(canceled);
    }
}
