/*
 * Shows a form for editing a stored workout. When it is launched with a "position" extra, it loads
 * the workout at that index of the database list and fills in the title, the laps seek bar and
 * four minute/second fields. The button runs verifyInput, which collects every error in a shared
 * buffer. Only when there are none does verifyInput copy the form into the workOut field, which
 * keeps the loaded id. The click handler then stores that field and finishes with RESULT_OK. The
 * options menu opens a store page, the chronometer screen or a web page.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixvivel.exercisetimerpro.DAO.DatabaseHandler;
import com.ixvivel.exercisetimerpro.R;
import com.ixvivel.exercisetimerpro.entities.Time;
import com.ixvivel.exercisetimerpro.entities.WorkOut;

public class EditWorkOutActivity extends ActionBarActivity {

    /**
     * Starts empty and only gets the loaded id in onCreate. verifyInput fills in the other fields
     * just before the update, so it must succeed before updateWorkOut is called.
     */
    private WorkOut workOut;
    /**
     * Cleared and refilled on each verifyInput call, then shown by the click handler when
     * validation fails.
     */
    private StringBuffer errors;

    private TextView titleWorkOutTextView;
    private SeekBar lapsSeekBar;
    private TextView lapsTextView;
    private TextView minWorkTextView;
    private TextView secWorkTextView;
    private TextView minBreakTextView;
    private TextView secBreakTextView;
    private TextView errorsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the add-workout layout, so the button text is changed below.
        setContentView(R.layout.activity_add_work_out);

        errors = new StringBuffer();
        workOut = new WorkOut();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        titleWorkOutTextView = (TextView) findViewById(R.id.workout_title);
        lapsSeekBar = (SeekBar) findViewById(R.id.laps_seekbar);
        minWorkTextView = (TextView) findViewById(R.id.min_work_textview);
        secWorkTextView = (TextView) findViewById(R.id.sec_work_textview);
        minBreakTextView = (TextView) findViewById(R.id.min_break_textview);
        secBreakTextView = (TextView) findViewById(R.id.sec_break_textview);
        lapsTextView = (TextView) findViewById(R.id.laps_textview);
        errorsTextView = (TextView) findViewById(R.id.errors_textview);

        // Without extras the fields stay blank and workOut keeps the id a new WorkOut has.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int position = extras.getInt("position");
            DatabaseHandler db = new DatabaseHandler(this);
            // The position indexes the list returned by getWorkOuts, so it must match the order of
            // the list the caller showed. This local shadows the field, and only its id is copied
            // over.
            WorkOut workOut = db.getWorkOuts().get(position);

            this.workOut.setId(workOut.getId());

            titleWorkOutTextView.setText(workOut.getTitle());
            lapsSeekBar.setProgress(workOut.getLaps());
            // The seek bar listener is attached further down, so setProgress here does not update
            // the label; it is set by hand.
            lapsTextView.setText("" + workOut.getLaps());

            minWorkTextView.setText(workOut.getWorkTime().getMin());
            secWorkTextView.setText(workOut.getWorkTime().getSec());

            minBreakTextView.setText(workOut.getBreakTime().getMin());
            secBreakTextView.setText(workOut.getBreakTime().getSec());
        }

        Button editButton = (Button) findViewById(R.id.add_workout_button);
        editButton.setText("Edit WorkOut");
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyInput()) {
                    errorsTextView.setText("");
                    // The application context is enough here because the handler is only used for
                    // this one update.
                    DatabaseHandler db = new DatabaseHandler(getApplication());

                    db.updateWorkOut(workOut);

                    Intent intent = new Intent();
                    // Lets the calling activity see RESULT_OK in its result callback, for example
                    // so it can refresh its list.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    errorsTextView.setText(errors.toString());
                }
            }
        });

        lapsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lapsTextView.setText("" + progress);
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
     * Checks every field rather than stopping at the first failure, so the user sees all messages
     * at once, one per line. The model is written only when the buffer stays empty. Returns true
     * exactly when there are no errors.
     */
    private boolean verifyInput() {
        errors.setLength(0);

        // Trimming makes a title of only spaces count as empty.
        if (titleWorkOutTextView.getText().toString().trim().equals("")) {
            errors.append("The Name Should not be empty.");
            errors.append("\n");
        }
        // A laps value of 0 on the seek bar is rejected.
        if (lapsSeekBar.getProgress() == 0) {
            errors.append("The laps should not be 0.");
            errors.append("\n");
        }
        // The empty check comes first, so an empty field gets its own message. Each time field
        // must lie between 0 and 59.
        if (minWorkTextView.getText().toString().equals("")) {
            errors.append("The Work min Should not be empty.");
            errors.append("\n");
        } else if (parseTime(minWorkTextView) > 59 ||
                parseTime(minWorkTextView) < 0) {
            // For example, "75" parses to 75, which is above 59, so this message is added. "-3"
            // parses to -3 and is caught by the lower bound.
            errors.append("The Work min Should be between 0 and 59.");
            errors.append("\n");
        }
        if (secWorkTextView.getText().toString().equals("")) {
            errors.append("The Work sec Should not be empty.");
            errors.append("\n");
        } else if (parseTime(secWorkTextView) > 59 ||
                parseTime(secWorkTextView) < 0) {
            errors.append("The Work sec Should be between 0 and 59.");
            errors.append("\n");
        }
        if (minBreakTextView.getText().toString().equals("")) {
            errors.append("The Break min Should not be empty.");
            errors.append("\n");
        } else if (parseTime(minBreakTextView) > 59 ||
                parseTime(minBreakTextView) < 0) {
            errors.append("The Break min Should be between 0 and 59.");
            errors.append("\n");
        }
        if (secBreakTextView.getText().toString().equals("")) {
            errors.append("The Break sec Should not be empty.");
            errors.append("\n");
        } else if (parseTime(secBreakTextView) > 59 ||
                parseTime(secBreakTextView) < 0) {
            errors.append("The Break sec Should be between 0 and 59.");
            errors.append("\n");
        }

        // Stores the trimmed strings, not the parsed ints, so " 5" is saved as "5".
        if (errors.length() == 0) {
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

        return errors.length() == 0;
    }

    /**
     * Text that is no whole number, such as only spaces or a number too long for an int, gives -1,
     * which the range checks reject.
     */
    private int parseTime(TextView textView) {
        try {
            return Integer.parseInt(textView.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_work_out, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_rate) {
            launchMarket();
        } else if (id == R.id.action_chronometer) {
            startActivity(new Intent(this, ChronometerActivity.class));
            // Finishing drops this screen from the back stack, so unsaved edits are discarded
            // rather than kept behind the chronometer.
            finish();
        } else if (id == R.id.follow_us_fb) {
            String url = "http://www.facebook.com/example.page";
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }

        // Each branch falls through to the superclass, and its return value is passed back.
        return super.onOptionsItemSelected(item);
    }

    private void launchMarket() {
        // Builds a store link from this app's own package name.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {

        }
    }
}
