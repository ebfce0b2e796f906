/*
 * Runs a lap-based countdown for a stored workout, where each lap counts down a work interval and
 * then a break interval, with digits, a rotating pointer on a watch face and beeps in the last
 * seconds. A java.util.Timer ticks every PRECISION ms on a background thread, subtracts from the
 * shared Time object and posts a message to the Handler, which redraws on the main thread. When an
 * interval ends, the timer task reloads the workout by index position and swaps in its break or
 * work Time. The pointer is built only after the first layout pass, because its size comes from
 * the watch view's measured height.
 */
package com.ixvivel.exercisetimerpro.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixvivel.exercisetimerpro.DAO.DatabaseHandler;
import com.ixvivel.exercisetimerpro.R;
import com.ixvivel.exercisetimerpro.entities.Time;
import com.ixvivel.exercisetimerpro.entities.WorkOut;

import java.util.Timer;
import java.util.TimerTask;

public class TimerActivity extends ActionBarActivity {

	// Set the precision to 100 ms
	private static final int PRECISION = 100;
	/**
	 * Receives tick messages from the timer thread so that updateChronometer runs on the main
	 * thread.
	 */
	private Handler handler;
	/**
	 * A new Timer is built on each start, because a cancelled Timer cannot schedule again.
	 */
	private Timer timer;
	private WorkOut workOut;
	private Time time;
	private Time breakTime;
	private Time workTime;
	/**
	 * Makes the global layout listener do its setup only once, since that listener fires on every
	 * layout pass.
	 */
	private boolean observerWasCalled = false;
	private TextView lapTextView;
	private TextView lapsTextView;
	private TextView titleTextView;
	private TextView msTextView;
	private TextView secTextView;
	private TextView minTextView;
	/**
	 * One-based lap number shown on screen.
	 */
	private int lap = 1;
	/**
	 * Holds the lap whose work interval has ended; when it differs from lap, the next interval is
	 * a break, otherwise a work interval.
	 */
	private int plap = 0;
	private Button startPauseButton;
	private View watchView;
	private ImageView pointerImageView;
	/**
	 * Index into the list returned by getWorkOuts, set from the position extra in onResume.
	 */
	private int position = 0;
	/**
	 * Seconds text last drawn; a change means a whole second has passed.
	 */
	private String pSec = "00";
	/**
	 * Pointer angle at 6 degrees per second, so 45 seconds gives 360*45/60 = 270.
	 */
	private int rotationAngle = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        DatabaseHandler db = new DatabaseHandler(this);
        
        // With no workouts, the list screen opens and this activity finishes, but finish does not
        // return, so the rest of onCreate still runs.
        int count = db.getWorkOuts().size();
        if(count <= 0){
        	Intent intent = new Intent(this, WorkoutsList.class);
        	startActivity(intent);
        	this.finish();
        }
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.mipmap.ic_launcher);
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner_nav);
		spinner.setSelection(0);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch(position){
				case 1:
					Intent intent = new Intent(TimerActivity.this, ChronometerActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					TimerActivity.this.finish();
					break;
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		
		msTextView = (TextView) findViewById(R.id.ms_textview);
		secTextView = (TextView) findViewById(R.id.sec_textview);
		minTextView = (TextView) findViewById(R.id.min_textview);
		titleTextView = (TextView) findViewById(R.id.title_textview);
		lapTextView = (TextView) findViewById(R.id.lap_textview);
		lapsTextView = (TextView) findViewById(R.id.laps_textview);
		
		watchView = findViewById(R.id.watch_imageview);
		
		ViewTreeObserver observer;
		observer = watchView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			// The watch view has zero height until it is laid out, and setupChronometer sizes the
			// pointer from that height.
			public void onGlobalLayout(){
				if(!observerWasCalled){
					observerWasCalled = true;
					setupChronometer(0);
					workOut = getWorkOut();
					time = workOut.getWorkTime();
					lapsTextView.setText(String.valueOf(workOut.getLaps()));
					titleTextView.setText(workOut.getTitle());
					lapTextView.setText("1");
					pSec = time.getSec();
					// Only the seconds part sets the angle, so "30" gives 180 whatever the minutes
					// are.
					rotationAngle = ((360 * Integer.parseInt(time.getSec()))/60);
					time.convertStringToTotalTime();
					// The pointer is redrawn at the start angle only for work intervals.
					if(time.isBreak() == false){
						setupChronometer(rotationAngle);
					}
					updateChronometer();
				}
			}
		});
		
		startPauseButton = (Button) findViewById(R.id.start_button);
		startPauseButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button b = (Button)v;
				// The button label is the state: pause means running, start means stopped, and
				// reset means the last lap has finished.
				if(b.getText().toString().equalsIgnoreCase(TimerActivity.this.getResources().getString(R.string.pause_button))){
					b.setText(TimerActivity.this.getResources().getString(R.string.start_button));
					timer.cancel();
				}
				else if(b.getText().toString().equalsIgnoreCase(TimerActivity.this.getResources().getString(R.string.start_button))){
					b.setText(TimerActivity.this.getResources().getString(R.string.pause_button));
					startChronometer(PRECISION);
				}
				else if(b.getText().toString().equalsIgnoreCase(TimerActivity.this.getResources().getString(R.string.reset_button))){
					b.setText(TimerActivity.this.getResources().getString(R.string.start_button));
					timer.cancel();
					workOut = getWorkOut();
					time = workOut.getWorkTime();
					lapsTextView.setText(String.valueOf(workOut.getLaps()));
					// This shows the lap value from before the reset; the text is set to 1 a few
					// lines below.
					lapTextView.setText( lap + "" );
					pSec = time.getSec();
					rotationAngle = ((360 * Integer.parseInt(time.getSec()))/60);
					time.convertStringToTotalTime();
					if(time.isBreak() == false){
						setupChronometer(rotationAngle);
					}
					updateChronometer();
					lap = 1;
					plap = 0;
		    		lapTextView.setText( lap + "" );
		    		msTextView.setTextColor(getResources().getColor(R.color.secondaryColor));
		    		secTextView.setTextColor(getResources().getColor(R.color.secondaryColor));
				}
			}
		});
		
		Button clearButton = (Button) findViewById(R.id.stop_button);
		clearButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timer exists only after the first start, so it may still be null here.
				if(timer != null) timer.cancel();
				startPauseButton.setText(TimerActivity.this.getResources().getString(R.string.start_button));
				workOut = getWorkOut();
				time = workOut.getWorkTime();
				lapsTextView.setText(String.valueOf(workOut.getLaps()));
				lapTextView.setText( lap + "" );
				pSec = time.getSec();
				rotationAngle = ((360 * Integer.parseInt(time.getSec()))/60);
				time.convertStringToTotalTime();
				if(time.isBreak() == false){
					setupChronometer(rotationAngle);
				}
				updateChronometer();
				lap = 1;
				plap = 0;
	    		lapTextView.setText( lap + "" );
	    		msTextView.setTextColor(getResources().getColor(R.color.secondaryColor));
	    		secTextView.setTextColor(getResources().getColor(R.color.secondaryColor));
			}
		});
		
		// Created on the main thread, so handleMessage runs there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				updateChronometer();
			}
		};
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		DatabaseHandler db = new DatabaseHandler(this);
		int count = db.getWorkOuts().size();
		if(count <= 0){
			this.finish();
		}
		// The position extra is applied once, and the intent is then cleared so later resumes do
		// not reload the workout.
		if(this.getIntent() != null){
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				gettingTheResult(extras.getInt("position"));
				this.setIntent(null);
			}
		}
    }

	/**
	 * Redraws the digits on every tick. On a change of second with zero minutes, it beeps at 2, 1
	 * and 0 seconds, and during work intervals it moves the pointer back 6 degrees, for example
	 * from 180 to 174.
	 */
	private void updateChronometer() {
		msTextView.setText(time.getMs());
		secTextView.setText(time.getSec());
		minTextView.setText(time.getMin());
		if(!pSec.equals(time.getSec())){
			if(Integer.parseInt(time.getMin()) == 0){
				if(Integer.parseInt(time.getSec()) == 2 || Integer.parseInt(time.getSec()) == 1 || Integer.parseInt(time.getSec()) == 0)
					startSound(R.raw.bip);
			}
			pSec = time.getSec();
			if(time.isBreak() == false){
				rotationAngle = rotationAngle - 6;
				// Java's % keeps the sign, so from 0 the angle goes to -6, which draws the same as
				// 354.
				rotationAngle %= 360;
				setupChronometer(rotationAngle);
			}
		}
	}
	
	/**
	 * Replaces the pointer view on each call instead of rotating the existing one.
	 */
	private void setupChronometer(int degrees){
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.inner_watch_layout);
		
		if(pointerImageView != null) layout.removeView(pointerImageView);
		
		pointerImageView = new ImageView(TimerActivity.this);
		pointerImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.pointer));
		
		// With a watch height of 1000, h is 290 and w is 37, the top margin is 290, and the pivot
		// sits at (18, 270) near the pointer's base.
		int h = watchView.getHeight() * 29 / 100;
		int w = h * 13 / 100;
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = (watchView.getHeight() * 29 / 100);
		
		pointerImageView.setPivotX(w/2);
		pointerImageView.setPivotY(h-(h * 7 / 100));
		pointerImageView.setRotation(degrees);
		
		layout.addView(pointerImageView, layoutParams);
	}
	
	/**
	 * The task runs on the Timer thread; every view change goes through the handler or
	 * runOnUiThread. The first run has zero delay, so the first subtraction happens at once.
	 */
	private void startChronometer(final int precision){
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// A true result from setTotalTime is treated as the end of the current interval.
				if(time.setTotalTime(time.getTotalTime() - precision) == false){
					handler.obtainMessage(1).sendToTarget();
				}
				else{
					time.setTotalTime(0);
					handler.obtainMessage(1).sendToTarget();
					
					// More laps remain; the task picks the next interval from lap and plap.
					if(workOut.getLaps() > lap){
						if(plap != lap){
							workOut = getWorkOut();
							time = workOut.getBreakTime();
						}
						else{
							workOut = getWorkOut();
							time = workOut.getWorkTime();
						}
						
						pSec = time.getSec();
						rotationAngle = ((360 * Integer.parseInt(time.getSec()))/60);
						time.convertStringToTotalTime();
						// A work interval starting means a new lap begins.
						if(time.isBreak() == false){
							plap = lap;
							lap = lap + 1;
						
							TimerActivity.this.runOnUiThread(new Runnable() {
							    @Override
							    public void run() {
							    	lapTextView.setText( lap +"");
									msTextView.setTextColor(getResources().getColor(R.color.secondaryColor));
									secTextView.setTextColor(getResources().getColor(R.color.secondaryColor));
									setupChronometer(rotationAngle);
									updateChronometer();
							    }
							});
						}
						else{
							// When a break starts, only plap changes and the digits switch to
							// mainColor.
							plap = lap;
							TimerActivity.this.runOnUiThread(new Runnable() {
							    @Override
							    public void run() {
									msTextView.setTextColor(getResources().getColor(R.color.mainColor));
									secTextView.setTextColor(getResources().getColor(R.color.mainColor));
							    }
							});
						}
					}
					else{
						// After the last interval, the done sound plays, the task cancels its own
						// timer and the button becomes reset.
						startSound(R.raw.done);
						timer.cancel();
						TimerActivity.this.runOnUiThread(new Runnable() {
						    @Override
						    public void run() {
						    	startPauseButton.setText(TimerActivity.this.getResources().getString(R.string.reset_button));
						    }
						});
					}
				}
			}
		}, 0, precision);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_edit) {
			Intent intent = new Intent(this, WorkoutsList.class);
			startActivity(intent);
			this.finish();
		} else if (id == R.id.action_rate) {
			launchMarket();
		} else if (id == R.id.follow_us_fb) {
			Uri uri = Uri.parse("http://www.facebook.com/example.page");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    protected void onPause() {
		super.onPause();
		// The timer thread keeps running after the activity leaves the screen, so it is cancelled
		// here.
		startPauseButton.setText("Start");
		if(timer != null) timer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        startPauseButton.setText("Start");
        if(timer != null) timer.cancel();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(timer != null) timer.cancel();
    }

	/**
	 * Opens a new DatabaseHandler on each call and returns null when the lookup throws, for
	 * example when position is past the end of the list.
	 */
	private WorkOut getWorkOut(){
		
		DatabaseHandler db = new DatabaseHandler(getApplication());
		WorkOut aux = null;
		try{
			aux = db.getWorkOuts().get(position);
		}catch(Exception e){
			
		}
		
		return aux;
	}
	
	/**
	 * Selects the workout at the given index, stops any run and shows its first lap at the start
	 * of its work interval.
	 */
	private void gettingTheResult(int result){
		position = result;
		if(timer != null) timer.cancel();
		startPauseButton.setText(TimerActivity.this.getResources().getString(R.string.start_button));
		workOut = getWorkOut();
		time = workOut.getWorkTime();
		lapsTextView.setText(String.valueOf(workOut.getLaps()));
		titleTextView.setText(workOut.getTitle());
		lapTextView.setText( lap + "" );
		pSec = time.getSec();
		rotationAngle = ((360 * Integer.parseInt(time.getSec()))/60);
		time.convertStringToTotalTime();
		if(time.isBreak() == false){
			setupChronometer(rotationAngle);
		}
		updateChronometer();
		lap = 1;
		plap = 0;
		lapTextView.setText( lap + "" );
		msTextView.setTextColor(getResources().getColor(R.color.secondaryColor));
		secTextView.setTextColor(getResources().getColor(R.color.secondaryColor));
	}
	
	private void startSound(int sound){
		// Each sound gets its own player, which releases itself when playback completes.
		MediaPlayer mp = MediaPlayer.create(this, sound);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
	    mp.start();
	}
	
	/**
	 * Opens the store page for this package; when no app handles the market scheme, the
	 * ActivityNotFoundException is ignored.
	 */
	private void launchMarket() {
	    Uri uri = Uri.parse("market://details?id=" + getPackageName());
	    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
	    try {
	        startActivity(myAppLinkToMarket);
	    } catch (ActivityNotFoundException e) {
	        
	    }
	}
}
