/*
 * Collects a workout's title, lap count, and work and break minutes and seconds from a form, then
 * saves it through DatabaseHandler and closes with RESULT_OK. The add button calls verifyInput,
 * which empties and refills the shared errors buffer. Only when no check fails does verifyInput
 * copy the fields into the workOut instance, which the button then saves. An interstitial ad is
 * requested on create and shown once it loads. The options menu opens the store page or a social
 * page, or replaces this screen with ChronometerActivity.
 */
package com.ixvivel.exercisetimerpro.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixvivel.exercisetimerpro.DAO.DatabaseHandler;
import com.ixvivel.exercisetimerpro.R;
import com.ixvivel.exercisetimerpro.entities.Time;
import com.ixvivel.exercisetimerpro.entities.WorkOut;

public class AddWorkOutActivity extends ActionBarActivity {
	/**
	 * Rebuilt on every verifyInput call with one localized message per failed check, each followed
	 * by a newline, and shown as a whole in errorsTextView.
	 */
	private StringBuffer errors;
	/**
	 * Created once in onCreate and filled only by a passing verifyInput, so a later passing check
	 * overwrites the fields of the same object.
	 */
	private WorkOut workOut;
	private TextView lapsTextView;
	private TextView errorsTextView;
	InterstitialAd mInterstitialAd;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_work_out);
        
        errors = new StringBuffer();
        workOut = new WorkOut();
        
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(adRequest);
        // The ad is shown from onAdLoaded, so it appears as soon as it is ready rather than at a
        // fixed point in the flow.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        
        
        Button addButton = (Button) findViewById(R.id.add_workout_button);
        addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On success this clears the old messages, saves the workout, and returns
				// RESULT_OK with an empty intent to the caller.
				if(verifyInput()){
					errorsTextView.setText("");
					DatabaseHandler db = new DatabaseHandler(getApplication());
					db.addWorkOut(workOut);
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}else{
					errorsTextView.setText(errors.toString());
				}
			}
		});
        
        // These views are looked up after the listeners above are attached; the listeners only
        // read them on user input, which comes after onCreate returns.
        lapsTextView = (TextView) findViewById(R.id.laps_textview);
        errorsTextView = (TextView) findViewById(R.id.errors_textview);
        
        SeekBar lapsSeekBar = (SeekBar) findViewById(R.id.laps_seekbar);
        lapsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) {
				// Only mirrors the bar's position; verifyInput reads the lap count from the bar
				// itself, not from this text.
				lapsTextView.setText(""+progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
        	
        });
        
    }
    
    /**
     * Every check runs, so several messages can appear together; an empty title with laps at 0
     * gives two lines. Returns true only when errors is still empty.
     */
    private boolean verifyInput(){
    	errors.setLength(0);
    	
    	TextView titleWorkOutTextView = (TextView) findViewById(R.id.workout_title);
    	SeekBar lapsSeekBar = (SeekBar) findViewById(R.id.laps_seekbar);
    	TextView minWorkTextView = (TextView) findViewById(R.id.min_work_textview);
    	TextView secWorkTextView = (TextView) findViewById(R.id.sec_work_textview);
    	TextView minBreakTextView = (TextView) findViewById(R.id.min_break_textview);
    	TextView secBreakTextView = (TextView) findViewById(R.id.sec_break_textview);
    	
    	if(titleWorkOutTextView.getText().toString().trim().equals("")){
    		errors.append(getResources().getString(R.string.error1));
    		errors.append("\n");
    	}
    	
    	if(lapsSeekBar.getProgress() == 0){
    		errors.append(getResources().getString(R.string.error2));
    		errors.append("\n");
    	}
    	
    	// The empty test does not trim, so text of only spaces skips the missing-value message and
    	// gets the range message through parseTime. Text such as "75" also gets the range message.
    	if(minWorkTextView.getText().toString().equals("")){
    		errors.append(getResources().getString(R.string.error3));
    		errors.append("\n");
    	}else if(parseTime(minWorkTextView)>59 || parseTime(minWorkTextView)<0){
    		errors.append(getResources().getString(R.string.error4));
    		errors.append("\n");
    	}
    	
    	if(secWorkTextView.getText().toString().equals("")){
    		errors.append(getResources().getString(R.string.error5));
    		errors.append("\n");
    	}else if(parseTime(secWorkTextView)>59 || parseTime(secWorkTextView)<0){
    		errors.append(getResources().getString(R.string.error6));
    		errors.append("\n");
    	}
    	
    	if(minBreakTextView.getText().toString().equals("")){
    		errors.append(getResources().getString(R.string.error7));
    		errors.append("\n");
    	}else if(parseTime(minBreakTextView)>59 || parseTime(minBreakTextView)<0){
    		errors.append(getResources().getString(R.string.error8));
    		errors.append("\n");
    	}
    	if(secBreakTextView.getText().toString().equals("")){
    		errors.append(getResources().getString(R.string.error9));
    		errors.append("\n");
    	}else if(parseTime(secBreakTextView)>59 || parseTime(secBreakTextView)<0){
    		errors.append(getResources().getString(R.string.error10));
    		errors.append("\n");
    	}
    	
    	// Minutes and seconds are stored as trimmed strings, not as parsed numbers; " 05 " becomes
    	// "05".
    	if(errors.length()==0){
    		workOut.setTitle(titleWorkOutTextView.getText().toString().trim());
    		workOut.setLaps(lapsSeekBar.getProgress());
    		Time workTime = new Time();
    		workTime.setMin(minWorkTextView.getText().toString().trim());
    		workTime.setSec(secWorkTextView.getText().toString().trim());
    		workOut.setWorkTime(workTime);
    		
    		Time breakTime = new Time();
    		breakTime.setMin(minBreakTextView.getText().toString().trim());
    		breakTime.setSec(secBreakTextView.getText().toString().trim());
    		workOut.setBreakTime(breakTime);
    	}
 
    	return errors.length()==0;
    }
    
    /**
     * Text that is no whole number, such as only spaces or a number too long for an int, gives -1,
     * which the range checks reject.
     */
    private int parseTime(TextView textView){
    	try{
    		return Integer.parseInt(textView.getText().toString().trim());
    	}catch(NumberFormatException e){
    		return -1;
    	}
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_work_out, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The rate and social items fall through to super. The chronometer item finishes this
        // screen, so pressing back there does not return here.
        int id = item.getItemId();

        if (id == R.id.action_rate) {
			launchMarket();
        }else if(id == R.id.action_chronometer){
        	Intent intent = new Intent(this, ChronometerActivity.class);
			startActivity(intent);
			finish();
        }else if(id == R.id.follow_us_fb){
        	Uri uri = Uri.parse("http://social.example/timer-app");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * If no app handles the market scheme, the exception is swallowed and nothing happens.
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
