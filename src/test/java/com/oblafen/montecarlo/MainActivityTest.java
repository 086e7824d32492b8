package com.oblafen.montecarlo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblafen.montecarlo.objects.ResultListItem;

import io.apptik.widget.MultiSlider;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheMainScreenAndStoresCookieAndCrumb() throws Exception {
        start();
        assertTrue(activity.getWindow().getDecorView().hasWindowFocus());
        ListView results = activity.findViewById(R.id.resultLv);
        assertTrue(((ResultListItem) results.getAdapter().getItem(0)).txt.startsWith("MonteCarlo simulation"));
        assertEquals("set simulation data", ((Button) activity.findViewById(R.id.threadBtn)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dataBtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.helpBtn).getVisibility());
        assertTrue(((ImageView) activity.findViewById(R.id.montecarlo_iv)).getWidth() > 0);
        MultiSlider slider = activity.findViewById(R.id.mSb);
        assertTrue(slider.getThumb(1) != null);
        assertTrue(MainActivity.sp_settings.getString("cookie", "").startsWith("B="));
    }
}
