package com.oblafen.montecarlo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.oblafen.montecarlo.objects.ResultListItem;

import financeservice.FinanceServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the finance stand-in, points the settings at it and starts MainActivity as its host does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected FinanceServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new FinanceServer(new File("stubs/financeservice/data.csv"), 0);
        pointSettings(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void pointSettings(String base) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the addresses are stored before any activity built
        // afterwards reads them.
        context.getSharedPreferences("settings", 0).edit()
                .putString("cookieUrl", base + "/lookup?s=%7B0%7D")
                .putString("downloadUrl", base + "/v7/finance/download/")
                .putString("lookupUrl", base + "/aq/autoc?query=")
                .commit();
    }

    /** Launches MainActivity with window focus and waits for a cookie fetch it started. */
    protected MainActivity start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        // Returns only once a crumb is stored; a run that stores none fails at idleUntil's
        // two-minute limit.
        idleUntil(() -> !MainActivity.sp_settings.getString("crumb", "").isEmpty());
        return activity;
    }

    /** The texts of the result list's rows. */
    List<String> rows() {
        ListView results = activity.findViewById(R.id.resultLv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < results.getCount(); i++) rows.add(((ResultListItem) results.getItemAtPosition(i)).txt);
        return rows;
    }

    String row(String start) {
        // Returns the first row with that prefix, or null when no row has it yet, which lets
        // idleUntil poll for a row.
        for (String row : rows()) if (row.startsWith(start)) return row;
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's tasks one by one, as the workers post them, until the condition holds. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 120_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // With nothing queued it sleeps 5 ms so the workers can post; otherwise it runs a
            // single task and checks the condition again, stopping as soon as the condition holds.
            if (looper.isIdle()) Thread.sleep(5);
            else looper.runOneTask();
        }
    }
}
