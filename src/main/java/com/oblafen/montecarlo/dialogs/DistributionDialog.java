/*
 * Shows Monte Carlo simulation results in a full-screen dialog: a histogram with a cumulative
 * overlay drawn into an ImageView, plus a list of summary and confidence-interval rows. calcResult
 * sorts the investList values into 500 bins, finds a peak-weighted centre avgW, and then calls
 * showRsults. showRsults computes the spread and the confidence intervals, and posts list building
 * and chart drawing to the handler. drowchart renders the histogram into bmp, which onTouch and
 * drawConfidance copy and mark up without redrawing the bars. The seek bar sets drawsize, the
 * number of bins shown from the left, and every drawing method scales x by it.
 */
package com.oblafen.montecarlo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblafen.montecarlo.R;
import com.oblafen.montecarlo.objects.DistributionPont;
import com.oblafen.montecarlo.objects.ResultListItem;
import com.oblafen.montecarlo.objects.ResultPoint;
import com.oblafen.montecarlo.util.LinearRegression;
import com.oblafen.montecarlo.util.OnlineNormalEstimator;
import com.oblafen.montecarlo.util.RenderScript;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.Vector;

import me.grantland.widget.AutofitHelper;
import me.grantland.widget.AutofitTextView;

public class DistributionDialog extends Dialog implements View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener {

	/**
	 * Exponent for the bin weights in calcResult and showRsults. With 9, a bin holding twice the
	 * results of another weighs 512 times as much, which pulls avgW and std toward the tallest
	 * bin.
	 */
	int pow = 9;

	/**
	 * Simulation inputs shared as statics; this dialog only reads them, for the no-risk interest
	 * and end-investment rows.
	 */
	public static double START_AMOUNT, INVESTMENT_ANN,
			ANN_INCREASE_INVESTMENT;
	public static double month_AVG_INTEREST,
			month_STD_DEV, annual_fees;
	public static double END_AMOUNT;

	TextView sumtv;
	/**
	 * Sum of count^pow over all bins, and the weighted mean of bin centres; sumW is also the
	 * divisor for std.
	 */
	double sumW, avgW;
	int totalZeroMonth, targetPeriod;
	/**
	 * Created when the dialog object is constructed, so posted work runs on that thread's looper;
	 * showRsults makes all its view updates through it.
	 */
	public Handler handler = new Handler();

	boolean calcYears, calcAnual;
	int period;
	Vector<ResultPoint> resultlist;
	Vector<Double> investList;
	InputDialog id;
	ListView lv;
	double avginvest;
	double std;

	FrameLayout chartdatafrm;
	TextView chartdatatv;
	int iteration = 0;

	OnlineNormalEstimator onlineNormalEstimator;

	Bitmap progressbmp;
	float viewWidth, viewHeight;
	/**
	 * Number of histogram bins; step is chosen so that min falls in bin 0 and max in the last bin.
	 */
	static final int destributionSize = 500;

	double min, max;
	double step;
	LinearRegression lr;

	DistributionPont[] destribution;
	DistributionPont[] zeroMonth;

	ImageView iv;

	Activity activity;
	ListView resultlv;

	/**
	 * Tallest bin count, used to scale bar heights and the left-hand scale labels.
	 */
	double maxdestribution;
	float totaldestribution;
	/**
	 * Index of the bin holding avgW, where every confidence interval starts growing.
	 */
	int maxdestributionPoint;
	Bitmap bmp;
	Button btn;

	CustomAdapter adapter;
	SeekBar seekbar;
	/**
	 * Number of bins drawn from the left, set from the seek bar; it is 500 right after results are
	 * shown.
	 */
	int drawsize;
	Button threadBtn;

	long startTime;
	boolean isRunning;

	/**
	 * Keeps references to the caller's vectors, not copies, so calcResult bins whatever they hold
	 * when it runs. threadBtn is re-enabled and relabelled from its tag once the results are
	 * listed.
	 */
	public DistributionDialog(Activity context, Button threadBtn,
			Vector<ResultPoint> resultlist, Vector<Double> investList) {
		super(context);
		activity = context;
		this.threadBtn = threadBtn;
		this.resultlist = resultlist;
		this.investList = investList;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zeromonthlist);
		// Set after setContentView so the dialog fills the screen; the chart bitmap is later sized
		// from iv's resulting dimensions.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		iv = findViewById(R.id.iv);
		iv.setOnTouchListener(this);
		sumtv = findViewById(R.id.sumTv);
		lv = findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		// resultlv and lv are the same ListView; showRsults sets the adapter through resultlv.
		resultlv = lv;
		seekbar = findViewById(R.id.seekBar);
		seekbar.setVisibility(View.VISIBLE);
		seekbar.setOnSeekBarChangeListener(this);
		chartdatafrm = findViewById(R.id.chartdataFrm);
		// The value label stays hidden until the chart is touched, and tapping the label hides it
		// again.
		chartdatafrm.setVisibility(View.INVISIBLE);

		chartdatatv = findViewById(R.id.chartdataTv);
		AutofitHelper.create(chartdatatv);
		chartdatatv.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				chartdatafrm.setVisibility(View.INVISIBLE);

			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		// Reads iv's size only once the window has focus, because before layout getWidth and
		// getHeight return 0.
		if (hasFocus) {

			viewWidth = iv.getWidth();
			viewHeight = iv.getHeight();

			// Created only once, sized to threadBtn. The asset is opened and closed at once, so a
			// missing progress.gif only prints a stack trace.
			if (progressbmp == null) {
				progressbmp = Bitmap.createBitmap(threadBtn.getWidth(),
						threadBtn.getHeight(), Bitmap.Config.ARGB_8888);

				AssetManager am = activity.getAssets();
				try {
					am.open("progress.gif").close();

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Synchronized on the dialog, so two calls cannot bin at the same time. Returns early on an
	 * empty investList because Collections.min throws there. min and max come from investList, but
	 * the bins are filled from resultlist's invest values, so every rp.invest must lie in that
	 * range or its index falls outside the array.
	 */
	private synchronized void calcResult() {

		try {
			min = Collections.min(investList);
			max = Collections.max(investList);
		} catch (NoSuchElementException e) {
			e.printStackTrace();
			return;
		}

		totaldestribution = resultlist.size();

		lr = new LinearRegression(resultlist);
		Log.d("linear regration", lr.toString());

		// Dividing by 499 rather than 500 maps max exactly to index 499. Example: min 0 and max
		// 499000 give step 1000, so 499000 lands in bin 499 and 1500 in bin 1, whose centre v is
		// 1500.
		step = ((max - min) / (destributionSize - 1));
		destribution = new DistributionPont[destributionSize];
		for (int i = 0; i < destribution.length; i++) {
			destribution[i] = new DistributionPont(0, min + step * i + step / 2,
					0);
		}

		avginvest = 0;
		maxdestribution = 0;
		for (int i = 0; i < resultlist.size(); i++) {
			ResultPoint rp = resultlist.get(i);
			// Truncation picks the bin whose lower edge, min + index*step, is at or below the
			// value.
			int index = (int) ((rp.invest - min) / step);
			destribution[index].count++;
			destribution[index].avgtotalAnnualFees += rp.totalAnnualFees;
		}
		sumW = 0;
		avgW = 0;
		// bins are weighted by count^pow, so avgW lands near the most populated bin
		for (int i = 0; i < destribution.length; i++) {
			destribution[i].avgtotalAnnualFees = destribution[i].avgtotalAnnualFees
					/ destribution[i].count;
			// avginvest is the count-weighted mean of bin centres, so it matches the plain mean to
			// within half a step.
			avginvest += destribution[i].v * destribution[i].count;
			sumW += Math.pow(destribution[i].count, pow);
			avgW += destribution[i].v
					* Math.pow(destribution[i].count, pow);
			maxdestribution = destribution[i].count > maxdestribution ? destribution[i].count
					: maxdestribution;
		}
		avginvest /= totaldestribution;
		avgW /= sumW;
		// Example: adjacent bins with counts 10 and 5 get weights of about 512 to 1, so avgW sits
		// about 0.2% of a step from the first bin's centre.
		maxdestributionPoint = (int) ((avgW - min) / step);
		showRsults();

	}

	/**
	 * Needs destribution, avgW, sumW and maxdestributionPoint from calcResult. It does the
	 * arithmetic on the calling thread, then posts the list and chart work through handler; the
	 * runnable captures the interval arrays.
	 */
	private void showRsults() {

		double sumi = 0;
		for (int i = 0; i < destribution.length; i++) {
			try {

				sumi += (avgW - destribution[i].v) * (avgW - destribution[i].v)
						* Math.pow(destribution[i].count, pow);

			} catch (Exception e) {
				e.printStackTrace();

			}

		}
		// Weighted standard deviation around avgW with the same count^pow weights, so it mostly
		// reflects spread near the tallest bins.
		std = Math.sqrt(sumi / sumW);

		double minconfidence[] = new double[10];
		double maxconfidence[] = new double[10];
		double avgconfidence[] = new double[10];
		int imin[] = new int[10];
		int imax[] = new int[10];
		double confidence[] = { 0.05, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8,
				0.9 };

		// Each interval grows out from the peak bin. The left loop adds bins until it holds half
		// the target fraction. The right loop keeps the same running sum and adds bins until the
		// whole fraction is covered. With 1000 results and 0.2, the left loop stops once sum
		// passes 100 and the right once it passes 200. The left loop takes at least one bin.
		for (int i = 0; i < confidence.length; i++) {
			double sum = 0;
			int maxc = maxdestributionPoint;
			do {
				sum += destribution[maxc].count;
				avgconfidence[i] += destribution[maxc].v
						* destribution[maxc].count;
				// Records the lower edge of the bin, min + maxc*step, not its centre v.
				minconfidence[i] = min + maxc * step;
				imin[i] = maxc;
				maxc--;
			} while (sum <= totaldestribution * confidence[i] / 2 && maxc >= 0);

			// The right loop starts above the peak bin; when the peak is the last bin there is none,
			// and the interval ends at the peak bin.
			maxc = maxdestributionPoint + 1;
			// Until a bin to the right is added, the upper bound is the peak bin's lower edge.
			maxconfidence[i] = min + maxdestributionPoint * step;
			imax[i] = maxdestributionPoint;
			if (maxc < destribution.length) do {
				sum += destribution[maxc].count;
				avgconfidence[i] += destribution[maxc].v
						* destribution[maxc].count;
				// Like the lower bound, this is the lower edge of bin maxc.
				maxconfidence[i] = min + maxc * step;
				imax[i] = maxc;
				maxc++;
			} while (sum <= totaldestribution * confidence[i]
					&& maxc < destribution.length);
			// avgconfidence becomes the count-weighted mean bin centre inside the interval.
			avgconfidence[i] /= sum;

		}

		handler.post(new Runnable() {

			// Rebuilds rlv from scratch. Rows with -1 bounds are plain text, while confidence rows
			// carry their bounds and bin indices for drawConfidance.
			public void run() {
				DecimalFormat df = new DecimalFormat("#,###,###");

				rlv = new ArrayList<ResultListItem>();
				rlv.add(new ResultListItem("MonteCarlo simulation results", -1,
						-1, -1, -1));

				rlv.add(new ResultListItem("end amount :"
						+ df.format(avgW), -1, -1, -1, -1));
				if (calcAnual)
					rlv.add(new ResultListItem("Anual Investment :"
							+ df.format(INVESTMENT_ANN), -1, -1, -1, -1));
				if (calcYears)
					rlv.add(new ResultListItem("month period :" + period + "("
							+ String.format("%.1f", (targetPeriod / 12.0)) + ")",
							-1, -1, -1, -1));
				// Computed only when no run is in progress. The returned rate is multiplied by 12
				// and by 100 to show as a yearly percentage.
				if (!isRunning) {
					double eqinterest = RenderScript.noriskInterest(activity,
							targetPeriod, START_AMOUNT, avgW, INVESTMENT_ANN,
							ANN_INCREASE_INVESTMENT, month_AVG_INTEREST,
							month_STD_DEV, annual_fees);
					rlv.add(new ResultListItem(
							"eq. No risk interest : "
									+ String.format("%.2f %s",
											(eqinterest * 12 * 100), "%"), -1,
							-1, -1, -1));
				}
				if (iteration >= 100)
					rlv.add(new ResultListItem(
							"no convergence with those parameters", -1, -1, -1,
							-1));
				rlv.add(new ResultListItem("100% avg results :"
						+ df.format(avginvest), -1, -1, -1, -1));
				for (int i = 0; i < confidence.length; i++) {
					rlv.add(new ResultListItem(confidence[i] * 100 + "% :"
							+ df.format(minconfidence[i]) + " - "
							+ df.format(maxconfidence[i]), minconfidence[i], maxconfidence[i], imin[i], imax[i]));
				}

				rlv.add(new ResultListItem("std for avgW :"
						+ df.format(std), -1, -1, -1, -1));
				// ANN_INCREASE_INVESTMENT acts as a multiplier compounded period times. For
				// example, 1000 with 1.1 and a period of 2 shows 1,210.
				rlv.add(new ResultListItem("end investment :"
						+ df.format(INVESTMENT_ANN
								* Math.pow(ANN_INCREASE_INVESTMENT, period)),
						-1, -1, -1, -1));
				rlv.add(new ResultListItem("min :" + df.format(min) + "  max :"
						+ df.format(max), -1, -1, -1, -1));
				long now = System.currentTimeMillis();

				// Time since startTime, measured when this runnable runs rather than when the
				// binning ended.
				rlv.add(new ResultListItem("calculation time :"
						+ String.valueOf((now - startTime)) + " ms", -1, -1, -1,
						-1));
				rlv.add(new ResultListItem("list size : "
						+ String.valueOf(totaldestribution), -1, -1, -1, -1));
				rlv.add(new ResultListItem("destribution size : "
						+ String.valueOf(destribution.length), -1, -1, -1, -1));
				rlv.add(new ResultListItem("managment fee(amf) r^2 : "
						+ String.format("%.4f", lr.R2()), -1, -1, -1, -1));
				rlv.add(new ResultListItem("zero month list : ("
						+ totalZeroMonth + ")", -1, -1, -1, -1));

				adapter = new CustomAdapter(activity, rlv);
				resultlv.setAdapter(adapter);
				threadBtn.setEnabled(true);
				threadBtn.setText((String) threadBtn.getTag());

				// Resets the view to all bins. Setting the seek bar can also fire
				// onProgressChanged, which redraws as well.
				drawsize = destribution.length;
				seekbar.setMax(drawsize);
				seekbar.setProgress(drawsize);
				drowchart();

			}
		});

	}

	/**
	 * Rebuilds bmp at iv's current size, so iv must be laid out: createBitmap throws on a zero
	 * width or height. The first drawsize bins are stretched across the full width, so lowering
	 * drawsize zooms into the lowest values.
	 */
	private void drowchart() {

		chartdatafrm.setVisibility(View.INVISIBLE);

		iv.setImageBitmap(null);

		viewWidth = iv.getWidth();
		viewHeight = iv.getHeight();
		bmp = Bitmap.createBitmap((int) viewWidth, (int) viewHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		// iv has no image at this point, so this paints only its background onto the white bitmap.
		iv.draw(canvas);

		Paint linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(3.0f);

		Paint orangePaint = new Paint();
		orangePaint.setColor(Color.argb(200, 255, 120, 10));
		orangePaint.setStyle(Paint.Style.FILL);
		Paint bluPaint = new Paint();
		bluPaint.setColor(Color.argb(100, 0, 0, 255));
		bluPaint.setStyle(Paint.Style.FILL);
		Paint txtPaint = new Paint();
		txtPaint.setColor(Color.BLUE);
		txtPaint.setTextSize(50);
		Paint txPaint = new Paint();
		txPaint.setColor(Color.RED);
		txPaint.setTextSize(50);
		Paint minusPaint = new Paint();
		minusPaint.setColor(Color.argb(200, 234, 5, 255));
		minusPaint.setStrokeWidth(3.0f);

		// grid

		float x;
		float dx = viewWidth / 10.0f;
		float dy = viewHeight / 10.0f;

		for (int i = 0; i < 10; i++) {
			x = dx * i;
			canvas.drawLine(x, 0, x, viewHeight, linePaint);
		}

		for (int i = 0; i < 10; i++) {
			float y = dy * i;
			canvas.drawLine(0, y, viewWidth, y, linePaint);
		}

		// scale

		for (int i = 5; i > 0; i--) {
			// Right labels mark the cumulative fraction, 20% per fifth of the height. Left labels
			// mark bar height as a share of all results: if the tallest bin holds 50 of 1000, the
			// top label reads 5.00% and the next 4.00%.
			canvas.drawText((i * 20) + "%", viewWidth - 150, viewHeight - i
					* viewHeight / 5.0f + 40, txtPaint);
			canvas.drawText(String.format("%.2f%s",
					i * 100 / 5 * (maxdestribution / totaldestribution), "%"),
					20, viewHeight - i * viewHeight / 5.0f + 40, txPaint);
		}

		// draw the chart

		float skipx = viewWidth / drawsize;
		// Bar heights are scaled to the tallest bin. The blue overlay adds counts left to right as
		// a fraction of all results, so it reaches the top only when every bin is shown.
		float cumulative = 0;
		for (int i = 0; i < drawsize; i++) {
			float x1 = skipx * i;
			float y1 = viewHeight;
			float x2 = skipx * i + skipx;
			float y2 = viewHeight
					- ((float) destribution[i].count / (float) maxdestribution)
					* viewHeight;

			// Bins whose centre is below zero are filled with minusPaint instead of orange.
			if (destribution[i].v >= 0) {
				canvas.drawRect(x1, y1, x2, y2, orangePaint);
			} else {
				canvas.drawRect(x1, y1, x2, y2, minusPaint);
			}

			cumulative += destribution[i].count;
			y2 = viewHeight - (cumulative / totaldestribution) * viewHeight;
			canvas.drawRect(x1, y1, x2, y2, bluPaint);
		}

		iv.setImageBitmap(bmp);

	}

	/**
	 * Draws the marker on a copy of bmp so the stored chart stays unmarked. Shows the share of
	 * results left of the touch and the value at that x, and returns true so the view keeps
	 * getting the rest of the gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// max stays 0 until calcResult has run and bmp stays null until the chart is drawn, so
		// touches before a chart exists return here.
		if (max == 0 || bmp == null)
			return false;
		iv.setImageBitmap(null);
		Bitmap copy = Bitmap.createScaledBitmap(bmp, (int) viewWidth,
				(int) viewHeight, false);
		Canvas canvas = new Canvas(copy);
		iv.draw(canvas);

		Paint linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(7.0f);

		float x = event.getX();
		canvas.drawLine(x, 0, x, viewHeight, linePaint);

		Paint txPaint = new Paint();
		txPaint.setColor(Color.BLACK);
		float scale = activity.getResources().getDisplayMetrics().density;
		txPaint.setTextSize((70 * scale) / 3.0f);
		txPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

		double sum = 0;
		int i;
		// Counts the bins whose index is below the touch's fraction of drawsize, that is, those
		// whose left edge is left of x.
		for (i = 0; i < drawsize && i < (x / viewWidth) * drawsize; i++) {
			sum += destribution[i].count;
		}
		String percentage = String.format("%.2f%s", (sum / totaldestribution)
				* 100, "%");
		// drawsize is one past the last shown bin, so the last shown index is drawsize - 1.
		int lastIndex = Math.max(drawsize - 1, 0);
		double dolarvalue = destribution[lastIndex].v + step / 2;
		// Interpolates linearly from min at the left edge to the upper edge of the last shown bin
		// at the right. Example: min 0, upper edge 1000 and a touch at half the width give 500.
		dolarvalue = min + (dolarvalue - min) * (x / viewWidth);
		DecimalFormat df = new DecimalFormat("#,###,###");
		String money = df.format(dolarvalue);
		// The regression built in calcResult predicts the fee figure for that value.
		String amf = "(aMF="+df.format(lr.predict(dolarvalue))+")";
		chartdatafrm.setVisibility(View.VISIBLE);
		chartdatatv.setText(percentage + "\n" + "is less then" + "\n" + money
				+ "\n" + amf);
		chartdatafrm.setY(10);
		// Slides the label box so it sits flush left at x = 0 and flush right at the full width,
		// keeping it inside the view.
		chartdatafrm.setX((x / viewWidth)
				* (viewWidth - chartdatafrm.getWidth()));
		chartdatafrm.invalidate();

		iv.setImageBitmap(copy);
		iv.invalidate();

		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Redraws only once results exist; progress becomes drawsize, and a progress of 0 draws no
		// bars.
		if (destribution == null)
			return;
		chartdatafrm.setVisibility(View.INVISIBLE);
		drawsize = progress;
		drowchart();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Every attribute is set in both branches because ListView hands back recycled rows that still
	 * carry another row's colour and size.
	 */
	private class CustomAdapter extends ArrayAdapter<ResultListItem> {
		private ArrayList<ResultListItem> items;

		public CustomAdapter(Context context, ArrayList<ResultListItem> objects) {
			super(context, 0, objects);
			items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.itemlayout, parent, false);
			} else {
				view = convertView;
			}
			AutofitTextView tv = view.findViewById(R.id.tv);
			tv.setText(items.get(position).txt);

			// The clicked row is magenta; the title row at position 0 is forced to magenta below
			// whatever thisItem is.
			if (position == thisItem) {
				tv.setTextColor(Color.MAGENTA);
			} else {
				tv.setTextColor(Color.BLACK);
			}
			// Rows without an interval (imax of -1) get a grey background; confidence rows get a
			// light tint.
			if (items.get(position).imax == -1) {
				tv.setBackgroundColor(Color.LTGRAY);
			} else {
				tv.setBackgroundColor(Color.parseColor("#fef2e1"));
			}
			if (position == 0) {
				tv.setTextColor(Color.MAGENTA);
			}

			// Row 1 holds the end amount and gets larger text.
			if (position == 1) {
				tv.setTextSize(22);
			} else {
				tv.setTextSize(20);
			}

			view.setTag(items.get(position));

			return view;
		}
	}

	/**
	 * Position of the row last clicked; it starts at 0, the title row.
	 */
	int thisItem;

	/**
	 * Ignores clicks before rlv has rows. The zero-month row opens a ZeroMonthDialog only when at
	 * least two entries exist. Other rows become the highlighted row, and only those with a bin
	 * range redraw the list and mark the chart.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (rlv.size() == 0)
			return;
		if (rlv.get(position).txt.contains("zero month list")) {
			if (totalZeroMonth < 2) // if only 1 no need to click
				return;
			new ZeroMonthDialog(activity, zeroMonth, resultlist.size(),
					targetPeriod).show();
		} else {
			thisItem = position;
			ResultListItem item = rlv.get(position);
			if (item.imax >= 0) {
				adapter.notifyDataSetChanged();
				drawConfidance(item);
			}

		}
	}

	/**
	 * Starts empty so onItemClick can check its size before results exist; showRsults replaces it.
	 */
	ArrayList<ResultListItem> rlv = new ArrayList<ResultListItem>();

	/**
	 * Marks an interval with two vertical lines joined at mid-height, drawn on a copy of bmp. bmp
	 * exists by then, since the runnable that builds confidence rows also calls drowchart.
	 */
	public void drawConfidance(ResultListItem item) {

		iv.setImageBitmap(null);
		Bitmap copy = Bitmap.createScaledBitmap(bmp, (int) viewWidth,
				(int) viewHeight, false);
		Canvas canvas = new Canvas(copy);
		iv.draw(canvas);

		Paint linePaint = new Paint();
		linePaint.setColor(Color.GREEN);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(7.0f);

		// Bin indices map to x over drawsize, as drowchart draws the bars.
		float startx = (item.imin * viewWidth) / drawsize;
		// Example: width 1000, drawsize 500, imin 200 and imax 260 put the lines at x 400 and 520.
		// Indices past drawsize land beyond the right edge.
		float stopx = (item.imax * copy.getWidth()) / drawsize;
		canvas.drawLine(startx, 0, startx, viewHeight, linePaint);
		canvas.drawLine(stopx, 0, stopx, viewHeight, linePaint);
		canvas.drawLine(startx, viewHeight / 2.0f, stopx, viewHeight / 2.0f,
				linePaint);

		// draw circle

		canvas.drawCircle(startx, viewHeight / 2.0f, 10, linePaint);
		canvas.drawCircle(stopx, viewHeight / 2.0f, 10, linePaint);

		chartdatafrm.setVisibility(View.INVISIBLE);

		iv.setImageBitmap(copy);
		iv.invalidate();

	}

}
