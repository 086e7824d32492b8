/*
 * Runs a Monte Carlo simulation of an investment balance month by month and shows the distribution
 * of outcomes as a list and a chart. getData parses the input dialog's strings into the static
 * parameters. run() then starts threadsTotal worker tasks, and each task simulates iter paths,
 * sampling from a precomputed random array. Workers add one ResultPoint per path to the shared
 * resultlist and count in zeroMonth the months in which a balance went negative; min, max,
 * zeroMonth and the countdown of live workers are guarded by the static lock. The last worker to
 * finish calls calcResult, which builds a 500-bin histogram and a heavily count-weighted mean
 * avgW. When the annual investment is being solved for, calcResult adjusts INVESTMENT_ANN and
 * calls run() again for another round. showRsults computes percentile intervals and posts the list
 * and chart to the UI thread; touch, slider and list clicks redraw over the cached chart bitmap.
 */
package com.oblafen.montecarlo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.oblafen.montecarlo.dialogs.InputDialog;
import com.oblafen.montecarlo.dialogs.ReadDataDialog;
import com.oblafen.montecarlo.dialogs.StopContinueDialog;
import com.oblafen.montecarlo.dialogs.ZeroMonthDialog;
import com.oblafen.montecarlo.objects.DistributionPont;
import com.oblafen.montecarlo.objects.ResultListItem;
import com.oblafen.montecarlo.objects.ResultPoint;
import com.oblafen.montecarlo.util.LinearRegression;
import com.oblafen.montecarlo.util.OnlineNormalEstimator;
import com.oblafen.montecarlo.util.RenderScript;
import com.oblafen.montecarlo.util.StocksData;
import com.oblafen.montecarlo.util.Utils;

import io.apptik.widget.MultiSlider;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ThreadLocalRandom;

import me.grantland.widget.AutofitHelper;
import me.grantland.widget.AutofitTextView;

import net.jafama.FastMath;


/**
 * Acts as its own listener for the buttons, the chart image, the result list and the two-thumb
 * range slider.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, MultiSlider.OnThumbValueChangeListener {

	/**
	 * A single monitor shared by every worker for min, max, zeroMonth, onlineNormalEstimator and
	 * threadcount.
	 */
	static private final Object lock=new Object();
	/**
	 * Created when the class is initialised, with that thread's looper; worker threads use it to
	 * post UI updates.
	 */
	public static Handler handler =new Handler();
	/**
	 * Number of histogram bins that calcResult builds and that the chart draws, one column per
	 * bin.
	 */
	static final int destributionSize=500;
	int totalZeroMonth;
	boolean calcEndAmount,calcAnual,calcYears;
	/**
	 * targetPeriod is the month whose balance is recorded for each path. pow is the exponent
	 * applied to bin counts when weighting avgW and std; with 9, a bin holding twice as many paths
	 * weighs 512 times as much.
	 */
	int targetPeriod,pow=9;
	/**
	 * Paths per worker, which is the requested total divided by threadsTotal.
	 */
	int iter;
	int monthPerYear=12;
	/**
	 * One ResultPoint per started path. Vector is used because the workers add to it concurrently,
	 * and its size also drives the progress display.
	 */
	Vector<ResultPoint> resultlist;
	Vector<Double> investList;
	/**
	 * zeroMonth is indexed by the month in which a path first went negative and has period+1
	 * entries. destribution holds the histogram bins of balances at targetPeriod.
	 */
	DistributionPont[] zeroMonth,destribution;
	/**
	 * avginvest is the plain count-weighted mean of the bin centres. avgW weights each bin by
	 * count^pow, so it sits close to the most populated bins.
	 */
	double avginvest, avgW, std;
	double maxdestribution;
	/**
	 * Index of the bin that contains avgW; the percentile walks start from it.
	 */
	int maxdestributionPoint;
	double sumW;
	/**
	 * step is the bin width, (max-min)/(destributionSize-1).
	 */
	double max, min,step;
	float totaldestribution;
	float w,h;

	OnlineNormalEstimator onlineNormalEstimator;

	/**
	 * Filled with 100000 values by RenderScript.randomArray on a background thread. Each simulated
	 * month picks one at a random index and scales it by month_STD_DEV.
	 */
	float[] normalRandomNumbers;

	//user variable:
	public static double START_AMOUNT;
	/**
	 * The target balance. When calcAnual is set, 0 selects the failure-percentage search instead
	 * of the end-amount search.
	 */
	public static double END_AMOUNT;
	public static double INVESTMENT_ANN;
	/**
	 * Monthly growth factor of the contribution, built as 1 + percent/100/12.
	 */
	public static double ANN_INCREASE_INVESTMENT;
	/**
	 * Mean monthly return, entered as an annual percent and divided by 100 and by 12.
	 */
	public static double 	  month_AVG_INTEREST;
	/**
	 * Only divided by 100, not by monthPerYear, and replaced by 1e-7 when it is zero or negative.
	 */
	public static double   month_STD_DEV;
	/**
	 * Number of months simulated. It is 1200 when calcYears is set, otherwise years times 12.
	 */
	int period;
	/**
	 * Monthly fee fraction, taken from the balance after each month's growth.
	 */
	public static double annual_fees;
	//

	CustomAdapter adapter;
	ListView resultlv;
	ImageView iv;
	Bitmap bmp,progressbmp;
	Button threadBtn,btn;
	/**
	 * The list row drawn in magenta. It starts at 0, the header row.
	 */
	int thisItem;
	FrameLayout chartdatafrm;
	TextView chartdatatv;
	public static SharedPreferences sp_settings;
	public static SharedPreferences.Editor editor_settings;
	
	   MultiSlider msb;
	   /**
	    * Range of bins currently drawn, set from the slider thumbs.
	    */
	   int drawsizeMax,drawsizeMin;
	   
final int cpus=Runtime.getRuntime().availableProcessors();
/**
 * Number of worker tasks per run; the requested path count is divided by it.
 */
int threadsTotal=4;
	
/**
 * Only used when threadFlag is true; otherwise an executor runs the tasks.
 */
Thread[] th=new Thread[threadsTotal];
boolean threadFlag=false,isRunning;
/**
 * Counts down as workers finish, so that only the last one triggers calcResult.
 */
int threadcount;
long startTime;
/**
 * Step by which a search round moves INVESTMENT_ANN. It is halved each time the result crosses the
 * target, and the search stops once it is 50 or less.
 */
double delInvestment=1000;
double delPeriod=12;
/**
 * Number of search rounds in the current search; 100 or more adds a "no convergence" row to the
 * results.
 */
int iteration=0;
/**
 * Which side of the target the previous round ended on; a change of side halves delInvestment.
 */
boolean prevIteration;
/**
 * Fitted in calcResult over resultlist. Its R2 is listed with the results, and predict() gives the
 * aMF value shown on touch.
 */
LinearRegression lr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);


		threadBtn = findViewById(R.id.threadBtn);
		threadBtn.setOnClickListener(this);
		threadBtn.setTag("set simulation data");
		AutofitHelper.create(threadBtn);
		Button dataBtn=findViewById(R.id.dataBtn) ;
		dataBtn.setOnClickListener(this);
		AutofitHelper.create(dataBtn);
		findViewById(R.id.helpBtn).setOnClickListener(this);
		iv = findViewById(R.id.montecarlo_iv);
		iv.setOnTouchListener(this);

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(threadBtn.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 

		// This first listener only parses the inputs; readdataAndRun replaces it with one that
		// also starts a run.
		id=new InputDialog(MainActivity.this);
		id.inputDialogListener=new InputDialog.InputDialogListener() {
			
			@Override
			public void msg() {
				getData();
			}
		}; 
		 msb = findViewById(R.id.mSb);
		    msb.setOnThumbValueChangeListener( this);
		    chartdatafrm=findViewById(R.id.chartdataFrm);
		    chartdatafrm.setVisibility(View.INVISIBLE);
		    chartdatatv=findViewById(R.id.chartdataTv);
		    chartdatatv.setOnClickListener(this);

		
		resultlv=findViewById(R.id.resultLv);
		resultlv.setOnItemClickListener(this);
		
		// A row with -1 indices is text only; onItemClick draws no interval for it.
		rlv=new ArrayList<ResultListItem>();
		rlv.add(new ResultListItem("MonteCarlo simulation \n set simulation data or \nindex data for yahoo data"	,-1,-1,-1,-1));
		adapter=new CustomAdapter(MainActivity.this, rlv);
		resultlv.setAdapter(adapter);
		
		isRunning=false;
		
		   sp_settings=getSharedPreferences("settings", 0);
			editor_settings=sp_settings.edit();

			String cookie=sp_settings.getString("cookie", ""),
					crumb=sp_settings.getString("crumb", "");
			
			// When either stored value is empty, StocksData.cookieUpdate is asked to refresh them,
			// with its callback registered first.
			if(cookie.equals("") || crumb.equals("")){
				 StocksData.updateCookieListener=new StocksData.UpdateCookieListener() {
					
					@Override
					public void msg(boolean q) {
						String cookie=sp_settings.getString("cookie", ""),
								crumb=sp_settings.getString("crumb", "");
						
					}
				};
			StocksData.cookieUpdate();
			}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	    // The button is laid out by the time the window gains focus, so its size is valid here.
	    // drawProgress paints into this bitmap, so it must exist before the first progress update.
	    if(progressbmp==null ){
	    	progressbmp=Bitmap.createBitmap( threadBtn.getWidth(),threadBtn.getHeight(),  Bitmap.Config.ARGB_8888);
	    }
	}
	
	public String messageMe(String msg){
	    System.out.println(msg);
	    return msg;
	}
	
	/**
	 * Re-enables the input dialog's OK button on the UI thread, so it can be called from a worker.
	 */
	public void updateData(float stdperc,float avgperc){
	    System.out.println(stdperc+" "+avgperc);
	     
	    handler.post(new Runnable() {
		    @Override
		    public void run() {
		    	 id.enableOkButn(true);
		 	}
		   });
	}
	@Override
	public void onBackPressed() {
		// Asks for confirmation; "yes" ends the process with System.exit(1).
		new MaterialDialog.Builder(MainActivity.this)
		.iconRes(R.drawable.correlation)
		.limitIconToDefaultSize()
		.title("close application?")
		.positiveText("yes")
		.positiveColor(Color.RED)
		.onPositive(new MaterialDialog.SingleButtonCallback() {
	            @Override
	            public void onClick(MaterialDialog dialog, DialogAction which) {
	            	   System.exit(1);
	            }
	        })
		.negativeText("no")
		.negativeColor(Color.BLUE)
		.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
        
            }
        })
        .show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.chartdataTv:
			chartdatafrm.setVisibility(View.INVISIBLE);
			break;
		case R.id.dataBtn:
			ReadDataDialog rdd=new ReadDataDialog(MainActivity.this);
			// After a symbol's data is read, sets isRunning, opens the input dialog and pushes the
			// symbol's standard deviation and average into it.
			rdd.readDataDialogListener=new ReadDataDialog.ReadDataDialogListener() {

				@Override
				public void msg(String symbol, String stddeviation, String average) {
					isRunning=true;
					startTime=System.currentTimeMillis();
					readdataAndRun();
					id.updateStdAndAvg(symbol, stddeviation, average);

				}
			};
			rdd.show();
			
			break;
		case R.id.helpBtn:
			Utils.openPdf(MainActivity.this, "help.pdf");
			break;
			
		case R.id.threadBtn:
			// When idle, opens the input dialog. While running, StopContinueDialog sets isRunning
			// from its result; run() returns at once when it is false, so the next search round
			// does not start, while workers already running carry on.
			if(!isRunning){
				startTime=System.currentTimeMillis();
					readdataAndRun();
			}else{
				StopContinueDialog sc=new StopContinueDialog(MainActivity.this);
				sc.stopContinueDialogListener=new StopContinueDialog.StopContinueDialogListener() {
					
					@Override
					public void msg(boolean canceled) {
						isRunning=canceled;
					}
				};
				sc.show();
			}
			break;
		
		default:
			break;
		}
		
			
		}
	/**
	 * OK stays disabled until the background thread has filled normalRandomNumbers, because
	 * workers read that array. The new listener parses the inputs and starts run().
	 */
	private void readdataAndRun() {
		 
		id.inputDialogListener=new InputDialog.InputDialogListener() {
			
			@Override
			public void msg() {
 
				
				isRunning=true;
				threadBtn.setEnabled(false);
				getData();
				run();
			}
		}; 
		id.show();

		id.enableOkButn(false);
		new Thread(new Runnable() {
			 
			@Override
			public void run() {
				normalRandomNumbers=RenderScript.randomArray(MainActivity.this, 100000);
			 
			handler.post(new Runnable() {
			    @Override
			    public void run() {
			    	 id.enableOkButn(true);
			 	}
			   });
			}
		}).start();
 	}
	  
	 /**
	  * A '-' anywhere makes the result negative, and commas are removed. Digits before the first
	  * '.' are accumulated as whole digits and later ones as decimal places; any other character
	  * is skipped after a caught NumberFormatException. For example, "-1,234.05" gives 1234 + 0/10
	  * + 5/100 = -1234.05, and an empty string gives 0.
	  */
	 private double parseDouble(String txt){
		 
			  boolean q=!txt.contains("-");
			    txt=txt.replace(",","").replace("-", "").trim();
			  
			     boolean afterPoint=false;
			 	double res=0;
			 	double poinFactor=1;

			 	for(int i=0;i<txt.length();i++){
			 		if(txt.charAt(i)=='.') {
			 			afterPoint=true;
			 			continue;
			 		}
			 		try {
			 			int n=Integer.parseInt(""+txt.charAt(i));
			 			if(!afterPoint){
			 				res=res*10 + n;
			 			}else{
			 				res= res+ n/Math.pow(10,poinFactor);
			 				poinFactor++;
			 			}

			 		} catch (NumberFormatException e) {
			 			e.printStackTrace();
			 		};

			 	}
			 	
			 	if(!q) res=res*-1;

			 	return  res;

			 }
	/**
	 * Field indexes of InputDialog.s: 0 start, 1 end, 2 investment, 3 years, 4 mean %, 5 std %, 6
	 * fee %, 7 path count, 8 investment increase %. For example, 3% gives a factor of 1.0025 and
	 * 30 years gives 360 months.
	 */
	private void getData(){
		
		
		
		NumberFormat.getInstance();
		START_AMOUNT=(parseDouble(InputDialog.s[0].toString()));
		END_AMOUNT=(parseDouble(InputDialog.s[1].toString()));
		INVESTMENT_ANN=(parseDouble(InputDialog.s[2].toString()));
		ANN_INCREASE_INVESTMENT=(parseDouble(InputDialog.s[8].toString())/100/monthPerYear+1);
		period=(int) ((parseDouble(InputDialog.s[3].toString()))*monthPerYear);
		month_AVG_INTEREST=(parseDouble(InputDialog.s[4].toString())/100/monthPerYear);
		month_STD_DEV=(parseDouble(InputDialog.s[5].toString())/100);
		month_STD_DEV= month_STD_DEV<=0? 1e-7:month_STD_DEV;
		annual_fees=(parseDouble(InputDialog.s[6].toString())/100/monthPerYear);
		// The cast applies before the division, so the integer path count is split over 4 workers
		// with integer division; 10001 gives 2500 each.
		iter=(int) parseDouble(InputDialog.s[7] .toString())/threadsTotal;

		
		targetPeriod=period;

		calcEndAmount=InputDialog.f[0];
		calcAnual=InputDialog.f[1];
		calcYears=InputDialog.f[2];
	
		
		// The years search is dropped when a concrete end amount or annual investment is being
		// solved.
		if(  (calcAnual == true && END_AMOUNT>0) || (calcEndAmount && INVESTMENT_ANN>-0.1) )   calcYears=false;

		if(calcAnual){
			// Starting guess: spread the gap evenly over the months. For example, 0 to 1,000,000
			// over 360 months gives about 2777.78.
			INVESTMENT_ANN=((END_AMOUNT -START_AMOUNT)/(period )) ;
		}

		if(calcAnual) {
			iteration=0;
			delInvestment=1000;
		}
		// Paths run for 100 years, while results are still recorded at the entered targetPeriod.
		if(calcYears){
			period=100*monthPerYear;
		}



		
	}

/**
 * Starts one simulation round. min and max begin at ±999999 so the first recorded balance replaces
 * them, and zeroMonth is rebuilt for the current period.
 */
public void run(){
	if(!isRunning) return;
	
	min=999999;
	max=-999999;

	resultlist=new Vector<ResultPoint>();
	investList=new Vector<Double>();
	zeroMonth=new DistributionPont[period+1];
	

	 totalZeroMonth=0;

	for(int i=0;i<period+1;i++) zeroMonth[i]=new DistributionPont(0, 0, 0);

	onlineNormalEstimator = new OnlineNormalEstimator();

	btn =threadBtn;
	threadcount=threadsTotal;
 
	if(threadFlag){
		for (int i = 0; i < threadsTotal; i++) {
			th[i]=new Thread(runOnTherad(i));
			th[i].start();
		}	
	}else{


		       // ForkJoinPool on API 21 and later, otherwise a fixed pool with one thread per
		       // core. shutdown() lets the queued tasks finish.
		       ExecutorService executor =Build.VERSION.SDK_INT >= 21 ?new ForkJoinPool(): Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

		for (int i = 0; i < threadsTotal; i++) {
			executor.execute(runOnTherad(i));
		}
		executor.shutdown();
	}
}

/**
 * Builds one worker's task. Its argument does not affect the work done.
 */
public Runnable runOnTherad(final int i){
	
	return new Runnable() {
		 
		@Override
		public void run() {

 			Random rand = new Random(System.currentTimeMillis());


		
		
		for (int ii = 0; ii < iter; ii++) {

  		 	double invest=START_AMOUNT;
			double monthly;

			double annualInvestment=INVESTMENT_ANN;

			double sumOfAnnualInvestments=0 ;

			 // Added before simulating, so the list size counts started paths. That size is what
			 // progress and the percentages divide by.
			 ResultPoint rp1=new ResultPoint(0, 0);
			 resultlist.add(rp1);

			double totalAnnualFees=0;

			// Months 0 to period inclusive. Each month the contribution grows, the balance is
			// multiplied by 1+mean+rnd*std and the contribution added, then the fee is charged.
			// For example, 10000*1.005+100 = 10150, and a 0.001 fee takes 10.15, leaving 10139.85.
			for (  int j = 0; j < period+1 ;    j++) {

				double rnd=normalRandomNumbers[ThreadLocalRandom.current().nextInt(0, normalRandomNumbers.length)];
 
 

					annualInvestment=annualInvestment * ANN_INCREASE_INVESTMENT;

					sumOfAnnualInvestments=sumOfAnnualInvestments+annualInvestment ;
					monthly=(1+month_AVG_INTEREST +rnd*month_STD_DEV ) ;

					invest=invest*monthly+annualInvestment  ; 

					//monthly fees calculation:
					 totalAnnualFees=totalAnnualFees  +invest*annual_fees ;

					invest =invest-invest*annual_fees;  
				 
					// Only the month equal to targetPeriod records the path's result and widens
					// min/max; a path that goes negative earlier breaks out and keeps rp1 at its
					// initial zero, which then widens min. Workers share min and max, so they
					// update them under lock.
					if(j==targetPeriod){

				
						rp1.invest=invest;
												
					    rp1.totalAnnualFees=totalAnnualFees;
					    
						synchronized (lock) {
						min = FastMath.min(min, invest);
						
						max=FastMath.max(max, invest);
						}
 					}

				
				
				
				
			// A negative balance ends the path; the month it happened in is counted in zeroMonth,
			// which the zero-month dialog and the failure percentage search read. The counts are
			// shared by the workers and are updated under lock.
			if( invest<0) {
				
				synchronized (lock) {
				DistributionPont zmp=zeroMonth[j];
				  onlineNormalEstimator.handle(invest);
				  zmp.avgtotalAnnualFees=zmp.avgtotalAnnualFees+totalAnnualFees;
				  zmp.v=zmp.v+invest;
				zmp.count++;
				zmp.totalMonthAnnual=sumOfAnnualInvestments;
				totalZeroMonth++;
				min = FastMath.min(min, rp1.invest);
				}
				break;
			}

			}
			
		
			// Checked after every path. Because all workers add to the same list, the progress
			// redraw is posted when the shared size reaches a multiple of 5000.
			if(  (resultlist.size()) % 5000 == 0){
				
				 
				btn.post(new Runnable() {
				    @Override
				    public void run() {
				    	 drawProgress();
				 	}
				   });
				
			}
			
		}//iterations
		    
					
			// The last worker to finish runs calcResult; run() sets the counter to the number of
			// workers before any of them starts, so it cannot hit zero early. Under the lock, two
			// workers that end together can neither lose a count nor both see zero.
			int left;
			synchronized (lock) {
				left=--threadcount;
			}
		 
			Log.d("thread", "thread count :"+  left);
			if(left==0){
				// Cleared before calcResult so that the last round's results are evaluated without
				// another years pass.
				calcYears=false;
				calcResult();
			}
		}
		
	};
	
}

 /**
  * Fills the green part in proportion to started paths, using integer arithmetic. With 2500 paths
  * per worker and 4 workers, 5000 paths on a 300-pixel button gives 5000*300/9999 = 150 pixels.
  */
 private void drawProgress(){
	  

		Canvas c=new Canvas(progressbmp);
		c.drawColor(Color.YELLOW);

		Paint
		paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.FILL);

		      float wb=  resultlist.size()*progressbmp.getWidth() /(threadsTotal*iter-1);
		
		c.drawRect(0, 0,wb , progressbmp.getHeight(), paint);

		btn.setBackgroundDrawable(new BitmapDrawable( progressbmp));
		btn.setText(  String.format("%.0f",(resultlist.size()*100f/(iter*threadsTotal) ) ));
	}
	



/**
 * Synchronised on the activity, the same monitor the posted drawing code holds, so a new round
 * cannot rebuild the histogram mid-draw.
 */
private synchronized void calcResult(){
	// When no path reached targetPeriod, max is still at its sentinel below min, and both are
	// zeroed.
	if(min>max){
		min=0;
		max=0;
	}

	totaldestribution=resultlist.size();
	
	lr=new LinearRegression(resultlist);
	Log.d("linear regration", lr.toString());

	// Bins are centred at min + j*step + step/2. With min 0 and max 499000, step is 1000 and bin 0
	// is centred at 500.
	step=(max-min)/  (destributionSize-1) ;

	destribution=new DistributionPont[  (destributionSize)];

	for (int j = 0; j <   (destribution.length); j++) {
	destribution[j]=new DistributionPont(0,min+j*step+step/2,0);
	}


	avginvest=0;
	maxdestribution=0;
	 

	for(ResultPoint i:resultlist){
	
		// Truncation puts a balance equal to max in the last bin. If every result is equal, step
		// is 0, and 0/0 gives NaN, which casts to 0, so all paths land in bin 0.
		int rpi= (int) FastMath.abs((( i).invest-min)/step);
 	 
		if(rpi<destributionSize){
	 		destribution[rpi].count++;
		destribution[rpi].avgtotalAnnualFees+=(i).totalAnnualFees;
		}
	}

	  sumW=0;
	  avgW=0;
	 for(  DistributionPont i:destribution){
		 i.avgtotalAnnualFees/=i.count;
		 avginvest+=i.v*i.count;
		 // Raising counts to the 9th power makes the tallest bins dominate avgW and std.
		 sumW+=FastMath.pow(i.count, pow);
		 avgW+=(i.v)*FastMath.pow(i.count,pow);
		 maxdestribution=FastMath.max(i.count, maxdestribution);
	 }

	 avginvest/=totaldestribution;
	 avgW/=sumW;

	 // Bin holding avgW; the percentile walks in showRsults start here.
	 maxdestributionPoint=(int) ((avgW-min)/step);

	// End-amount search: repeat rounds while the step exceeds 50 and avgW misses END_AMOUNT by
	// more than 10000. The first round picks a positive or negative starting investment from
	// whether the balance must grow or shrink.
	if(calcAnual && END_AMOUNT>0  )
	{

		if( FastMath.abs(delInvestment)>50 && FastMath.abs( avgW - END_AMOUNT)>10000){

			if(iteration==0) {
				delInvestment=1000;
				if(START_AMOUNT<END_AMOUNT){
					prevIteration=false;
					iteration=0;
			  
					if(INVESTMENT_ANN <=0){
						INVESTMENT_ANN=1000;
						id.updateUnnualInvestment(INVESTMENT_ANN);
					}
				}else if(START_AMOUNT>END_AMOUNT){
					prevIteration=true;
					if(INVESTMENT_ANN >=0) {
						INVESTMENT_ANN= -1000;
						id.updateUnnualInvestment(INVESTMENT_ANN);
					}
				}
			}

			iteration++;

			// Crossing the target since the last round halves the step. For example, after 1000,
			// 1000 and then a crossing, the next move is 500 in the other direction.
			if( prevIteration!= avgW>END_AMOUNT){
			delInvestment=delInvestment/2;
			}

			if (avgW>END_AMOUNT ){

				INVESTMENT_ANN= INVESTMENT_ANN-delInvestment;

			}else if (avgW<END_AMOUNT ){

				INVESTMENT_ANN= INVESTMENT_ANN+delInvestment;

			}
			prevIteration=avgW>END_AMOUNT;
			id.updateUnnualInvestment(INVESTMENT_ANN);
			// Starts the next round with the new investment. showRsults below still posts this
			// round's interim results.
			run();

		}else{
			calcAnual=false;
			isRunning=false;
		}

	}
	// search the annual investment that keeps the zero-month percentage inside the range
	else if(calcAnual && END_AMOUNT==0){
		
		float f=0; 
		for (int i = 0; i <= targetPeriod; i++) {
			  f+=zeroMonth[i].count;
		}
		double percentsFailur= f*100.0/(  resultlist.size() );
		double minrange=id.minRangebar;
		double maxrange=id.maxRangeBar;

		 double avg=(maxrange+minrange)/2;

		if( FastMath.abs(delInvestment)>50 && (percentsFailur < minrange || percentsFailur>maxrange )){

			
			if(iteration==0) prevIteration=percentsFailur>avg;
			iteration++;
			
			if(prevIteration!=percentsFailur> avg){
				delInvestment=delInvestment/2;
			}
			
			// Aims at the middle of the range; with a range of 5 to 15, a 3% failure rate lowers
			// INVESTMENT_ANN by the step.
			if (  percentsFailur < avg ){
				 
				INVESTMENT_ANN= INVESTMENT_ANN-delInvestment;

			}else if ( percentsFailur>avg) {
				 

				INVESTMENT_ANN= INVESTMENT_ANN+delInvestment;

			} 
			prevIteration= percentsFailur > avg;
			id.updateUnnualInvestment(INVESTMENT_ANN);
			run();
		
		}else if(totalZeroMonth> 2){ 
			calcAnual=false;
			isRunning=false;
			handler.post(new Runnable() {
			    @Override
			    public void run() {
			        new ZeroMonthDialog(MainActivity.this,zeroMonth,resultlist.size(),targetPeriod).show();
			 }
			   });
			
			  
		}
	 
	}	else if(calcYears){
		  calcYears = false;
		 	run();
	  }else{
		
	 		isRunning=false;
	}

 	showRsults();
}
/**
 * Bisects a constant monthly rate that reproduces expectedEnd without randomness. It moves the
 * rate by delr on each pass, halves delr whenever the side relative to the target changes, and
 * stops once delr is at most 1e-8. A zero mean makes delr start at 0, so only one pass runs.
 */
public double calcNoRiskInterest(double expectedEnd){

	double aint=month_AVG_INTEREST,
			delr=aint/2;
	boolean prevIteration=false;

	do {

		double invest=START_AMOUNT;
		double monthly;

		double annualInvestment=INVESTMENT_ANN;

		for(int j=0;j<period;j++){

			annualInvestment=annualInvestment * ANN_INCREASE_INVESTMENT;

			monthly=(1+aint ) ;

			invest=invest*monthly+annualInvestment  ;

			invest =invest-invest*annual_fees;

		}

		if((expectedEnd >invest )  != prevIteration){
			prevIteration=expectedEnd >invest ;
			delr=delr/2;
		}

		if(expectedEnd >invest ){

			aint= aint+delr;

		}else{
			aint= aint-delr;
		}

	}while(delr> 1e-8);

	return  aint;
}
/**
 * Computes the weighted standard deviation around avgW, then for each fraction an interval of bins
 * around the avgW bin, then posts the list and chart to the UI thread.
 */
private void showRsults(){
	 
	 	double wstd=0;
		for(  DistributionPont i:destribution){
		  try {
			wstd+=( avgW-i.v)*(avgW-i.v)*FastMath.pow(i.count, pow);
		}catch(Exception e){ 
			e.printStackTrace() ;
		}
		}
		std=wstd/sumW;
 		std=FastMath.sqrt(std);
 
		final double[] percArray={.05,.10,.20,.30,.40,.50,.60,.70,.80,.90};
		final double[] percArrayminInvest=new double[ percArray.length];
		final double[] percArraymaxInvest=new double[ percArray.length];
		final double[] percArrayavgInvest=new double[ percArray.length];
		int[] imin=new int[ percArray.length],
		imax=new int[ percArray.length];
		
		//calc each interval sum:
		for(int i=0;i<percArray.length;i++){
		 double sumCount=0,
		 minprec=0,
		 maxprec=0;
 	  	int ii=maxdestributionPoint;
		 
		  // Walks down from the avgW bin until the counts collected exceed half the fraction. For
		  // 20% of 10000 paths, it stops once more than 1000 are collected. Bounds are bin lower
		  // edges, min + ii*step.
		  do {
		     	sumCount+=destribution[ii].count;
		     	
		     	percArrayavgInvest[i]+=destribution[ii].v*destribution[ii].count;
		     	minprec=min+ii*   step ;	    
		     	percArrayminInvest[i]=minprec;
		     	imin[i]=ii;
		     	ii--;
	    	} while (sumCount <= totaldestribution*percArray[i]/2 && ii>=0);
					
					// The walk up starts above the avgW bin; when that is the last bin there is none, and
					// the interval ends at the avgW bin.
					ii=maxdestributionPoint+1;
					percArraymaxInvest[i]=min+maxdestributionPoint*step;
					imax[i]=maxdestributionPoint;
		 
		  // Continues upward until the running total exceeds the whole fraction, 2000 in that
		  // example, or the last bin is reached.
		  if(ii<destribution.length) do {
		       	sumCount+=destribution[ii].count;
		   
		       	percArrayavgInvest[i]+=destribution[ii].v*destribution[ii].count;
		       	maxprec=min+ii*   step ;	    
		       	percArraymaxInvest[i]=maxprec;
		       	imax[i]=ii;
		       	ii++;
		    	} while (sumCount <= totaldestribution*percArray[i]  && ii<destribution.length);
					
				  // Count-weighted mean of the bin centres covered by the interval.
				  percArrayavgInvest[i]/=sumCount;
		}//percent intervals

		final int prclen=percArrayavgInvest.length;
		handler.post(new Runnable() {
		 	@Override
			public void run() {
			// A search's next round runs calcResult (synchronized) while this is drawn; holding the
			// same lock keeps it from rewriting the distribution and avgW under the drawing.
			synchronized (MainActivity.this) {
		 		DecimalFormat nf=new DecimalFormat("#,###,###");
		  
		rlv=new ArrayList<ResultListItem>();
  	   rlv.add(new ResultListItem("target period \n probability results"								,-1,-1,-1,-1));
		// The zero-month row is shown only when the run has finished.
		if(totalZeroMonth>0 && !isRunning) rlv.add(new ResultListItem("zero month list destribution : ("+totalZeroMonth+")\n"+
				   											   	 " click to view",-1,-1,-1,-1));
		rlv.add(new ResultListItem("end amount :"	+nf.format(avgW)				,-1,-1,-1,-1));
		// When solving for the end amount, avgW is written back into the dialog.
		if(InputDialog.f[0]) id.updateEndAmount(avgW);
		if(InputDialog.f[1]) rlv.add(new ResultListItem("Anual Investment :"	+nf.format(INVESTMENT_ANN)				,-1,-1,-1,-1));
		if(InputDialog.f[2]) rlv.add(new ResultListItem("month period :"+  targetPeriod  +  "("  + String.format("%.1f", targetPeriod/12.0)+")" ,-1,-1,-1,-1));
		if(!isRunning) {
			// Computed only after the last round. The monthly rate is shown as an annual percent,
			// ×12×100.
			double noRiskInterest=RenderScript.noriskInterest(MainActivity.this, targetPeriod, START_AMOUNT, avgW,
					INVESTMENT_ANN, ANN_INCREASE_INVESTMENT, month_AVG_INTEREST, month_STD_DEV, annual_fees);
			rlv.add(new ResultListItem("eq. No risk interest : " +String.format("%.2f %s", noRiskInterest*monthPerYear*100,"%"),-1,-1,-1,-1));
		}
		if(iteration>=100)      rlv.add(new ResultListItem("no convergence with those parameters",-1,-1,-1,-1));

		rlv.add(new ResultListItem("100% avg results :"															         +nf.format(avginvest) 	,-1,-1,-1,-1));

		for(int k=0;k     <prclen;k++){
			rlv.add(new ResultListItem((percArray[k]*100)+"% :"+ nf.format(percArrayminInvest[k])+" - "+nf.format(percArraymaxInvest[k])
																				
				   										,percArrayminInvest[k],percArraymaxInvest[k],imin[k],imax[k]));
		}
		rlv.add(new ResultListItem("std for avgW :"															             +nf.format(std) 					,-1,-1,-1,-1));
		// The monthly contribution after compounding its growth factor over all simulated months.
		rlv.add(new ResultListItem("end investment :"															     +nf.format(INVESTMENT_ANN*FastMath.pow(ANN_INCREASE_INVESTMENT,period)) 								,-1,-1,-1,-1));
		rlv.add(new ResultListItem("min :"															             +nf.format(min) 							
				   																+"  max :"+nf.format(max)		   	,-1,-1,-1,-1));
		long time=System.currentTimeMillis();

		rlv.add(new ResultListItem("calculation time :"													                +String.valueOf(time-startTime)+" ms",-1,-1,-1,-1));
		rlv.add(new ResultListItem("list size : " + String.valueOf(totaldestribution)                              ,-1,-1,-1,-1));
		rlv.add(new ResultListItem("destribution size : " + String.valueOf(destribution.length)                    ,-1,-1,-1,-1));
		rlv.add(new ResultListItem("managment fee(amf) r^2 : " + String.format("%.4f",lr.R2())                     ,-1,-1,-1,-1));


		// A new adapter over the new list replaces the old one.
		adapter=new CustomAdapter(MainActivity.this, rlv);
		resultlv.setAdapter(adapter);
		threadBtn.setEnabled(true);
		threadBtn.setText((String) threadBtn.getTag());
		
		drawsizeMax=destribution.length;
		drawsizeMin=0;
		
		// The slider is reset to show all bins before the chart is drawn.
		msb.setMax(drawsizeMax);
	    msb.setMin(0);
   	    msb.getThumb(0).setValue(0);
	    msb.getThumb(1).setValue(drawsizeMax);
 		
		drowchart();
			}
			 	}
		});
	}
/**
 * Draws a fresh chart the size of the image view: a 10×10 grid, one column per bin in the slider
 * range, and a translucent cumulative bar per bin. The result is cached in bmp for overlays.
 */
private void drowchart(){
	 
	chartdatafrm.setVisibility(View.INVISIBLE);
	
		 iv.setImageBitmap(null);
		
		w=  iv.getWidth();
		h=  iv.getHeight();

		bmp=Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bmp);
 
		canvas.drawColor(Color.WHITE);
 
		iv.draw(canvas);

		Paint bp=new Paint();
		bp.setColor(Color.BLACK);
		bp.setStyle(Paint.Style.STROKE);
		bp.setStrokeWidth(3);

		Paint bpf=new Paint();
		bpf.setColor(Color.argb(200, 255, 120, 10));
		bpf.setStyle(Paint.Style.FILL);

		Paint bpfcum=new Paint();
		bpfcum.setColor( Color.argb(100, 0, 0, 255));  
		bpfcum.setStyle(Paint.Style.FILL);

		Paint text=new Paint();
		text.setColor(Color.BLUE);
		text.setTextSize(50);

		Paint text2=new Paint();
		text2.setColor(Color.RED);
		text2.setTextSize(50);

		Paint bpfL2=new Paint();
		bpfL2.setColor( Color.argb(200, 234, 5, 255));  
		bpfL2.setStrokeWidth(3);
		
		float[] columns=new float[destributionSize];
		float[] columnsCum=new float[destributionSize];
		
		
		// grid lines
				float dw =w/10F,
					  dh=   h/10F;
					
				for(int i=0;i<10;i++)  canvas.drawLine(i*dw, 0, i*dw, h,  bp );
				for(int i=0;i<10;i++) canvas.drawLine(0, i*dh, w, i*dh,  bp );
				
				 
		
		// Right-hand labels are cumulative 20 to 100%. Left-hand labels scale the tallest bin's
		// share; 400 paths of 10000 labels the top as 4.00%.
		for (int i = 5; i > 0; i--) {
			
			int perc=i*100/5;
			String s=perc+"%";
			canvas.drawText(s, w-150,  h-h*i/5F+40 , text);
			
			String s2=  String.format("%.2f%s",100*i/5* ( maxdestribution/(double)totaldestribution),"%");
			canvas.drawText(s2, 20,  h-i*h/5F+40 , text2);
		}
		
		float cal=0;
		 for (int ii = 0; ii < destributionSize; ii++)
			{
				// Column height is the count relative to the tallest bin; the cumulative bar is
				// the running share of all paths.
				columns[ii]=h-(float)destribution[ii].count/(float)maxdestribution*h;
				cal+=(float)destribution[ii].count;
				columnsCum[ii]=h-cal/(float)totaldestribution*h;
			}
		
		float columnAmount=w/(drawsizeMax-drawsizeMin);
		
		int l=0;
		for(int ii=drawsizeMin;ii<drawsizeMax;ii++)
		{
			float startX=l*columnAmount,
				  startY=h;
			
				// Bins centred at a negative balance are drawn purple instead of orange.
				if(destribution[ii].v>=0)
				canvas.drawRect(startX,startY ,startX+columnAmount ,columns[ii], bpf);
				else  canvas.drawRect(startX,startY ,startX+columnAmount ,columns[ii], bpfL2);
			  
			float	cumstartY=h,
					cumend=columnsCum[ii];
			
			  canvas.drawRect(startX, cumstartY, startX+columnAmount, cumend, bpfcum);

			l++;
		}
		 
		
		
		 iv.setImageBitmap(bmp);
}
/**
 * Ignored until a chart exists. Draws a cursor line on a copy of the chart and shows the share of
 * paths ending at or below the touched bin, that bin's centre, and the regression prediction for
 * it.
 */
@Override
public boolean onTouch(View v, MotionEvent event) {
	if(max==0 || bmp==null) return false;
		iv.setImageBitmap(null);
 		
		Bitmap bmp2=Bitmap.createScaledBitmap(bmp, (int)w, (int)h, false);
		Canvas canvas=new Canvas(bmp2);
 		iv.draw(canvas);
 		
 		Paint bp=new Paint();
		bp.setColor(Color.BLACK);
		bp.setStyle(Paint.Style.STROKE);
		bp.setStrokeWidth(7);
		 
		float zw=FastMath.max(0, FastMath.min(event.getX(), w-1));
 		 canvas.drawLine(zw, 0,zw,h,bp);
 		 
 		 Paint text=new Paint();
		 text.setColor(Color.BLACK);
		 
		 text.setTextSize(getResources().getDisplayMetrics().density*70F/3F);
		 text.setTypeface(  Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		 
		 double[] columnsCum=new double[destributionSize];
		 double cal=0;
		 for (int ii = 0; ii < destributionSize; ii++)
			{
			 	cal+= destribution[ii].count;
				columnsCum[ii]=cal;
			}
		 // Maps the touch x position, kept inside the chart, to a bin inside the slider range shown
		 // on screen.
		 int pp = (int) ((drawsizeMax-drawsizeMin)*zw/w+drawsizeMin);
		 // The cumulative sum includes bin pp itself. With w 1000 and the full range of 500 bins,
		 // a touch at x 250 reads bin 125.
		 String prclt=String.format("%.2f%s",  columnsCum[pp]/totaldestribution*100,"%");
		 double valueX=destribution[pp].v;
		 DecimalFormat db=new DecimalFormat("#,###,###");
		 String instr1=db.format(valueX);
		
		 double aMF=lr.predict( valueX );
  		 String instr2="(aMF="+db.format(aMF)+")";
		 chartdatafrm.setVisibility(View.VISIBLE);
		 chartdatatv.setText(prclt+"\n" +"is less then"+"\n"+instr1+"\n"+instr2);
		 chartdatafrm.setY(10);
		 // Moves the label in proportion to the touch, so it stays inside the chart.
		 chartdatafrm.setX((zw/w)*(w-chartdatafrm.getWidth()));
		 chartdatafrm.invalidate();
 		iv.setImageBitmap(bmp2);
 		iv.invalidate();
		 
	return true;
}
/**
 * Thumb 0 sets the first bin drawn and thumb 1 the end of the range; each change redraws the
 * chart.
 */
@Override
public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
	
	if(destribution==null) return ;
	if( thumbIndex==0)
	{
		
		chartdatafrm.setVisibility(View.INVISIBLE);
		drawsizeMin=value;
		drowchart();
		
	}else{
		
		chartdatafrm.setVisibility(View.INVISIBLE);
		drawsizeMax=value;
		drowchart();
		
	}
}

InputDialog id;
ArrayList<ResultListItem> rlv=new ArrayList<ResultListItem>();



/**
 * The zero-month row opens its dialog when at least two paths failed. Interval rows, with imax ≥
 * 0, are highlighted and their bounds drawn on the chart.
 */
@Override
	public void onItemClick(AdapterView<?> parent, View view, int ii, long rowId) {

 		if(rlv.size()==0) return;
 
		if(rlv.get(ii).txt.contains("zero month list" )){
			if(totalZeroMonth<2) return;
			 new ZeroMonthDialog(MainActivity.this,zeroMonth,resultlist.size(),targetPeriod).show();
			 return;
		}
		
		thisItem= ii;
		
		ResultListItem r=rlv.get(ii);
		
		if(r.imax >=0)
		 {
			adapter.notifyDataSetChanged();
			drawConfidance(r);
		 }  
		 
}
/**
 * Draws the chosen interval on a copy of the chart: lines at its first and last bins joined at
 * mid-height. With bins 0 to 500 shown on a 1000-pixel chart, bins 200 and 300 map to x 400 and
 * 600.
 */
public void drawConfidance(ResultListItem r){
			iv.setImageBitmap(null);

			Bitmap bmp2=Bitmap.createScaledBitmap(bmp, (int)w, (int)h, false);
			Canvas canvas=new Canvas(bmp2);
	 		iv.draw(canvas);

	 		Paint bp=new Paint();
			bp.setColor(Color.GREEN);
			bp.setStyle(Paint.Style.STROKE);
			bp.setStrokeWidth(7);
			 
			// Bins map to x as drowchart draws them: the slider's first bin at the left edge and one
			// column width per bin.
			int itr=drawsizeMax-drawsizeMin;
			
			float zw=((r.imin-drawsizeMin)*w)/(float)itr,
				 zw2=((r.imax-drawsizeMin)*bmp2.getWidth())/itr;
			
	 		 canvas.drawLine(zw, 0,  zw, h,bp);
	 		 canvas.drawLine(zw2, 0,  zw2, h,bp);
	 		 canvas.drawLine(zw, h/2,  zw2, h/2,bp);
	 		 
	 		canvas.drawCircle(zw, h/2, 10, bp);
	 		canvas.drawCircle(zw2, h/2, 10, bp);
			 chartdatafrm.setVisibility(View.INVISIBLE);
	 		iv.setImageBitmap(bmp2);
	 		iv.invalidate();
}
/**
 * Row views: the selected row and row 0 in magenta, text-only rows (imax -1) on an off-white
 * background, and row 1 in larger text.
 */
private class CustomAdapter extends ArrayAdapter<ResultListItem> {
	  private ArrayList<ResultListItem> items;
	  
	  
	    public CustomAdapter(Context context, ArrayList<ResultListItem> items) {
	        super(context, 0, items);
	        this.items=items;
	       }


	       @Override
	       public View getView(int position, View convertView, ViewGroup parent) {
	           // Check if an existing view is being reused, otherwise inflate the view
	    	   if (convertView == null) {
	                convertView = LayoutInflater.from(getContext()).inflate
	                      (R.layout.itemlayout, parent, false);
	            }
 
	        	  AutofitTextView tv=convertView.findViewById(R.id.tv);
	        	  tv.setText(items.get(position).txt );
		    	  
		    	  if(position ==thisItem )	  tv.setTextColor(Color.MAGENTA);
		    	  else  tv.setTextColor(Color.BLACK);

	        	  if(items.get(position).imax==-1 )
	        	  {
	        		    tv.setBackgroundColor(Color.parseColor("#fdfdfd"));
	        	  }else {
	        		  tv.setBackgroundColor(Color.parseColor("#ffffff"));
	        	  }
 
	        	  if(position==0) tv.setTextColor(Color.MAGENTA);
	        	  if(position==1) tv.setTextSize(22);
	        	  else  tv.setTextSize(20);
	        	 
	        	  convertView.setTag(items.get(position));
	           return convertView;
	       }
	   }

}
