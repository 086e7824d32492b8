/*
 * Shows a full-screen dialog that charts, month by month, how many runs ended at zero, using a
 * DistributionPont array indexed by month. Each time the window gains focus, it collects the
 * months with a nonzero count, fills in each month's cumulative sum and no-risk interest, binds
 * those months to the list and paints a bar chart into a bitmap the size of the image view.
 * Touching the chart, clicking a row or scrolling the list all go through drawline, which overlays
 * a vertical marker and a data box for one list position. The list position is the shared index
 * into monthAllMatured.
 */
package com.oblafen.montecarlo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblafen.montecarlo.MainActivity;
import com.oblafen.montecarlo.R;
import com.oblafen.montecarlo.objects.DistributionPont;
import com.oblafen.montecarlo.util.RenderScript;
import com.oblafen.montecarlo.util.SpannableTxt;

import java.util.ArrayList;

import me.grantland.widget.AutofitHelper;
import me.grantland.widget.AutofitTextView;

public class ZeroMonthDialog extends Dialog  implements View.OnTouchListener  {
    /**
     * Indexed by month number; this dialog reads count, v and the fee and withdrawal totals, and
     * writes sum and noriskinterest.
     */
    DistributionPont [] zeroMonth;
    Context ctx;
    ListView lv;
    CustomAdapter adapter;
    ImageView iv;
    TextView summaryTv;
    float bitmapWidth, bitmapHeight;

    Bitmap bm2;
    /**
     * Month numbers with a nonzero count, in ascending order; every list and chart position is an
     * index into this list, not a month number.
     */
    ArrayList<Integer> monthAllMatured;
    /**
     * maxCount is the largest count and scales bar heights; maxH is the first month that reaches
     * it, because the comparison below is strict.
     */
    int maxCount, maxH ;
    /**
     * mainListSize is the divisor for every percentage shown; targetPeriodMonth is the list
     * position of targetPeriod and stays 0 if that month has no count; listPosition is the
     * highlighted row.
     */
    int mainListSize, targetPeriod, targetPeriodMonth ,listPosition;
    int totaldestribution;
    FrameLayout chartDataFrm;
    TextView chartdataTv;
    int  totper50, totper90;

    /**
     * Only stores the arguments; views and data are set up later in onCreate and
     * onWindowFocusChanged.
     */
    public ZeroMonthDialog(Context ctx, DistributionPont [] zeroMonth ,int mainListSize, int targetPeriod ) {
        super(ctx);
        this.ctx=ctx;
        this.zeroMonth=zeroMonth;
        this.mainListSize =mainListSize;
        this.targetPeriod=targetPeriod;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zeromonthlist);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        iv = findViewById(R.id.iv);
        iv.setOnTouchListener(this);
        summaryTv = findViewById(R.id.sumTv);
        lv = findViewById(R.id.lv);
        // Row clicks move the marker; drawline itself rejects positions outside the list.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listPosition=position;
                drawline((position));
            }
        });

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Deferred with post so the redraw runs after the current scroll callback; the top
                // visible row becomes the selected position.
                lv.post(new Runnable() {
                    @Override
                    public void run() {
                        drawline(firstVisibleItem);
                        listPosition=firstVisibleItem;
                    }
                });
            }
        });

         chartDataFrm = findViewById(R.id.chartdataFrm);
        // The data box stays hidden until drawline shows it; tapping its text hides it again.
        chartDataFrm.setVisibility(View.INVISIBLE);
         chartdataTv = findViewById(R.id.chartdataTv);
        AutofitHelper.create(chartdataTv);

        chartdataTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chartDataFrm.setVisibility(View.INVISIBLE);
            }
        });
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, not only the first, so the list, sums and chart are rebuilt
        // each time; doing this here rather than in onCreate means iv already has its laid-out
        // size.
        if (hasFocus) {
            //now we have the width needed by iv
           monthAllMatured = new ArrayList<>();
           maxCount=-1;
           int sumpercent=0;
            // Example: counts 0, 3, 0, 5 give monthAllMatured [1, 3], sums 3 and 8, maxCount 5 and
            // maxH 3.
            for (int i = 0; i < zeroMonth.length; i++) {
                if (zeroMonth[i].count > 0) {

                    monthAllMatured.add(i);
                    if (i==targetPeriod)targetPeriodMonth =monthAllMatured.size()-1;
                    // The division is defined because only months with a count above zero reach
                    // this point; the average is passed to RenderScript.noriskInterest with the
                    // settings held in MainActivity.
                    double avgclosevalue=zeroMonth[i].v/zeroMonth[i].count;
                    zeroMonth[i].noriskinterest=RenderScript.noriskInterest(ctx, i, MainActivity.START_AMOUNT,avgclosevalue,
                            MainActivity.INVESTMENT_ANN, MainActivity.ANN_INCREASE_INVESTMENT,
                            MainActivity.month_AVG_INTEREST, MainActivity.month_STD_DEV, MainActivity.annual_fees);
                    sumpercent+=zeroMonth[i].count;
                    // The sum accumulates over months in ascending order, so it is the number of
                    // zero endings up to and including this month.
                    zeroMonth[i].sum=sumpercent;
                    if (maxCount < zeroMonth[i].count) {
                        maxCount = zeroMonth[i].count;
                        maxH=i; // month with the highest count
                    }
                }
            }
            totaldestribution=sumpercent;
            adapter= new CustomAdapter(ctx,monthAllMatured);
            lv.setAdapter(adapter);
            // Scrolls so the target period's row is shown.
            lv.setSelection(targetPeriodMonth);
            // draw chart line width and height set here
             bitmapWidth=iv.getWidth();
             bitmapHeight= iv.getHeight();

             // Must come after reading the size, because the bitmap is created at iv's width and
             // height.
             drowchart();

            String msg= "RISK vs INVESTMENT_ANN";
            msg+="\nA: month(years)";
            msg+="\nB: probability to end with 0";
            msg+="\nC: no risk interest";
            msg+="\nD: total withdrawl";
            msg+="\nE: total fee";

            SpannableStringBuilder spn = new SpannableStringBuilder(msg);
            summaryTv.setText(spn, TextView.BufferType.SPANNABLE);
            Spannable spansumTv=(Spannable)summaryTv.getText();
            // Underlines the heading and colors each letter label blue; the letters match the A to
            // E fields that each row shows.
            SpannableTxt.underlineSpan( spansumTv, spn.toString(),"RISK vs INVESTMENT_ANN", false);
            SpannableTxt.foregroundColorSpan( spansumTv,spn.toString(),"A:",Color.BLUE,false);
            SpannableTxt.foregroundColorSpan( spansumTv,spn.toString(),"B:",Color.BLUE,false);
            SpannableTxt.foregroundColorSpan( spansumTv,spn.toString(),"C:",Color.BLUE,false);
            SpannableTxt.foregroundColorSpan( spansumTv,spn.toString(),"D:",Color.BLUE,false);
            SpannableTxt.foregroundColorSpan( spansumTv,spn.toString(),"E:",Color.BLUE,false);
        }
    }


    private void drowchart() {
        iv.setImageBitmap(null);
        // bm2 is kept as the base chart, and drawline redraws from it on every call.
        bm2 = Bitmap.createBitmap((int) bitmapWidth, (int) bitmapHeight, Bitmap.Config.ARGB_8888);
        // chart canvas created here ...
        Canvas canvasChart = new Canvas(bm2);
        canvasChart.drawColor(Color.WHITE);  // erase color
        iv.draw(canvasChart);
        Paint paintLineChart = new Paint();
        paintLineChart.setColor(Color.BLACK);
        paintLineChart.setStyle(Paint.Style.STROKE);
        paintLineChart.setStrokeWidth(3);

        //  fill the color
        Paint paintColor = new Paint(); // for rect showing distribution
        paintColor.setColor(Color.argb(200, 255, 120, 10));
        paintColor.setStyle(Paint.Style.FILL);

        Paint paintColor2 = new Paint(); // for rect showing cumulative sum
        paintColor2.setColor(Color.argb(100, 0, 0, 255));
        paintColor2.setStyle(Paint.Style.FILL);

        Paint paintText = new Paint();
        paintText.setColor(Color.BLUE);
        paintText.setTextSize(50);
        Paint paintText2 = new Paint();
        paintText2.setColor(Color.RED);
        paintText2.setTextSize(50);

        Paint paintLine = new Paint();
        paintLine.setColor(Color.argb(200,234, 5, 255));
        paintLine.setStrokeWidth(3);

        // Background grid of evenly spaced lines, ten in each direction.
        float w2= bitmapWidth /10;
        float h2= bitmapHeight /10;
        for (int i=0; i<10; i++)
            canvasChart.drawLine( i*w2, 0,  i*w2,  bitmapHeight, paintLineChart);

        for (int i=0; i<10; i++)
            canvasChart.drawLine(  0, i*h2, bitmapWidth,  i*h2, paintLineChart);

        for (int i=5; i>0; i--) {
            // Right-side labels mark 20% steps of the blue cumulative overlay. Left-side labels
            // give the same heights as a share of mainListSize at bar scale, in integer math: with
            // maxCount 50 and mainListSize 1000, the top label is 5*100*50/5000 = 5%.
            canvasChart.drawText(i * 20 + "%", bitmapWidth - 150, bitmapHeight - bitmapHeight * i / 5 + 40, paintText);
            canvasChart.drawText(String.format("%d%s", (i*100 * maxCount /(5 * mainListSize)),"%"),  20, bitmapHeight - i * bitmapHeight / 5 + 40, paintText2);
        }
        // Each listed month gets an equal-width bar, so bars are placed by list position, not by
        // month number.
        float w1= bitmapWidth/ monthAllMatured.size();
        boolean per50 = false;
        boolean per90 = false;
        for (int i=0; i<monthAllMatured.size() ; i++) {
            int month = monthAllMatured.get(i);
            DistributionPont  o= zeroMonth[month];
            float ww=w1 * i;
            float hh = bitmapHeight;
            float www=  ww + w1;
            // The bar top is scaled so the month with maxCount reaches the top of the image; a
            // count of half maxCount reaches mid-height.
            float hhh = hh - ((float) o.count / (float) maxCount) * hh;
            // Months from the peak month onward are orange; earlier months use the magenta paint.
            if (month >= maxH) {
                canvasChart.drawRect(ww, hh, www, hhh, paintColor);
            } else
                canvasChart.drawRect(ww, hh, www, hhh, paintLine);
            // draw % from drop
            canvasChart.drawRect(ww, hh, www, bitmapHeight - ((float)o.sum/(float)mainListSize)*bitmapHeight, paintColor2);

            // 50%
            if (o.sum/mainListSize>0.5 && per50==false) {
                totper50= monthAllMatured.get(i);
                per50=true;
            }
            //90%
            if (o.sum/mainListSize>0.9 && per90==false) {
                totper90= monthAllMatured.get(i);
                per90=true;
            }
        }
        iv.setImageBitmap(bm2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // show line and data box, and select the position on the listView
        int monthPos= (int) (event.getX()/bitmapWidth*(float) monthAllMatured.size());

        // Touch x is mapped to a list position by its fraction of the width: width 1000, 40 months
        // and x 510 give 20. Every touch action, moves included, redraws, and returning true
        // consumes the events.
        drawline(monthPos );
        listPosition=monthPos;
        lv.setSelection(listPosition);
        // Makes getView repaint the row backgrounds for the new listPosition.
        adapter.notifyDataSetChanged();

        return true;
    }

    private void drawline(int position) {
        // Guards against calls before the first focus gain, when no data exists yet; positions
        // outside the list, such as touches past the image edge, are ignored.
        if (monthAllMatured==null)
          return;
        if (position<0 || position> monthAllMatured.size()-1) return;

        int month= monthAllMatured.get(position);
        iv.setImageBitmap(null);
        // Draws on a bitmap made from bm2 at chart size, so each call starts from the unmarked
        // chart and only one marker shows.
        Bitmap innerbmp = Bitmap.createScaledBitmap(bm2, (int) bitmapWidth, (int) bitmapHeight, false);
        Canvas canvasChart2 = new Canvas(innerbmp);
        iv.draw(canvasChart2);
        Paint paintLineChart2 = new Paint();
        paintLineChart2.setColor(Color.BLACK);
        paintLineChart2.setStyle(Paint.Style.STROKE);
        paintLineChart2.setStrokeWidth(7);
        Paint paintCircle2 = new Paint();
        paintCircle2.setColor(Color.WHITE);
        paintCircle2.setStyle(Paint.Style.STROKE);
        paintCircle2.setStrokeWidth(3);
        paintCircle2.setTextSize(50);

        chartDataFrm.setVisibility(View.VISIBLE);
        // The marker sits at the left edge of the selected bar.
        float x= position *bitmapWidth / monthAllMatured.size();
        canvasChart2.drawLine( x  , 0,  x,  bitmapHeight, paintLineChart2);
        DistributionPont  o= zeroMonth[monthAllMatured.get(position)];
        // Box text gives the month, the same month in years, the cumulative share of mainListSize
        // in percent, and noriskinterest times 12 and 100.
        String chartDatastr=String.format("%d(%.1f) \n%.2f%s\n%.2f", month,month/12.0, ((float)o.sum/(float)mainListSize)*100,"%", o.noriskinterest*12*100);
        chartdataTv.setText(chartDatastr);
        chartDataFrm.setY(10);
        // Moves the box in proportion to x so it stays inside the image: width 1000, box 200 and x
        // 500 give 400, and x 0 gives 0.
        chartDataFrm.setX(x/bitmapWidth*(bitmapWidth-chartDataFrm.getWidth()));
        chartDataFrm.invalidate();
        iv.setImageBitmap(innerbmp);
        iv.invalidate();

    }

    /**
     * Builds one text row per month in monthAllMatured, with the same A to E fields as the legend.
     */
    private class CustomAdapter extends ArrayAdapter<Integer> {
        private ArrayList<Integer> items;

        public CustomAdapter(Context context, ArrayList<Integer> istr) {
            super(context, 0, istr);
            items=istr;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View listItem = convertView;
            // Reuses recycled rows through the ViewHolder tag and inflates only when no row is
            // passed in.
            if (listItem == null) {
                listItem = LayoutInflater.from(getContext()).inflate(R.layout.itemlayout, parent, false);
                holder = new ViewHolder();
                holder.tv = listItem.findViewById(R.id.tv);
                listItem.setTag(holder);
            } else {
                holder = (ViewHolder) listItem.getTag();
            }
            int month= items.get(position);
            DistributionPont  o= zeroMonth[month];
            // count is above zero for every listed month, so this division is defined; E shows
            // this per-run average.
            double avgfee= o.avgtotalAnnualFees/o.count;
            String szstr=  String.format("A: %d(%.1f)",month, month/12.0);
            szstr+=String.format("  B: %.2f%s", ((float)o.sum/(float)mainListSize)*100.0,"%");
            szstr+=String.format("  C: %.2f",o.noriskinterest*12*100);
            szstr+=String.format("\nD: %,.0f",o.totalMonthAnnual);
            szstr+=String.format("  E: %,.0f", avgfee);

            holder.tv.setText(szstr);

            holder.tv.setTag(items.get(position));
            // Only the row at listPosition gets a white background; rows that scroll back into
            // view take their color from the current listPosition.
            if (position == listPosition) holder.tv.setBackgroundColor(Color.parseColor("#ffffff"));
            else holder.tv.setBackgroundColor(Color.parseColor("#fef2e1"));
            return listItem;
        }

        private class ViewHolder {
            AutofitTextView tv;
        }

    } // custom adapter
}
