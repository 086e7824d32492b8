package com.oblafen.montecarlo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblafen.montecarlo.dialogs.InputDialog;
import com.oblafen.montecarlo.dialogs.ReadDataDialog;
import com.oblafen.montecarlo.objects.CommonIndex;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class IndexDataTest extends AppTest {
    ReadDataDialog dialog;
    TextView text;

    void open() {
        activity.findViewById(R.id.dataBtn).performClick();
        dialog = (ReadDataDialog) ShadowDialog.getLatestDialog();
        // the dialog's text, found before the spinner's rows (also "tv") are laid out
        text = dialog.findViewById(R.id.tv);
        idle();
        dialog.onWindowFocusChanged(true);
    }

    Spinner spinner() {
        return dialog.findViewById(R.id.indexSp);
    }

    String text() {
        return text.getText().toString();
    }

    /**
     * Selects each entry whose name matches and leaves the selection as it was when none does.
     * Idling before and after lets the spinner fill and the selection's handler run.
     */
    void pick(String name) {
        idle();
        for (int i = 0; i < spinner().getCount(); i++) {
            if (((CommonIndex) spinner().getItemAtPosition(i)).name.equals(name)) spinner().setSelection(i);
        }
        idle();
    }

    void lookup(String query) {
        dialog.findViewById(R.id.lookupBtn).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lookupFrm).getVisibility());
        ((EditText) dialog.findViewById(R.id.lookupEt)).setText(query);
        dialog.findViewById(R.id.startlookupBtn).performClick();
    }

    /** The monthly closes that the finance stand-in serves for a symbol, oldest first, as it rounds them. */
    static double[] closes(String symbol) throws Exception {
        // Takes the line whose first field is the symbol, splits its seventh field on spaces, and
        // rounds each value to two decimals through a US-format string. If no line matches, an
        // AssertionError naming the symbol is thrown.
        for (String line : Files.readAllLines(new File("stubs/financeservice/data.csv").toPath())) {
            if (!line.startsWith(symbol + ",")) continue;
            String[] values = line.split(",")[6].split(" ");
            double[] closes = new double[values.length];
            for (int i = 0; i < values.length; i++) closes[i] = Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(values[i])));
            return closes;
        }
        throw new AssertionError(symbol);
    }

    @Test
    public void indexHistoryGivesAverageAndDeviationToTheInputs() throws Exception {
        start();
        open();
        // Eight entries, the first of them a placeholder rather than an index.
        assertEquals(8, spinner().getCount());
        assertEquals("select from list", ((CommonIndex) spinner().getItemAtPosition(0)).name);
        // a second pick while the first download runs shows the second index alone
        pick("Nikkei 225");
        pick("S&P 500");
        idleUntil(() -> text().contains("Avg"));
        assertTrue(text(), text().startsWith("S&P 500(^GSPC)"));
        assertTrue(text(), text().contains("point num: 120"));
        // a touch near the chart's right edge, at the place in the window where the dialog shows it
        ImageView chart = dialog.findViewById(R.id.iv);
        Drawable drawn = chart.getDrawable();
        int[] at = new int[2];
        chart.getLocationInWindow(at);
        // Down, then up, go through the window's decor view 5 px inside the chart's right edge and
        // 10 px below its top, so the dialog's own touch handling decides; the chart must then
        // show a new drawable.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            dialog.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, action, at[0] + chart.getWidth() - 5, at[1] + 10, 0));
        }
        assertNotEquals(drawn, chart.getDrawable());

        // The common-index button restores the eight-entry list after the pick.
        dialog.findViewById(R.id.commonindexBtn).performClick();
        idle();
        assertEquals(8, spinner().getCount());
        pick("DAX");
        idleUntil(() -> text().contains("Avg"));
        assertTrue(text(), text().startsWith("DAX(^GDAXI)"));

        lookup("nasdaq");
        TextView ok = dialog.findViewById(R.id.okBtn);
        // The OK button carries the progress drawable while the lookup runs and loses it once the
        // two-entry result list arrives.
        assertNotNull(ok.getCompoundDrawables()[0]);
        idleUntil(() -> spinner().getCount() == 2);
        assertNull(ok.getCompoundDrawables()[0]);
        assertEquals("NASDAQ Composite", ((CommonIndex) spinner().getItemAtPosition(1)).name);
        pick("NASDAQ Composite");
        idleUntil(() -> text().contains("Avg"));

        ok.performClick();
        idle();
        assertTrue(!dialog.isShowing());
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        String avg = ((EditText) input.findViewById(R.id.avgEt)).getText().toString();
        String std = ((EditText) input.findViewById(R.id.stdEt)).getText().toString();
        // every monthly change counts: the geometric mean and the deviation over all of them
        double[] closes = closes("^IXIC");
        int changes = closes.length - 1;
        double mean = 0, squares = 0;
        // Worked case: closes of 100, 110 and 121 give two changes of 0.1. The average is
        // (121/100)^(1/2) − 1 = 0.1, times 12 and 100, so 120.000; the deviation is 0.000 because
        // both changes equal their mean.
        for (int i = 1; i < closes.length; i++) mean += (closes[i] / closes[i - 1] - 1) / changes;
        for (int i = 1; i < closes.length; i++) squares += Math.pow(closes[i] / closes[i - 1] - 1 - mean, 2);
        assertEquals(String.format("%.3f", (Math.pow(closes[changes] / closes[0], 1.0 / changes) - 1) * 12 * 100), avg);
        assertEquals(String.format("%.3f", Math.sqrt(squares / changes) * 100), std);
        assertTrue(text().contains(String.format("month stg: %s %%", std)));

        Button run = input.findViewById(R.id.okBtn);
        // Waits until the input dialog's run button is enabled before setting the check boxes and
        // running.
        idleUntil(run::isEnabled);
        ((CheckBox) input.findViewById(R.id.endAmountCb)).setChecked(true);
        ((CheckBox) input.findViewById(R.id.investCb)).setChecked(false);
        ((CheckBox) input.findViewById(R.id.yearsCb)).setChecked(false);
        // Only end amount is checked, so the run computes the end amount; it is done once the
        // no-risk row appears.
        run.performClick();
        idleUntil(() -> row("eq. No risk interest") != null);
        String time = row("calculation time :");
        // All the digits of the time row form one number, which must stay below 600000.
        assertTrue(time, Long.parseLong(time.replaceAll("[^0-9]", "")) < 600_000);
    }

    @Test
    public void okWithoutDataSaysSoAndAStaleCrumbIsRenewed() throws Exception {
        // A stale cookie and crumb are stored before launch, and this test does not wait for a
        // fresh crumb as start would.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("cookie", "B=stale").putString("crumb", "stale").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        open();
        // OK before any pick leaves the dialog showing a message.
        dialog.findViewById(R.id.okBtn).performClick();
        assertEquals("no data selected", text());
        pick("FTSE 100");
        idleUntil(() -> text().equals("no result") || text().contains("Avg"));
        // The first download with the stale crumb gives "no result"; the figures then arrive, and
        // the stored crumb is no longer "stale".
        assertEquals("no result", text());
        idleUntil(() -> text().contains("Avg"));
        assertNotEquals("stale", MainActivity.sp_settings.getString("crumb", ""));

        // OK while the next index is still loading does not hand on the figures shown before
        MainActivity.sp_settings.edit().putString("crumb", "stale").commit();
        pick("S&P 500");
        dialog.findViewById(R.id.okBtn).performClick();
        assertEquals("no data selected", text());
        // The dialog stays open, and the text that follows is for S&P 500.
        assertTrue(dialog.isShowing());
        idleUntil(() -> text().startsWith("S&P 500(^GSPC)"));

        // a lookup with fewer entries than the last pick's place leaves nothing chosen for read all
        lookup("nasdaq");
        idleUntil(() -> spinner().getCount() == 2);
        dialog.findViewById(R.id.readallBtn).performClick();
        idleUntil(() -> text().equals("no result"));
        // lets the retries that read all started end within this test
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void reopeningAnIndexInTheSameMonthUsesTheCache() throws Exception {
        start();
        open();
        pick("Nikkei 225");
        idleUntil(() -> text().contains("Avg"));
        String shown = text();
        dialog.dismiss();
        // With the server stopped, the second pick can only show the figures from the cache; equal
        // text proves it.
        server.stop();
        open();
        pick("Nikkei 225");
        idleUntil(() -> text().contains("Avg"));
        assertEquals(shown, text());
    }
}
