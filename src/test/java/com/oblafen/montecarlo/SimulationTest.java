package com.oblafen.montecarlo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblafen.montecarlo.dialogs.InputDialog;
import com.oblafen.montecarlo.dialogs.ZeroMonthDialog;
import com.oblafen.montecarlo.objects.ResultListItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SimulationTest extends AppTest {
    static final int[] FIELDS = {R.id.startEt, R.id.endEt, R.id.investEt, R.id.yearsEt, R.id.avgEt, R.id.stdEt,
            R.id.feesEt, R.id.iterEt, R.id.increaseEt};

    /** Opens the input dialog from the button, fills it in and presses OK. */
    InputDialog submit(String fields, boolean... checks) throws Exception {
        ((Button) activity.findViewById(R.id.threadBtn)).performClick();
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        Button ok = dialog.findViewById(R.id.okBtn);
        idleUntil(ok::isEnabled);
        String[] values = fields.split(" ");
        for (int i = 0; i < FIELDS.length; i++) ((EditText) dialog.findViewById(FIELDS[i])).setText(values[i]);
        int[] boxes = {R.id.endAmountCb, R.id.investCb, R.id.yearsCb};
        for (int i = 0; i < boxes.length; i++) ((CheckBox) dialog.findViewById(boxes[i])).setChecked(checks[i]);
        ok.performClick();
        return dialog;
    }

    void waitForResults() throws Exception {
        Button button = activity.findViewById(R.id.threadBtn);
        idleUntil(() -> !activity.isRunning && button.isEnabled() && row("eq. No risk interest") != null);
    }

    List<String> rows() {
        ListView results = activity.findViewById(R.id.resultLv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < results.getCount(); i++) rows.add(((ResultListItem) results.getItemAtPosition(i)).txt);
        return rows;
    }

    String row(String start) {
        for (String row : rows()) if (row.startsWith(start)) return row;
        return null;
    }

    static double number(String text) {
        return Double.parseDouble(text.substring(text.lastIndexOf(':') + 1).replaceAll("[^0-9.\\-]", ""));
    }

    @Test
    public void endAmountRunShowsDistributionAndWritesTheEndAmountBack() throws Exception {
        start();
        InputDialog dialog = submit("100000 0 1000 20 7 4 1 10000 0", true, false, false);
        assertFalse(activity.findViewById(R.id.threadBtn).isEnabled());
        waitForResults();
        double end = number(row("end amount :"));
        assertTrue(end > 300_000 && end < 2_000_000);
        assertTrue(Double.isFinite(number(row("100% avg results :"))));
        double lastLow = Double.MAX_VALUE;
        for (String band : new String[]{"5.0% :", "10.0% :", "20.0% :", "50.0% :", "90.0% :"}) {
            String[] range = row(band).substring(band.length()).split(" - ");
            assertTrue(number(range[0]) <= number(range[1]));
            assertTrue(number(range[0]) <= lastLow);
            lastLow = number(range[0]);
        }
        for (String name : new String[]{"std for avgW :", "end investment :", "min :", "managment fee(amf) r^2 :",
                "eq. No risk interest :"}) {
            assertTrue(name, row(name) != null);
        }
        assertEquals(1000, number(row("end investment :")), 0.5);
        assertTrue(number(row("eq. No risk interest :")) > 0);
        assertEquals(end, Double.parseDouble(((EditText) dialog.findViewById(R.id.endEt)).getText().toString()), 1);
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.montecarlo_iv)).getDrawable() instanceof BitmapDrawable);
        assertTrue(activity.findViewById(R.id.threadBtn).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void investmentSearchReachesTheTargetEndAmount() throws Exception {
        start();
        InputDialog dialog = submit("100000 1000000 0 20 7 4 1 10000 0", false, true, false);
        waitForResults();
        double investment = number(row("Anual Investment :"));
        System.out.println(rows() + " " + activity.iteration);
        assertTrue(Math.abs(number(row("end amount :")) - 1_000_000) <= 10_000 || activity.delInvestment <= 50);
        assertEquals(investment, Double.parseDouble(((EditText) dialog.findViewById(R.id.investEt)).getText().toString()), 0.5);
    }

    @Test
    public void failureRangeSearchOpensTheZeroMonthDialog() throws Exception {
        start();
        submit("1000000 0 -5000 30 7 4 1 4000 0", false, true, false);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ZeroMonthDialog);
        float failed = 0;
        for (int m = 0; m <= activity.targetPeriod; m++) failed += activity.zeroMonth[m].zeroEndValueCount;
        double percent = failed * 100.0 / activity.resultlist.size();
        System.out.println(percent + " " + activity.iteration + " " + activity.INVESTMENT_ANN);
        assertTrue(percent >= 5 && percent <= 10 || activity.delInvestment <= 50);
        ZeroMonthDialog zero = (ZeroMonthDialog) ShadowDialog.getLatestDialog();
        zero.onWindowFocusChanged(true);
        ListView months = zero.findViewById(R.id.lv);
        String first = ((TextView) months.getAdapter().getView(0, null, months)).getText().toString();
        assertTrue(first, first.matches("(?s)A: \\d+\\(.*B: .*%  C: .*\nD: .*  E: .*"));
        assertTrue(((ImageView) zero.findViewById(R.id.iv)).getDrawable() instanceof BitmapDrawable);
    }
}
