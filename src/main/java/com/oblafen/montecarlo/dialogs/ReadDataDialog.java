/*
 * Lets the user pick a market index, from a bundled CSV list or from a remote symbol lookup, then
 * loads its monthly closing prices, computes monthly and annualized return statistics, shows them
 * as colored text and draws a price and change chart that can be touched to read single points. A
 * spinner pick or the read-all button goes through readDataList, which either reuses a list stored
 * by Utils for the current month or downloads through StocksData, whose static listener leads into
 * calculateDataList and then drowchart. datalist, indexList, selecteditem, startflag and the
 * statistics fields carry state between these steps. OK hands the name, deviation and annualized
 * average to readDataDialogListener only once statistics text is showing. gd is created in
 * onWindowFocusChanged, so progress drawing relies on the window having gained focus first.
 */
package com.oblafen.montecarlo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.oblafen.montecarlo.MainActivity;
import com.oblafen.montecarlo.R;
import com.oblafen.montecarlo.objects.CommonIndex;
import com.oblafen.montecarlo.objects.DataPoint;
import com.oblafen.montecarlo.objects.Symbol;
import com.oblafen.montecarlo.util.GifDecoder;
import com.oblafen.montecarlo.util.SpannableTxt;
import com.oblafen.montecarlo.util.StocksData;
import com.oblafen.montecarlo.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, spinner and touch listener, so onClick switches on view ids and onTouch
 * serves only the chart image.
 */
public class ReadDataDialog extends Dialog implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, View.OnTouchListener {
    Activity activity;
    String indexName, indexCode;
    ArrayList<DataPoint> datalist;
    TextView tv;
    EditText lookupet;
    Spinner indexsp;
    FrameLayout mainfrm, lookupfrm;
    Button okbtn, lookupbtn, startlookupbtn;
    ImageView iv;
    /**
     * Set false whenever a new adapter is installed; the next onItemSelected call only sets it
     * true, so the callback that follows a fresh list does not start a read.
     */
    boolean startflag;
    public ReadDataDialogListener readDataDialogListener;
    Bitmap bmp;
    private GifDecoder gd;
    /**
     * Position in indexList of the chosen entry, 0 being the placeholder; CustomAdapter also reads
     * it to shade that row in the drop-down.
     */
    int selecteditem = 0;
    /**
     * Retries already made after an empty download for the current selection; reset in
     * onItemSelected and capped by countSp.
     */
    int count;
    /**
     * Monthly arithmetic mean change, monthly standard deviation and geometric mean monthly
     * change, all as fractions, filled in by calculateDataList; yearAvg holds a running product
     * while that method loops.
     */
    double mounthAvg = 0, monthStd = 0, yearAvg = 0;
    int monthInYear = 12;
    ArrayList<CommonIndex> indexList = new ArrayList<>();
    String cookie = "", crumb = "";
    int countSp = 5;

    public ReadDataDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.readdatalayout);
        startflag = false;
        tv = findViewById(R.id.tv);
        // Loaded only while the list is empty, then headed with a placeholder entry;
        // onItemSelected ignores position 0, so picking it never triggers a read.
        if (indexList.size() == 0)
            indexList = Utils.readFileToMap(activity, "common index.csv");

        indexList.add(0, new CommonIndex("select from list", ""));
        // The count includes the placeholder, so a CSV of 20 rows shows 21.
        tv.setText("select from list" + "\n" + indexList.size());

        indexsp = findViewById(R.id.indexSp);
        indexsp.setAdapter(new CustomAdapter(activity, indexList));
        indexsp.setOnItemSelectedListener(this);

        okbtn = findViewById(R.id.okBtn);
        okbtn.setOnClickListener(this);
        Button btn = findViewById(R.id.readallBtn);
        btn.setOnClickListener(this);
        mainfrm = findViewById(R.id.mainFrm);
        lookupet = findViewById(R.id.lookupEt);
        lookupfrm = findViewById(R.id.lookupFrm);
        lookupfrm.setVisibility(View.INVISIBLE);
        startlookupbtn = findViewById(R.id.startlookupBtn);
        startlookupbtn.setOnClickListener(this);
        lookupbtn = findViewById(R.id.lookupBtn);
        lookupbtn.setOnClickListener(this);
        btn = findViewById(R.id.commonindexBtn);
        btn.setOnClickListener(this);

        iv = findViewById(R.id.iv);
        iv.setOnTouchListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open lookup panel, and only a further press dismisses the dialog.
        if (lookupfrm.getVisibility() == View.VISIBLE) {
            lookupfrm.setVisibility(View.INVISIBLE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every click hides the soft keyboard, using okbtn's window token, which all views in the
        // dialog share.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(okbtn.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        switch (v.getId()) {
            case R.id.okBtn:

                // Of the texts set in this class, only the statistics text contains Avg, so this
                // checks that a calculation finished for the current read.
                if (selecteditem == 0 || !tv.getText().toString().contains("Avg")) {
                    tv.setText("no data selected");
                    return;
                }
                // Annualizes the geometric monthly mean by multiplying by 12, in percent: yearAvg
                // 0.01 gives 12.000, and monthStd 0.045 gives 4.500.
                String midAvg = String.format("%.3f", yearAvg * monthInYear * 100);
                String midStd = String.format("%.3f", monthStd * 100);
                if (readDataDialogListener != null) {
                    readDataDialogListener.msg(indexName, midStd, midAvg);

                }

                dismiss();
                break;
            case R.id.commonindexBtn:
                selecteditem = 0;
                // Reloading puts the placeholder back at position 0, which onItemSelected ignores,
                // so the first real entry stays at index 1 and can be picked.
                indexList = Utils.readFileToMap(activity, "common index.csv");
                indexList.add(0, new CommonIndex("select from list", ""));
                tv.setText("select from list" + "\n" + indexList.size());
                startflag = false;
                indexsp.setAdapter(new CustomAdapter(activity, indexList));
                lookupfrm.setVisibility(View.INVISIBLE);

                break;
            case R.id.lookupBtn:
                if (lookupfrm.getVisibility() == View.VISIBLE) {
                    lookupfrm.setVisibility(View.INVISIBLE);
                } else {
                    lookupfrm.setVisibility(View.VISIBLE);
                    lookupfrm.bringToFront();
                }
                break;
            case R.id.startlookupBtn:
                String myquery = null;
                try {
                    // The lookup address comes from saved settings with a built-in default, and
                    // the typed text is URL-encoded as UTF-8 so spaces and symbols survive in the
                    // query.
                    myquery = MainActivity.sp_settings.getString("lookupUrl", "http://d.yimg.com/aq/autoc?query=") + URLEncoder.encode(lookupet.getText().toString(), "utf-8")
                            + "&region=US&lang=en-US&type=I";
                    NetworkLookUp networkLookUp = new NetworkLookUp();
                    networkLookUp.execute(myquery);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The panel hides at once while the request runs in the background; results arrive
                // in NetworkLookUp.onPostExecute.
                lookupfrm.setVisibility(View.INVISIBLE);
                break;
            case R.id.readallBtn:
                // Re-reads the current selection without going through the spinner; count is not
                // reset here, so retries used earlier still count against countSp.
                indexCode = indexList.get(selecteditem).value;
                readDataList();

                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        InputStream stream = null;
        AssetManager am = activity.getAssets();
        try {
            stream = am.open("progress.gif");
        } catch (IOException e) {
            e.printStackTrace();
        }
        gd = new GifDecoder(activity, okbtn, stream);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mainfrm.getWidth(), mainfrm.getHeight());
        lookupfrm.setLayoutParams(params);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is a header in both the CSV list and the lookup list, so it is never read.
        if (startflag && position != 0) {
            selecteditem = position;
            indexName = indexList.get(position).name;
            indexCode = indexList.get(position).value;
            // A new selection starts with the full retry allowance.
            count = 0;
            readDataList();
        } else {
            startflag = true;
        }


    }

    private void readDataList() {
        clearChart();
        // The figures of an earlier index are taken off, so OK waits for this one's.
        tv.setText("");
        datalist = new ArrayList();
        datalist = Utils.readDataList("index data",indexCode,activity);// read stored datalist
        if (datalist.size() > 0){
            // Only month and year are compared, so a list stored in an earlier month is downloaded
            // again.
            DataPoint lastpoint = datalist.get(0);
            Date now = new Date();
            // stored data is still current for this month
            if (now.getMonth() == lastpoint.date.getMonth() && now.getYear() == lastpoint.date.getYear()){
                calculateDataList();
                return;
            }
        }
        Date now = new Date();
        long present = now.getTime();
        // period2 is the current time from Date.getTime in milliseconds, and interval asks for one
        // row per month.
        String url = MainActivity.sp_settings.getString("downloadUrl", "https://query1.finance.yahoo.com/v7/finance/download/")
                + indexCode + "?period1=-1141344000&period2=" + present + "&interval=1mo&events=history";
        // The progress animation runs until the listener below fires; it uses gd, which
        // onWindowFocusChanged must already have created.
        gd.startDrawProgress();
        // StocksData keeps this listener in a static field, so each read replaces the listener set
        // by any earlier read.
        StocksData.updateStocksListener = new StocksData.UpdateStocksListener() {
            @Override
            public void msg(ArrayList<DataPoint> datalist2) {
                gd.stopDrawProgress();
                if (datalist2.size() == 0) {
                    tv.setText("no result");
                    Resources res = activity.getResources();
                    iv.setImageDrawable(res.getDrawable(R.drawable.correlation));
                    // retry with a refreshed cookie a limited number of times
                    if(count<countSp){
                        count++;
                        // Each retry refreshes the cookie first and requests the same url only
                        // once StocksData reports the update; count rises from 1 to 5, so a run of
                        // empty replies gets at most five retries.
                        StocksData.updateCookieListener = new StocksData.UpdateCookieListener() {
                            @Override
                            public void msg(boolean updated) {
                                // update completed
                                StocksData.updateStock(url);
                            }
                        };
                        StocksData.cookieUpdate();
                    }
                } else {
                    datalist = datalist2;
                    // Fresh data is stored after calculateDataList has sorted it newest first, so a
                    // reopen in the same month finds this month first and skips the network.
                    calculateDataList();
                    Utils.storeDataList(datalist2,"index data",indexCode,activity);
                }
            }
        };
        StocksData.updateStock(url);
    }

    private void calculateDataList() {
        if(datalist.size()==0){
            tv.setText("no data for :"+indexName +" "+indexCode);
            return;
        }
        // Sorts newest first, so index 0 is the latest month and each later index is one month
        // older.
        Collections.sort(datalist, new Comparator<DataPoint>() {
            @Override
            public int compare(DataPoint o1, DataPoint o2) {
                return o2.date.compareTo(o1.date);
            }
        });
        // For closes 121, 110, 100 newest first, i 1 gives dif 0.1 and yearAvg 1.1, i 2 gives dif
        // 0.1 and yearAvg 1.21; mounthAvg then becomes 0.1, the root below turns yearAvg into 0.1,
        // and monthStd is 0.
        mounthAvg = 0;
        double lastprice = 0;
        for (int i = 0; i < datalist.size(); i++) {
            DataPoint datapoint = datalist.get(i);
            double price = datapoint.closeValue;
            // Each point from i 1 on gets the change from the point before it (the month after it).
            if (i > 0) {
                double dif = lastprice / price;
                datapoint.dif = dif - 1;
                mounthAvg += datapoint.dif;
                // The running product of the ratios equals the newest close over the oldest close.
                if (i == 1)
                    yearAvg = dif;
                else
                    yearAvg *= dif;
            }
            lastprice = price;
        }
        // size - 1 changes were summed; with one point this divides by zero and yields NaN.
        mounthAvg /= datalist.size() - 1;
        // Geometric mean monthly change: the product of the size - 1 ratios raised to 1/(size -
        // 1), minus one.
        yearAvg = Math.pow(yearAvg, 1.0 / (datalist.size() - 1)) - 1;
        double sqr = 0;
        for (int i = 1; i < datalist.size(); i++)
            sqr += Math.pow(datalist.get(i).dif - mounthAvg, 2);
        // Divides by the number of changes, size - 1, giving the population deviation of the
        // monthly changes; point 0 has no change and is left out.
        monthStd = Math.sqrt(sqr / (datalist.size() - 1));
        String a = String.format("%s(%s) \n", indexName, indexCode);
        String b = String.format("%te/%<tm/%<tY - %te/%<tm/%<tY \npoint num: %d \n"
                , datalist.get(0).date
                , datalist.get(datalist.size() - 1).date
                , datalist.size());
        // year avg is the arithmetic monthly mean times 12, while real year avg below uses the
        // geometric mean, the same figure OK sends.
        String c = String.format("mounth Avg: %.3f %%\n year avg: %.3f %%\n"
                , mounthAvg * 100, mounthAvg * monthInYear * 100);

        String d = String.format("real year avg : %.3f %%\n month stg: %.3f %% "
                , yearAvg * monthInYear * 100, monthStd * 100);
        // Scales the monthly deviation by the square root of 12; 0.02 monthly shows as 6.928 %.
        String e = String.format("\nyear std : %.3f %%", monthStd * Math.sqrt(monthInYear) * 100);
        String str = a + b + c + d + e;
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        tv.setText(ssb, TextView.BufferType.SPANNABLE);
        Spannable s = (Spannable) tv.getText();
        // SpannableTxt gets the full text and one piece to color: the name line blue, the date
        // range magenta, and real average with monthly deviation cyan on black.
        SpannableTxt.foregroundColorSpan(s, ssb.toString(), a, Color.BLUE, false);
        SpannableTxt.foregroundColorSpan(s, ssb.toString(), b, Color.MAGENTA, false);

        SpannableTxt.backgroundColorSpan(s, ssb.toString(), d, Color.BLACK, false);
        SpannableTxt.foregroundColorSpan(s, ssb.toString(), d, Color.CYAN, false);
        drowchart();
    }

    private void clearChart() {
        // Blanks the image with a white bitmap the size of the view, so an earlier chart is not
        // shown while new data loads.
        iv.setImageBitmap(null);
        bmp = Bitmap.createBitmap(
                iv.getWidth()
                , iv.getHeight()
                , Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        iv.setImageBitmap(bmp);
    }

    private void drowchart() {
        iv.setImageBitmap(null);
        int width = iv.getWidth();
        int height = iv.getHeight();
        bmp = Bitmap.createBitmap(
                width
                , height
                , Bitmap.Config.ARGB_8888

        );
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        // Draws the view's current look, with its image just cleared, onto the white bitmap before
        // the grid and data go on top.
        iv.draw(canvas);
        Paint blackpt = new Paint();
        blackpt.setColor(Color.BLACK);
        blackpt.setStyle(Paint.Style.STROKE);
        blackpt.setStrokeWidth(3);
        Paint redpt = new Paint();
        redpt.setColor(Color.argb(180, 255, 0, 0));
        redpt.setStyle(Paint.Style.FILL);
        redpt.setStrokeWidth(5);
        Paint bluept = new Paint();
        bluept.setColor(Color.argb(180, 0, 0, 255));
        bluept.setStyle(Paint.Style.FILL);
        Paint bluetxt = new Paint();
        bluetxt.setColor(Color.BLUE);
        bluetxt.setTextSize(50);
        Paint redtxt = new Paint();
        redtxt.setColor(Color.RED);
        redtxt.setTextSize(50);

        // Integer division: a 1005 pixel wide view gets spacing 100, and lines at 0 through 900
        // are drawn.
        float hcut = width / 10;
        float vcut = height / 10;
        for (int i = 0; i < 10; i++)
            canvas.drawLine(i * hcut, 0, i * hcut, height, blackpt);
        for (int i = 0; i < 10; i++)
            canvas.drawLine(0, i * vcut, width, i * vcut, blackpt);
        double minprice = datalist.get(0).closeValue;
        double maxdif = -2;
        double mindif = 2;
        double maxprice = minprice;
        for (int i = 0; i < datalist.size(); i++) {
            DataPoint datapoint = datalist.get(i);
            double price = datapoint.closeValue;
            minprice = Math.min(price, minprice);
            maxprice = Math.max(price, maxprice);
            double dif = datapoint.dif;
            // Only changes strictly between -100% and +100% set the change scale, so one extreme
            // month cannot flatten the others; excluded values are logged and still plotted on
            // that scale.
            if (dif < 1 && dif > -1) {
                mindif = Math.min(dif, mindif);
                maxdif = Math.max(dif, maxdif);
            } else
                Log.d("chart", "dif :" + dif);
        }
        // Pads the price range by a twentieth on each side; min 100 and max 200 become 95 and
        // 205.25, because the second step uses the already lowered minimum.
        minprice = minprice - ((maxprice - minprice) / 20);
        maxprice = maxprice + ((maxprice - minprice) / 20);
        // The previous point starts at the top right corner, so the first segment joins that
        // corner to the newest point.
        float old_x = width;
        float old_y = 0, x, y;
        // Points are spaced evenly, the newest at the right edge (i 0 gives x equal to width) and
        // older ones to its left.
        hcut = (float) width / datalist.size();
        for (int i = 0; i < datalist.size(); i++) {

            DataPoint datapoint = datalist.get(i);
            double price = datapoint.closeValue;
            x = width - i * hcut;
            // Y is flipped so higher prices sit higher: the padded minimum maps to the bottom and
            // the padded maximum to the top.
            y = (float) (height - ((float) (price - minprice) / (maxprice - minprice)) * height);
            canvas.drawLine(x, y, old_x, old_y, redpt);
            // Monthly changes use their own scale from mindif to maxdif and are marked by 10 pixel
            // blue squares starting at each point's x.
            float y2 = (float) (height - (((float) (datapoint.dif - mindif) / (maxdif - mindif)) * height));
            float d = 10;
            canvas.drawRect(x, y2, x + d, y2 + d, bluept);
            old_x = x;
            old_y = y;
        }
        iv.setImageBitmap(bmp);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without data there is no chart, and returning false lets the touch pass on.
        if (datalist == null || datalist.isEmpty())
            return false;
        int w = iv.getWidth();
        int hieg = iv.getHeight();
        // x in the image's own coordinates, compared against its width.
        float x = event.getX();

        // x 0 would map one past the oldest point.
        if (x >= w || x <= 0)
            return false;
        iv.setImageBitmap(null);
        Bitmap mutableBitmap = Bitmap.createScaledBitmap(bmp, w, hieg, false);
        Canvas canvas = new Canvas(mutableBitmap);
        iv.draw(canvas);
        Paint blackpt = new Paint();
        blackpt.setColor(Color.BLACK);
        blackpt.setStyle(Paint.Style.STROKE);
        blackpt.setStrokeWidth(7);
        canvas.drawLine(x, 0, x, hieg, blackpt);
        float scale = activity.getResources().getDisplayMetrics().density;
        // 70/3 pixels per density unit, about 23.3; at density 3 the text is 70 pixels.
        float textSize = 70 * scale / 3;
        Paint txt2 = new Paint();
        txt2.setColor(Color.BLACK);
        txt2.setTextSize(textSize);
        Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        txt2.setTypeface(bold);
        // the newest point is drawn at the right edge
        int index = (int) (datalist.size() * ((w - x) / w));

        // With 120 points, w 1000 and x 750, index is 120 * 0.25 = 30, the point 30 months before
        // the newest; x just below w gives 0.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String formattedString = formatter.format(datalist.get(index).closeValue);
        String formattedDate = String.format("%te/%<tm/%<tY", datalist.get(index).date);

        // Labels go right of the line in the left half and left of it in the right half, so they
        // stay inside the image.
        if (x < w / 2) {
            canvas.drawText(formattedString, x + 5, 55f, txt2);
            canvas.drawText(formattedDate, x + 5, 115f, txt2);
        } else {
            canvas.drawText(formattedString, x - 200, 55f, txt2);
            canvas.drawText(formattedDate, x - 330, 115f, txt2);
        }
        iv.setImageBitmap(mutableBitmap);
        iv.invalidate();
        // Returning true keeps the gesture, so move events keep arriving and redraw the marker.
        return true;
    }

    /**
     * Receives the index name, the monthly deviation and the annualized geometric average, the
     * last two as percent strings with three decimals, sent when OK is pressed after a finished
     * calculation.
     */
    public interface ReadDataDialogListener {
        void msg(String indexName, String mountStd, String yearAvg);
    }

    /**
     * Runs the symbol lookup off the main thread and, back on the main thread, replaces indexList
     * and the spinner with its results.
     */
    class NetworkLookUp extends AsyncTask<String, Integer, String> {


        @Override
        protected void onPreExecute() {
            gd.startDrawProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(params[0])
                    .build();

            Response response = null;
            // An I/O failure returns this empty json, which onPostExecute reports as no result.
            String json = "";

            try {
                response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                ResponseBody responseBody = response.body();
                json = responseBody.string();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            tv.setText(String.valueOf(values[0]));
        }

        @Override
        protected void onPostExecute(String s) {
            String res = "";
            gd.stopDrawProgress();
            if (s != null && s.length() != 0) {
                try {
                    Log.d("NetworkLookUp", s);
                    // The list is replaced before parsing, so a JSON error leaves the spinner with
                    // whatever entries were added, and the text says there is no result.
                    indexList = new ArrayList<>();
                    JSONObject rootObject = new JSONObject(s);
                    JSONObject resultSetObject = rootObject.getJSONObject("ResultSet");
                    String query = resultSetObject.getString("Query");
                    // The header at position 0 carries the query and no symbol, so onItemSelected
                    // skips it like the CSV placeholder.
                    indexList.add(new CommonIndex("select item from list (" + query + ")", ""));
                    JSONArray resultArray = resultSetObject.getJSONArray("Result");
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject singlenodeobject = resultArray.getJSONObject(i);
                        Symbol symbol = new Symbol(singlenodeobject.getString("symbol")
                                , singlenodeobject.getString("typeDisp")
                                , singlenodeobject.getString("exchDisp")
                                , singlenodeobject.getString("exch")
                                , singlenodeobject.getString("name")
                                , singlenodeobject.getString("type"));
                        // Each result shows by name and is read by symbol; res collects them but
                        // is only checked for null below.
                        indexList.add(new CommonIndex(singlenodeobject.getString("name"), singlenodeobject.getString("symbol")));
                        res += singlenodeobject.getString("name") + "," + singlenodeobject.getString("symbol") + "\n";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    res = null;
                }

                startflag = false;
                // The new list has nothing chosen yet, as after a common index reload.
                selecteditem = 0;
                tv.setText(res == null ? "no result" : "select from list" + "\n");
                // A new adapter brings a selection callback for position 0, which the reset
                // startflag absorbs.
                indexsp.setAdapter(new CustomAdapter(activity, indexList));
            } else
                tv.setText("no result");
        }
    }

    /**
     * Shows each entry's name in indexitemlayout for both the closed spinner and its drop-down;
     * the resource id 0 given to super goes unused because both views are inflated here.
     */
    private class CustomAdapter extends ArrayAdapter<CommonIndex> {
        private ArrayList<CommonIndex> items;

        public CustomAdapter(Context context, ArrayList<CommonIndex> objects) {
            super(context, 0, objects);
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.indexitemlayout, parent, false);
            }
            TextView tv = view.findViewById(R.id.tv);
            tv.setText(items.get(position).name);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.indexitemlayout, parent, false);
            }
            TextView tv = view.findViewById(R.id.tv);
            tv.setText(items.get(position).name);
            // Reads the dialog's selecteditem, so the shading follows the current choice and moves
            // to the header row when a reload resets it to 0.
            if (position == selecteditem)
                tv.setBackgroundColor(Color.LTGRAY);
            else
                tv.setBackgroundColor(Color.WHITE);
            return view;
        }
    }

}
