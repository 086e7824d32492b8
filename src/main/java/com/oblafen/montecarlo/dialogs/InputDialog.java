package com.oblafen.montecarlo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.oblafen.montecarlo.R;

import io.apptik.widget.MultiSlider;

import java.util.Locale;

/**
 * The simulation inputs. s holds the texts of the fields and f the check boxes (0 compute end
 * amount, 1 compute investment, 2 compute years); both keep their values from one run to the next.
 */
public class InputDialog extends Dialog implements View.OnClickListener {
    /**
     * 0 start amount, 1 end amount (target), 2 investment per month, 3 years, 4 yearly average
     * return %, 5 monthly standard deviation %, 6 yearly fees %, 7 iterations, 8 yearly increase of
     * the investment %.
     */
    public static String[] s = {"100000", "0", "1000", "20", "7", "4", "1", "10000", "0"};
    /**
     * Like s, static: each new dialog starts from the values the last OK stored, not from the
     * defaults.
     */
    public static boolean[] f = {true, false, false};
    /** Failure range of the investment search, in percent of the paths. */
    public double minRangebar = 5, maxRangeBar = 10;
    /**
     * Called after dismiss, once s, f and the range have been stored; may stay null.
     */
    public InputDialogListener inputDialogListener;

    /**
     * The order must match s: FIELD_IDS[i] shows s[i], so index 2 is the investment field.
     */
    private static final int[] FIELD_IDS = {R.id.startEt, R.id.endEt, R.id.investEt, R.id.yearsEt, R.id.avgEt,
            R.id.stdEt, R.id.feesEt, R.id.iterEt, R.id.increaseEt};
    /**
     * The order must match f: index 0 end amount, 1 investment, 2 years.
     */
    private static final int[] CHECK_IDS = {R.id.endAmountCb, R.id.investCb, R.id.yearsCb};
    private final Activity activity;
    private final EditText[] et = new EditText[FIELD_IDS.length];
    private final CheckBox[] cb = new CheckBox[CHECK_IDS.length];
    private MultiSlider rangeMsb;
    private Button okbtn;
    private TextView symboltv;

    public interface InputDialogListener {
        void msg();
    }

    public InputDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inputdialog);
        symboltv = findViewById(R.id.symbolTv);
        for (int i = 0; i < et.length; i++) {
            et[i] = findViewById(FIELD_IDS[i]);
            et[i].setText(s[i]);
        }
        for (int i = 0; i < cb.length; i++) {
            cb[i] = findViewById(CHECK_IDS[i]);
            cb[i].setChecked(f[i]);
        }
        rangeMsb = findViewById(R.id.rangeMsb);
        // The int cast truncates, so a range of 5.7 shows as 5.
        rangeMsb.getThumb(0).setValue((int) minRangebar);
        rangeMsb.getThumb(1).setValue((int) maxRangeBar);
        okbtn = findViewById(R.id.okBtn);
        okbtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Values are stored before dismiss and before the listener runs, so the listener reads
        // this click's inputs.
        for (int i = 0; i < et.length; i++) s[i] = et[i].getText().toString();
        for (int i = 0; i < cb.length; i++) f[i] = cb[i].isChecked();
        // The range is kept on this instance only, unlike s and f.
        minRangebar = rangeMsb.getThumb(0).getValue();
        maxRangeBar = rangeMsb.getThumb(1).getValue();
        dismiss();
        if (inputDialogListener != null) inputDialogListener.msg();
    }

    /**
     * Valid only after onCreate, which sets okbtn.
     */
    public void enableOkButn(boolean enable) {
        okbtn.setEnabled(enable);
    }

    /** Takes an index's monthly deviation and yearly average, in percent, from the index data. */
    public void updateStdAndAvg(String symbol, String std, String avg) {
        // Like enableOkButn, valid only after onCreate; et[5] and et[4] are the deviation and
        // average fields in FIELD_IDS order.
        symboltv.setText(symbol);
        et[5].setText(std);
        et[4].setText(avg);
    }

    /** Called by the search from a worker thread; the field is written on the main thread. */
    public void updateUnnualInvestment(double investment) {
        setField(2, investment);
    }

    public void updateEndAmount(double endAmount) {
        setField(1, endAmount);
    }

    /**
     * Views may only be touched on the main thread. Locale.US keeps a decimal point, so 1234.5
     * becomes "1234.50". The new text reaches s only on the next OK.
     */
    private void setField(final int i, final double value) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                et[i].setText(String.format(Locale.US, "%.2f", value));
            }
        });
    }
}
