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

    void pick(String name) {
        idle();
        for (int i = 0; i < spinner().getCount(); i++) {
            if (((CommonIndex) spinner().getItemAtPosition(i)).name.equals(name)) spinner().setSelection(i);
        }
        idle();
    }

    @Test
    public void indexHistoryGivesAverageAndDeviationToTheInputs() throws Exception {
        start();
        open();
        assertEquals(8, spinner().getCount());
        assertEquals("select from list", ((CommonIndex) spinner().getItemAtPosition(0)).name);
        pick("S&P 500");
        idleUntil(() -> text().contains("Avg"));
        assertTrue(text(), text().startsWith("S&P 500(^GSPC)"));
        assertTrue(text(), text().contains("point num: 120"));
        ImageView chart = dialog.findViewById(R.id.iv);
        Drawable drawn = chart.getDrawable();
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, 10, 0));
        assertNotEquals(drawn, chart.getDrawable());

        dialog.findViewById(R.id.commonindexBtn).performClick();
        idle();
        assertEquals(8, spinner().getCount());
        pick("DAX");
        idleUntil(() -> text().contains("Avg"));
        assertTrue(text(), text().startsWith("DAX(^GDAXI)"));

        dialog.findViewById(R.id.lookupBtn).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lookupFrm).getVisibility());
        ((EditText) dialog.findViewById(R.id.lookupEt)).setText("nasdaq");
        dialog.findViewById(R.id.startlookupBtn).performClick();
        TextView ok = dialog.findViewById(R.id.okBtn);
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
        assertTrue(avg, avg.matches("-?\\d+\\.\\d{3}"));
        assertTrue(std, std.matches("\\d+\\.\\d{3}"));
        assertTrue(text().contains(String.format("month stg: %s %%", std)));

        Button run = input.findViewById(R.id.okBtn);
        idleUntil(run::isEnabled);
        ((CheckBox) input.findViewById(R.id.endAmountCb)).setChecked(true);
        ((CheckBox) input.findViewById(R.id.investCb)).setChecked(false);
        ((CheckBox) input.findViewById(R.id.yearsCb)).setChecked(false);
        run.performClick();
        idleUntil(() -> row("eq. No risk interest") != null);
        String time = row("calculation time :");
        assertTrue(time, Long.parseLong(time.replaceAll("[^0-9]", "")) < 600_000);
    }

    @Test
    public void okWithoutDataSaysSoAndAStaleCrumbIsRenewed() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("cookie", "B=stale").putString("crumb", "stale").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        open();
        dialog.findViewById(R.id.okBtn).performClick();
        assertEquals("no data selected", text());
        pick("FTSE 100");
        idleUntil(() -> text().equals("no result") || text().contains("Avg"));
        assertEquals("no result", text());
        idleUntil(() -> text().contains("Avg"));
        assertNotEquals("stale", MainActivity.sp_settings.getString("crumb", ""));
    }

    @Test
    public void reopeningAnIndexInTheSameMonthUsesTheCache() throws Exception {
        start();
        open();
        pick("Nikkei 225");
        idleUntil(() -> text().contains("Avg"));
        String shown = text();
        dialog.dismiss();
        server.stop();
        open();
        pick("Nikkei 225");
        idleUntil(() -> text().contains("Avg"));
        assertEquals(shown, text());
    }
}
