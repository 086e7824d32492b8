/*
 * Drives MainActivity under Robolectric through the helpers it inherits from AppTest (start, idle,
 * idleUntil, row, rows, activity). submit opens the input dialog from threadBtn, fills the nine
 * fields and sets three check boxes that choose which quantity the run solves for: end amount,
 * investment or years. For an investment search it can also set a failure-percentage range.
 * waitForResults then polls until the run has stopped and the result list holds its last row. The
 * tests then read the result rows, the values written back into the dialog, the activity's public
 * fields (isRunning, iteration, resultlist, zeroMonth) and the charts and dialogs that rows,
 * touches and sliders open.
 */
package com.oblafen.montecarlo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblafen.montecarlo.dialogs.InputDialog;
import com.oblafen.montecarlo.dialogs.StopContinueDialog;
import com.oblafen.montecarlo.dialogs.ZeroMonthDialog;
import com.oblafen.montecarlo.objects.ResultListItem;

import io.apptik.widget.MultiSlider;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class SimulationTest extends AppTest {
    /**
     * The order here is the order of the space-separated values in submit's fields string.
     */
    static final int[] FIELDS = {R.id.startEt, R.id.endEt, R.id.investEt, R.id.yearsEt, R.id.avgEt, R.id.stdEt,
            R.id.feesEt, R.id.iterEt, R.id.increaseEt};

    /** Opens the input dialog from the button, fills it in and presses OK. */
    InputDialog submit(String fields, boolean endAmount, boolean investment, boolean years, int... range) throws Exception {
        boolean[] checks = {endAmount, investment, years};
        ((Button) activity.findViewById(R.id.threadBtn)).performClick();
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        Button ok = dialog.findViewById(R.id.okBtn);
        // The values are typed only after OK becomes enabled.
        idleUntil(ok::isEnabled);
        String[] values = fields.split(" ");
        for (int i = 0; i < FIELDS.length; i++) ((EditText) dialog.findViewById(FIELDS[i])).setText(values[i]);
        int[] boxes = {R.id.endAmountCb, R.id.investCb, R.id.yearsCb};
        for (int i = 0; i < boxes.length; i++) ((CheckBox) dialog.findViewById(boxes[i])).setChecked(checks[i]);
        if (range.length > 0) {
            MultiSlider bar = dialog.findViewById(R.id.rangeMsb);
            // The upper thumb is set first, so raising the lower thumb never has to pass the old
            // upper position.
            bar.getThumb(1).setValue(range[1]);
            bar.getThumb(0).setValue(range[0]);
        }
        ok.performClick();
        return dialog;
    }

    /** Computes the end amount of 100,000 plus 1,000 a month over 20 years. */
    InputDialog endAmountRun() throws Exception {
        start();
        // The values are start 100000, no end amount, 1000 a month, 20 years, average 7, std 4,
        // fees 1, 10000 iterations and increase 0, with only endAmountCb checked.
        InputDialog dialog = submit("100000 0 1000 20 7 4 1 10000 0", true, false, false);
        // Right after OK the run has started, and the button stays disabled until it finishes.
        assertFalse(activity.findViewById(R.id.threadBtn).isEnabled());
        waitForResults();
        return dialog;
    }

    /** Runs paths for 100 years from a start that withdrawals eat up. */
    void yearsRun() throws Exception {
        start();
        // A 3000 monthly withdrawal from 500000 runs with yearsCb checked.
        // yearsRunShowsPeriodAndZeroMonths expects this to give a 1200-month period.
        submit("500000 0 -3000 20 7 4 1 4000 0", false, false, true);
        waitForResults();
    }

    void waitForResults() throws Exception {
        Button button = activity.findViewById(R.id.threadBtn);
        // All three conditions must hold together. isRunning or the button alone can change before
        // the result rows are filled, so the no-risk-interest row serves as the sign that the list
        // is complete.
        idleUntil(() -> !activity.isRunning && button.isEnabled() && row("eq. No risk interest") != null);
        // A final idle runs the UI work still queued after the last row appears.
        idle();
    }

    static double number(String text) {
        // Only the text after the last colon is kept, stripped of everything except digits, dots
        // and minus signs, so "end amount : 1,234,567" gives 1234567.
        return Double.parseDouble(text.substring(text.lastIndexOf(':') + 1).replaceAll("[^0-9.\\-]", ""));
    }

    @Test
    public void endAmountRunShowsDistributionAndWritesTheEndAmountBack() throws Exception {
        InputDialog dialog = endAmountRun();
        double end = number(row("end amount :"));
        // The paths are random, so only broad bounds are checked.
        assertTrue(end > 300_000 && end < 2_000_000);
        assertTrue(Double.isFinite(number(row("100% avg results :"))));
        double lastLow = Double.MAX_VALUE;
        for (String band : new String[]{"5.0% :", "10.0% :", "20.0% :", "50.0% :", "90.0% :"}) {
            String[] range = row(band).substring(band.length()).split(" - ");
            assertTrue(number(range[0]) <= number(range[1]));
            // Each band in this order must start at or below the band before it.
            assertTrue(number(range[0]) <= lastLow);
            lastLow = number(range[0]);
        }
        for (String name : new String[]{"std for avgW :", "end investment :", "min :", "managment fee(amf) r^2 :",
                "eq. No risk interest :"}) {
            assertTrue(name, row(name) != null);
        }
        // With increase 0 the end investment stays at the 1000 entered, within 0.5.
        assertEquals(1000, number(row("end investment :")), 0.5);
        assertTrue(number(row("eq. No risk interest :")) > 0);
        // The computed end amount is written back into the dialog's endEt field, within 1.
        assertEquals(end, Double.parseDouble(((EditText) dialog.findViewById(R.id.endEt)).getText().toString()), 1);
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.montecarlo_iv)).getDrawable() instanceof BitmapDrawable);
        assertTrue(activity.findViewById(R.id.threadBtn).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void investmentSearchReachesTheTargetEndAmount() throws Exception {
        start();
        // The target is 1,000,000 with investCb checked, so the run searches for the investment
        // that reaches it.
        InputDialog dialog = submit("100000 1000000 0 20 7 4 1 10000 0", false, true, false);
        waitForResults();
        double investment = number(row("Anual Investment :"));
        // The end amount must come within 10,000 of the target, unless activity.delInvestment has
        // fallen to 50 or below.
        assertTrue(Math.abs(number(row("end amount :")) - 1_000_000) <= 10_000 || activity.delInvestment <= 50);
        // The investment found is written back into investEt.
        assertEquals(investment, Double.parseDouble(((EditText) dialog.findViewById(R.id.investEt)).getText().toString()), 0.5);
    }

    @Test
    public void failureRangeSearchOpensTheZeroMonthDialog() throws Exception {
        start();
        // An investment search with the failure range 20–30, for 5000 taken each month from
        // 1,000,000 over 30 years.
        InputDialog input = submit("1000000 0 -5000 30 7 4 1 4000 0", false, true, false, 20, 30);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ZeroMonthDialog);
        float failed = 0;
        // The failed paths are summed over months 0 to targetPeriod inclusive and taken as a share
        // of all paths in resultlist.
        for (int m = 0; m <= activity.targetPeriod; m++) failed += activity.zeroMonth[m].count;
        double percent = failed * 100.0 / activity.resultlist.size();
        assertEquals(20, input.minRangebar, 0);
        assertTrue(activity.iteration > 0);
        // The failure share must land inside the range, unless delInvestment has fallen to 50 or
        // below.
        assertTrue(percent >= 20 && percent <= 30 || activity.delInvestment <= 50);
        idle();
        ZeroMonthDialog zero = (ZeroMonthDialog) ShadowDialog.getLatestDialog();
        zero.onWindowFocusChanged(true);
        ListView months = zero.findViewById(R.id.lv);
        String first = ((TextView) months.getAdapter().getView(0, null, months).findViewById(R.id.tv)).getText().toString();
        // Each list row has the form "A: n(…B: …%  C: …", a line break, then "D: …  E: …".
        assertTrue(first, first.matches("(?s)A: \\d+\\(.*B: .*%  C: .*\nD: .*  E: .*"));
        assertTrue(((ImageView) zero.findViewById(R.id.iv)).getDrawable() instanceof BitmapDrawable);
    }

    /** Opens the zero-month list of a 100-year run. */
    ZeroMonthDialog zeroMonthDialog() throws Exception {
        yearsRun();
        // The row is found by its text, so a change in row order does not break the click.
        click(rows().indexOf(row("zero month list")));
        ZeroMonthDialog dialog = (ZeroMonthDialog) ShadowDialog.getLatestDialog();
        idle();
        dialog.onWindowFocusChanged(true);
        return dialog;
    }

    void click(int position) {
        ListView results = activity.findViewById(R.id.resultLv);
        // A freshly built row view is passed, with the position used as the id as well.
        results.performItemClick(results.getAdapter().getView(position, null, results), position, position);
    }

    @Test
    public void yearsRunShowsPeriodAndZeroMonths() throws Exception {
        yearsRun();
        // The period checked here is 1200 months, while the row below reports the 20 years entered
        // as 240 months.
        assertEquals(1200, activity.period);
        assertEquals("month period :240(20.0)", row("month period"));
        // The first line of the zero-month row is a count, here more than 100 paths.
        assertTrue(number(row("zero month list").split("\n")[0]) > 100);
    }

    @Test
    public void stopEndsTheSearchAndContinueKeepsIt() throws Exception {
        start();
        // 40000 iterations keep the search running long enough to press the button while it is
        // still going.
        submit("100000 1000000 0 20 7 4 1 40000 0", false, true, false);
        Button button = activity.findViewById(R.id.threadBtn);
        // While a run is going and the button is enabled, a press asks whether to stop or
        // continue.
        idleUntil(() -> activity.isRunning && button.isEnabled());
        button.performClick();
        StopContinueDialog ask = (StopContinueDialog) ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.continueBtn).performClick();
        assertTrue(activity.isRunning);
        int round = activity.iteration;
        // Continue must leave the search running, so the iteration count has to grow past the
        // value saved.
        idleUntil(() -> activity.iteration > round);
        button.performClick();
        ((StopContinueDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.stopBtn).performClick();
        assertFalse(activity.isRunning);
        waitForResults();
        int last = activity.iteration;
        Thread.sleep(500);
        idle();
        // After stop and half a second more, the iteration count must not move, so no round keeps
        // going in the background.
        assertEquals(last, activity.iteration);
    }

    @Test
    public void bandRowDrawsItsIntervalAndZeroMonthRowOpensTheList() throws Exception {
        ZeroMonthDialog zero = zeroMonthDialog();
        assertTrue(zero.isShowing());
        zero.dismiss();
        ImageView chart = activity.findViewById(R.id.montecarlo_iv);
        Drawable before = chart.getDrawable();
        int band = rows().indexOf(row("50.0% :"));
        click(band);
        // A click on a band row makes it activity.thisItem, replaces the chart's drawable and
        // colours that row magenta, while the row after it stays black.
        assertEquals(band, activity.thisItem);
        assertTrue(chart.getDrawable() != before);
        ListView results = activity.findViewById(R.id.resultLv);
        assertEquals(Color.MAGENTA, ((TextView) results.getAdapter().getView(band, null, results).findViewById(R.id.tv)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) results.getAdapter().getView(band + 1, null, results).findViewById(R.id.tv)).getCurrentTextColor());
    }

    @Test
    public void touchOnTheChartShowsThePopupAndAClickHidesIt() throws Exception {
        start();
        submit("100000 0 1000 20 7 4 1 10000 0", true, false, false);
        ImageView chart = activity.findViewById(R.id.montecarlo_iv);
        View popup = activity.findViewById(R.id.chartdataFrm);
        // before the first chart is drawn a touch does nothing
        assertFalse(chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, 10, 0)));
        assertEquals(View.INVISIBLE, popup.getVisibility());
        waitForResults();
        TextView text = activity.findViewById(R.id.chartdataTv);
        // The popup reads as a percentage with two decimals, "is less then", an amount with
        // grouping commas, then the aMF value in brackets.
        String shown = "(?s)\\d+\\.\\d\\d%\nis less then\n[0-9,]+\n\\(aMF=-?[0-9,]+\\)";
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, 10, 0));
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertTrue(text.getText().toString(), text.getText().toString().matches(shown));
        // Clicking the popup text hides it again.
        text.performClick();
        assertEquals(View.INVISIBLE, popup.getVisibility());
        // a drag onto the right edge and past the left edge reads the outermost bins
        for (float x : new float[]{chart.getWidth(), -20}) {
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
            assertTrue(text.getText().toString(), text.getText().toString().matches(shown));
        }
    }

    @Test
    public void pathsThatRunOutEarlyEndAtZeroInsideTheRange() throws Exception {
        start();
        // A 500 monthly withdrawal from 1000, with std 10 and increase −300, makes many paths run
        // out within five years.
        submit("1000 0 -500 5 7 10 1 10000 -300", true, false, false);
        waitForResults();
        // Each path whose invest value is at or below zero has run out.
        long zeros = activity.resultlist.stream().filter(path -> path.invest <= 0).count();
        assertTrue(zeros > 0);
        // every path that ran out is counted once, whichever worker ran it
        assertEquals(zeros, number(row("zero month list").split("\n")[0]), 0);
        double lowest = activity.resultlist.stream().mapToDouble(path -> path.invest).min().getAsDouble();
        // the distribution's range starts at or below the zeros
        assertTrue(activity.min + " > " + lowest, activity.min <= lowest);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void slidersZoomTheChartAndABandIsMarkedOnTheZoomedBins() throws Exception {
        endAmountRun();
        ImageView chart = activity.findViewById(R.id.montecarlo_iv);
        Drawable before = chart.getDrawable();
        MultiSlider slider = activity.findViewById(R.id.mSb);
        slider.getThumb(0).setValue(100);
        slider.getThumb(1).setValue(300);
        // The two slider thumbs set drawsizeMin and drawsizeMax directly, and each change redraws
        // the chart.
        assertEquals(100, activity.drawsizeMin);
        assertEquals(300, activity.drawsizeMax);
        assertTrue(chart.getDrawable() != before);
        int band = rows().indexOf(row("5.0% :"));
        ResultListItem item = (ResultListItem) ((ListView) activity.findViewById(R.id.resultLv)).getItemAtPosition(band);
        // Widening the view to half of imin and ten past imax keeps both band edges on the chart.
        slider.getThumb(0).setValue(item.imin / 2);
        slider.getThumb(1).setValue(item.imax + 10);
        click(band);
        Bitmap drawn = ((BitmapDrawable) chart.getDrawable()).getBitmap();
        // For a bitmap 1000 pixels wide showing bins 100 to 300, each bin is 5 pixels wide, so bin
        // 150 falls at x = (150 − 100)·5 = 250.
        float binWidth = drawn.getWidth() / (float) (activity.drawsizeMax - activity.drawsizeMin);
        for (int bin : new int[]{item.imin, item.imax}) {
            int x = Math.round((bin - activity.drawsizeMin) * binWidth);
            // Both edges of the band must be marked in green at a quarter of the chart's height.
            assertEquals("bin " + bin, Color.GREEN, drawn.getPixel(x, drawn.getHeight() / 4));
        }
    }

    @Test
    public void zeroMonthMarkerFollowsTouchClickAndScroll() throws Exception {
        ZeroMonthDialog dialog = zeroMonthDialog();
        ListView months = dialog.findViewById(R.id.lv);
        TextView box = dialog.findViewById(R.id.chartdataTv);
        ImageView chart = dialog.findViewById(R.id.iv);
        int count = months.getCount();
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() * 0.75f, 10, 0));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.chartdataFrm).getVisibility());
        // A touch at 75% of the chart's width must pick the row at 75% of the list, and the text
        // box then starts with that row's item followed by "(".
        assertTrue(box.getText().toString().startsWith(months.getItemAtPosition((int) (count * 0.75)) + "("));
        months.performItemClick(null, 1, 1);
        assertTrue(box.getText().toString().startsWith(months.getItemAtPosition(1) + "("));
        months.setSelection(3);
        // Scrolling moves the marker only after queued work runs, so the test polls instead of
        // checking at once.
        idleUntil(() -> box.getText().toString().startsWith(months.getItemAtPosition(3) + "("));
        // Row 0's view is passed back as the convertView for row 1, so the adapter has to refill a
        // reused view.
        View reused = months.getAdapter().getView(1, months.getAdapter().getView(0, null, months), months);
        assertTrue(((TextView) reused.findViewById(R.id.tv)).getText().toString().startsWith("A: "));
    }
}
