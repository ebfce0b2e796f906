/*
 * Runs a stopwatch. The start button starts a java.util.Timer that adds PRECISION ms to the shared
 * Time total on a background thread and posts a message to a Handler. The Handler refreshes the
 * hour, minute, second and millisecond texts on the main thread, and it rotates the drawn pointer
 * each time the seconds text changes. The pointer is sized from the watch view's height, so the
 * first pointer and the Time object are created after the first global layout pass. The lap button
 * records each lap's duration and the running total in a list shown in a ListView that can be
 * toggled. Reset zeroes all of this, and pausing, stopping or destroying the activity cancels the
 * timer.
 */
package com.ixvivel.exercisetimerpro.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixvivel.exercisetimerpro.R;
import com.ixvivel.exercisetimerpro.adapters.LapAdapter;
import com.ixvivel.exercisetimerpro.entities.Lap;
import com.ixvivel.exercisetimerpro.entities.Time;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChronometerActivity extends ActionBarActivity {
	/**
	 * Tick length in ms. It is both the timer period and the amount added per tick, so the total
	 * moves in steps of 100.
	 */
	private static final int PRECISION = 100;
	private Handler handler;
	private View watchView;
	private TextView hoursTextView;
	private TextView minTextView;
	private TextView secTextView;
	private TextView msTextView;
	private TextView lapsTextView;
	/**
	 * Created in the first layout callback, not in onCreate. The timer thread writes its total and
	 * the main thread reads it.
	 */
	private Time time;
	
	private List<Lap> laps;
	
	/**
	 * The global layout listener fires on every layout pass; this flag limits setup to the first
	 * one.
	 */
	private boolean observerWasCalled = false;
	private int lap = 0;
	
	private ImageView pointerImageView;
	/**
	 * Degrees from 0 to 354 in steps of 6, one step per seconds change, so 60 seconds bring the
	 * pointer back to 0.
	 */
	private int rotationAngle = 0;
	/**
	 * Replaced on every start, because a cancelled java.util.Timer cannot schedule new tasks.
	 */
	private Timer timer;
	private Button startButton;
	
	/**
	 * The seconds text last drawn; updateChronometer compares it with time.getSec() to detect a
	 * new second.
	 */
	private String pSec = "00";
	private boolean stopIsClicked = false;
	private ListView lapsListView;
	
	/**
	 * The total at the previous lap press. The next lap lasts the current total minus this value.
	 */
	public int lastTotalTime = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chronometer);
        
        // ADS
        AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        
        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        lapsTextView = (TextView)findViewById(R.id.laps_textview);
        lapsTextView.setText(""+ lap);
        
        msTextView = (TextView) findViewById(R.id.ms_textview);
		secTextView = (TextView) findViewById(R.id.sec_textview);
		minTextView = (TextView) findViewById(R.id.min_textview);
		hoursTextView = (TextView) findViewById(R.id.hour_textview);
		
		watchView = findViewById(R.id.watch_imageview);
		ViewTreeObserver observer = watchView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if(!observerWasCalled){
					observerWasCalled = true;
					setupChronometer(0);
					time = new Time();
					time.setSec("0");
					time.setMin("0");
					time.setHours("0");
					time.setTotalTime(0);

				}
				
			}
			
		});
		
		// Navigation
		Spinner spinner = (Spinner)findViewById(R.id.spinner_nav);
		// Position 1 marks this screen. Only position 0 acts in the listener, so this initial
		// selection triggers nothing.
		spinner.setSelection(1);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
						if(position==0){
						    	Intent intent = new Intent(ChronometerActivity.this,TimerActivity.class);
						    	startActivity(intent);
						    	overridePendingTransition(R.anim.push_right_in2,R.anim.push_right_out2);
						    	finish();
						}
			}
		
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		});
		
		
		startButton = (Button) findViewById(R.id.start_button);
		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Button b = (Button) v;
				// The button's own text serves as the running state, compared case-insensitively
				// with the localized start and stop strings.
				if(b.getText().toString().equalsIgnoreCase(getResources().getString(R.string.start_button))){
					b.setText(getResources().getString(R.string.stop_button));
					startChronometer(PRECISION);
				}else if(b.getText().toString().equalsIgnoreCase(getResources().getString(R.string.stop_button))){
					b.setText(getResources().getString(R.string.start_button));
					if(timer!=null){
						// Cancelling keeps time's total, so the next start resumes counting from
						// it.
						timer.cancel();
					}
				}
			}
		});
		
		Button resetButton = (Button)findViewById(R.id.reset_button);
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Update button
				startButton.setText(getResources().getString(R.string.start_button));
				// Stop timer if exist
				if(timer!=null){
					timer.cancel();
				}
				// Update time instance field
				time.setMs("0");
				time.setSec("0");
				time.setMin("0");
				time.setHours("0");
				time.setTotalTime(0);
				
				// Update graphics
				setupChronometer(0);
				// The angle and pSec are reset together, so the first tick after reset does not
				// count as a new second.
				rotationAngle = 0;
				pSec = "00";
				// Update texts
				updateChronometer();
				
				// Update laps
				lap = 0;
				lastTotalTime = 0;
				lapsTextView.setText("" + lap);
				
				// Clear laps
				laps.clear();
				updateList();
			}
		});
		
		//Laps
		laps = new ArrayList<Lap>();
		
		Button lapButton = (Button) findViewById(R.id.lap_button);
		lapButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lap++;
				lapsTextView.setText(""+lap);
				
				Lap lapTime = new Lap();
				// With lap presses at totals of 5000 and 12000 ms, the two laps last 5000 and 7000
				// ms, and lastTotalTime ends at 12000.
				lapTime.setTotalTime(time.getTotalTime()-lastTotalTime);
				// A temporary Time is used only to format the running total through getTimeString.
				Time tmpTime = new Time();
				tmpTime.setTotalTime(time.getTotalTime());
				
				lapTime.setTotalLapTime(tmpTime.getTimeString());
				laps.add(lapTime);
				updateList();
				
				lastTotalTime = time.getTotalTime();
				
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_lap), Toast.LENGTH_LONG).show();
			}
		});		
		
		
		lapsListView = (ListView)findViewById(R.id.laps_listview);
		View headerView = getLayoutInflater().inflate(R.layout.list_laps_header, null);
		// The header is added before updateList first sets an adapter; older platform versions
		// require that order.
		lapsListView.addHeaderView(headerView);
		updateList();
	
		
		// Handler for timer events
		handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				updateChronometer();
			}
			
		};
        
    }
	
	private void updateChronometer(){
		msTextView.setText(time.getMs());
		secTextView.setText(time.getSec());
		minTextView.setText(time.getMin());
		hoursTextView.setText(time.getHours());
		// Rotation
		if(!pSec.equals(time.getSec())){
			pSec = time.getSec();
			rotationAngle+=6;
			rotationAngle = rotationAngle % 360;
			setupChronometer(rotationAngle);
		}
	}
	
	private void setupChronometer(int rotation){
		// The previous pointer is removed before a new one is added, so the layout never holds
		// more than one.
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.inner_watch_layout);
		if(pointerImageView!=null)
			layout.removeView(pointerImageView);
		
		pointerImageView = new ImageView(this);
		pointerImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.pointer));
		// For a watch 500 px high, the pointer is 145 px high and 18 px wide, with a 145 px top
		// margin and a pivot at (9, 135) for rotation.
		int height = (watchView.getHeight()*29)/100;
		int width = (height*13)/100;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin=(watchView.getHeight()*29)/100;
		pointerImageView.setPivotX(width/2);
		pointerImageView.setPivotY(height-(height*7)/100);
		
		pointerImageView.setRotation(rotation);
		
		// Añadir pointer
		layout.addView(pointerImageView, params);
	}
	
	private void startChronometer(final int precision){
		
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask(){
			
			@Override
			public void run() {
				// Each run adds the fixed precision to the total; the displayed time comes from
				// this count of ticks.
				time.setTotalTime(time.getTotalTime()+precision);
				// The message code is ignored by handleMessage; any message triggers a refresh.
				handler.obtainMessage(1).sendToTarget();
			}
		}, 0, precision);
	
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chronometer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The list toggle returns true to consume the event, while the other items fall through to
        // super.
        if (id == R.id.action_show_list) {
			// Show Laps
        	if(lapsListView.getVisibility()==View.GONE){
        		lapsListView.setVisibility(View.VISIBLE);
        		animateTopToBottom();
        	}else if(lapsListView.getVisibility()==View.VISIBLE){
        		lapsListView.setVisibility(View.GONE);
        		animateBottomToTop();
        	}
			return true;
      
		}else if (id == R.id.action_rate) {
			launchMarket();
        }else if(id == R.id.follow_us_fb){
        	Uri uri = Uri.parse("http://social.example/timer-app");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
    
    
    @Override
    public void onBackPressed() {
    	
    	// Back first closes an open lap list and only leaves the screen when the list is already
    	// hidden.
    	if(lapsListView.getVisibility()==View.VISIBLE){
    		lapsListView.setVisibility(View.GONE);
    		animateBottomToTop();
    	}else{
    		super.onBackPressed();
    	}
    	
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// The button text is reset so that the next press matches the start string and schedules a
    	// fresh timer. The total is kept.
    	startButton.setText(getResources().getString(R.string.start_button));
		if(timer!=null){
			timer.cancel();
		}
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	startButton.setText(getResources().getString(R.string.start_button));
		if(timer!=null){
			timer.cancel();
		}
    }
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	if(timer!=null){
			timer.cancel();
		}
    }
    
    private void animateTopToBottom(){
    	// The list grows vertically from 0 to full height over 500 ms; fillAfter keeps the final
    	// scale.
    	ScaleAnimation anim = new ScaleAnimation(1, 1, 0, 1);
		anim.setFillAfter(true);
		anim.setDuration(500);
		lapsListView.startAnimation(anim);
    }
    private void animateBottomToTop(){
    	// The visibility is set to GONE before this shrinking animation starts; the listener's
    	// callbacks do nothing.
    	ScaleAnimation anim = new ScaleAnimation(1, 1, 1, 0);
		anim.setFillAfter(true);
		anim.setDuration(500);
		lapsListView.startAnimation(anim);
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
    }
    
    public void updateList(){
    	// A new adapter is made over the same laps list on every call, so the list shows the
    	// latest contents.
    	LapAdapter adapter = new LapAdapter(ChronometerActivity.this, laps);
    	lapsListView.setAdapter(adapter);
    }
    
    private void launchMarket() {
	    // If no app handles the market scheme, the exception is swallowed and nothing happens.
	    Uri uri = Uri.parse("market://details?id=" + getPackageName());
	    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
	    try {
	        startActivity(myAppLinkToMarket);
	    } catch (ActivityNotFoundException e) {
	    }
	}
   
}
