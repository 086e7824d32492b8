/*
 * Starts MainActivity against a local finance server provided by AppTest, then prints that
 * server's URL, the stored cookie and crumb settings and each text row of the result list. It then
 * draws the whole window into a bitmap and writes it to target/main-screen.png.
 */
package com.oblafen.montecarlo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.oblafen.montecarlo.objects.ResultListItem;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: MainActivity in Robolectric against the finance stand-in, then prints what the
 * main screen shows and saves it as target/main-screen.png. Run it with mvn test -Dtest=Start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void mainScreen() throws Exception {
        start();
        System.out.println("finance stand-in: " + server.baseUrl());
        // A setting that is missing prints as an empty string.
        System.out.println("cookie: " + MainActivity.sp_settings.getString("cookie", "")
                + "  crumb: " + MainActivity.sp_settings.getString("crumb", ""));
        ListView results = activity.findViewById(R.id.resultLv);
        for (int i = 0; i < results.getCount(); i++) {
            System.out.println("result row: " + ((ResultListItem) results.getItemAtPosition(i)).txt);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the size of the decor view, so it holds the whole window, not just the
        // content area.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The stream is closed even if compress fails, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/main-screen.png");
    }
}
