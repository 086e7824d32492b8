package com.oblafen.montecarlo.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.oblafen.montecarlo.MainActivity;
import com.oblafen.montecarlo.objects.DataPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The fields are static and shared between the download thread, the task and cookieUpdate; each
 * updateStock request keeps its own url and list.
 */
public class StocksData {

    static OkHttpClient client;
    static String url;
    static ArrayList<DataPoint> datalist;
    static String cookie = "";
    static String crumb = "";
    static Context context;
    ProgressDialog dialog;

    public interface UpdateStocksListener {
        void msg(ArrayList<DataPoint> dataPointArrayList);
    }
    public static UpdateStocksListener updateStocksListener;

    /**
     * requestUrl is the full request URL without the crumb; the crumb is appended on the worker
     * thread from saved settings.
     */
    public static void updateStock(final String requestUrl) {
        url = requestUrl;
        // A new list is created before the thread starts, so listeners always receive a list,
        // which is empty if the request or parsing fails.
        final ArrayList<DataPoint> list = new ArrayList<>();
        datalist = list;
        new Thread(new Runnable() {
            @Override
            public void run() {
                client = new OkHttpClient();
                cookie = MainActivity.sp_settings.getString("cookie", "");
                crumb = MainActivity.sp_settings.getString("crumb", "");
                // The crumb is appended to this request's own url, so a later request does not
                // change it.
                Request request = new Request.Builder().url(requestUrl + "&crumb=" + crumb).addHeader("Cookie", cookie).build();
                try {
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                    String data = response.body().string();
                    String[] lines = data.split("\n");
                    // Starts at 1 to skip the CSV header. Column 0 is the date and column 4 is the
                    // close value.
                    for (int i = 1; i < lines.length; i++) {
                        String[] split = lines[i].split(",");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date d = new Date();
                        try {
                            d = dateFormat.parse(split[0]);
                            double closeValue = Double.parseDouble(split[4]);
                            DataPoint dataPoint = new DataPoint(d, closeValue);
                            list.add(dataPoint);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                if (updateStocksListener != null) {
                    // The listener is called on the main handler because the parsing runs on a
                    // background thread; a request that a later one replaced hands on nothing.
                    MainActivity.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (list == datalist) updateStocksListener.msg(list);
                        }
                    });
                }
            }
        }).start();
    }

    class AsyncWriteToFile extends AsyncTask<String, Long, Integer> {

        protected void onPreExecute() {
            super.onPreExecute();
            // context is a static field that nothing here assigns, so it must be set before the
            // task runs.
            dialog = new ProgressDialog(context);
            dialog.setMessage("reading file, please wait.");
            dialog.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            client = new OkHttpClient();
            cookie = MainActivity.sp_settings.getString("cookie", "");
            crumb = MainActivity.sp_settings.getString("crumb", "");
            url += "&crumb=" + crumb;
            Request request = new Request.Builder().url(url).addHeader("Cookie", cookie).build();
            try {
                Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                String data = response.body().string();
                String[] lines = data.split("\n");
                for (int i = 1; i < lines.length; i++) {
                    String[] split = lines[i].split(",");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date d = new Date();
                    try {
                        d = dateFormat.parse(split[0]);
                        double closeValue = Double.parseDouble(split[4]);
                        DataPoint dataPoint = new DataPoint(d, closeValue);
                        datalist.add(dataPoint);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return datalist.size();
        }

        protected void onProgressUpdate(Long... progress) {
            super.onProgressUpdate(progress);
            dialog.setMessage("reading file, please wait. " + progress[0] + "%");
        }

        @Override
        protected void onPostExecute(Integer result) {
            dialog.dismiss();
            if (updateStocksListener != null) {
                MainActivity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateStocksListener.msg(datalist);
                    }
                });
            }
        }
    }

    public interface UpdateCookieListener {
        void msg(boolean status);
    }
    public static UpdateCookieListener updateCookieListener;

    public static void cookieUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                client = new OkHttpClient();
                crumb = "";
                // The cookie is taken from the first Set-Cookie header, and the crumb is scraped
                // from the page body.
                String str = MainActivity.sp_settings.getString("cookieUrl", "https://finance.yahoo.com/lookup?s=%7B0%7D");
                Request request = new Request.Builder().url(str).addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").build();
                try {
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                    String data = response.body().string();
                    cookie = response.headers().get("Set-Cookie");
                    // Only the name=value pair before the first semicolon is kept; a missing
                    // header throws, and the catch block reports the failure.
                    cookie = cookie.split(";")[0];
                    if (data != null && data.length() != 0) {
                        crumb = "";
                        String s1 = "\"CrumbStore\":{\"crumb\":\"";
                        // If the marker is absent, nothing is collected and the crumb stays empty.
                        int marker = data.indexOf(s1);
                        int start = marker + s1.length();
                        int limit = marker < 0 ? 0 : data.length();
                        for(int i = start; i < limit && data.charAt(i) != '"'; i++) {
                            crumb += data.charAt(i);
                        }
                        // The page writes a slash in the crumb as its JSON escape, backslash u002F.
                        String s2 = "\\u002F";
                        crumb = crumb.replace(s2,"/");
                        MainActivity.editor_settings.putString("crumb", crumb);
                        MainActivity.editor_settings.putString("cookie", cookie);
                        MainActivity.editor_settings.commit();
                        // The listener is called on the worker thread, with whether a crumb was
                        // found.
                        if (updateCookieListener != null) {
                            updateCookieListener.msg(!crumb.isEmpty());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (updateCookieListener != null) {
                        updateCookieListener.msg(false);
                    }
                }
            }
        }).start();

    }
}
