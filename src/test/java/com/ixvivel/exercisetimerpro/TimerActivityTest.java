/*
 * Exercises the countdown timer screen under Robolectric and supplies helpers that the other
 * screen tests import. save writes a workout straight to the database, waitFor runs the main
 * looper until a condition holds, text reads a view's text and menu returns the toolbar's menu.
 * The tests cover launching with and without workouts, a full countdown through work and break
 * laps, pausing and stopping, navigation to the other screens, the link menu items and the
 * banner's ad request.
 */
package com.ixvivel.exercisetimerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvivel.exercisetimerpro.DAO.DatabaseHandler;
import com.ixvivel.exercisetimerpro.activities.AddWorkOutActivity;
import com.ixvivel.exercisetimerpro.activities.ChronometerActivity;
import com.ixvivel.exercisetimerpro.activities.TimerActivity;
import com.ixvivel.exercisetimerpro.activities.WorkoutsList;
import com.ixvivel.exercisetimerpro.entities.Time;
import com.ixvivel.exercisetimerpro.entities.WorkOut;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    @Before
    public void sounds() {
        // Every sound source is given a 150 ms duration and no preparation delay, so playback
        // during the countdown can run in the test.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(150, 0));
    }

    /**
     * Only minutes and seconds are set, as strings, and hours and ms are left unset. The
     * application context is used so the activity under test reads the same database.
     */
    static void save(String title, int laps, String workMin, String workSec, String breakMin, String breakSec) {
        WorkOut workOut = new WorkOut();
        workOut.setTitle(title);
        workOut.setLaps(laps);
        Time work = new Time();
        work.setMin(workMin);
        work.setSec(workSec);
        workOut.setWorkTime(work);
        Time rest = new Time();
        rest.setMin(breakMin);
        rest.setSec(breakSec);
        workOut.setBreakTime(rest);
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addWorkOut(workOut);
    }

    /** Runs the main looper until the condition holds, failing after a few seconds of real time. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is in real time. The condition is checked right after each idle, so it is
        // seen as soon as the due posts have run, and the 20 ms sleep lets real time move on
        // between rounds.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startWithoutWorkoutsOpensTheList() {
        // Only create runs: with no saved workout the timer sends the user to the list and
        // finishes itself.
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkoutsList.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startShowsTheFirstWorkout() {
        // Two workouts are saved to show that the first one loads, not the last.
        save("Legs", 3, "1", "45", "0", "20");
        save("Arms", 5, "2", "0", "0", "30");
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        assertEquals("Legs", text(activity, R.id.title_textview));
        assertEquals("3", text(activity, R.id.laps_textview));
        assertEquals("1", text(activity, R.id.lap_textview));
        // Minutes show two digits and ms three, so a time of 1 min 45 s reads 01, 45 and 000.
        assertEquals("01", text(activity, R.id.min_textview));
        assertEquals("45", text(activity, R.id.sec_textview));
        assertEquals("000", text(activity, R.id.ms_textview));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void countdownRunsEveryLapToReset() throws Exception {
        // Two laps of 1 s work and 1 s break keep the whole run well inside the waitFor deadline.
        save("Short", 2, "0", "1", "0", "1");
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        Button start = (Button) activity.findViewById(R.id.start_button);
        TextView sec = (TextView) activity.findViewById(R.id.sec_textview);
        int breakColor = activity.getResources().getColor(R.color.mainColor);
        int workColor = activity.getResources().getColor(R.color.secondaryColor);

        // The run is done twice to show that a reset workout counts down again, break included.
        for (int run = 0; run < 2; run++) {
            start.performClick();
            assertEquals("Pause", start.getText().toString());
            // The seconds turn the break colour once lap 1's work ends, and lap 2 then starts in
            // the work colour.
            waitFor(() -> sec.getCurrentTextColor() == breakColor);
            waitFor(() -> text(activity, R.id.lap_textview).equals("2"));
            assertEquals(workColor, sec.getCurrentTextColor());
            // After lap 2 the button turns to Reset and the clock shows 00 and 000.
            waitFor(() -> start.getText().toString().equals("Reset"));
            assertEquals("00", text(activity, R.id.sec_textview));
            assertEquals("000", text(activity, R.id.ms_textview));
            // Reset reloads the workout, and the next run has its break again.
            start.performClick();
            assertEquals("Start", start.getText().toString());
            assertEquals("01", text(activity, R.id.sec_textview));
            assertEquals("1", text(activity, R.id.lap_textview));
        }
    }

    @Test
    public void pauseAndStopHoldAndReload() throws Exception {
        save("Long", 2, "0", "30", "0", "10");
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        Button start = (Button) activity.findViewById(R.id.start_button);
        start.performClick();
        // Waiting for 29 shows the countdown has started before it is paused.
        waitFor(() -> text(activity, R.id.sec_textview).equals("29"));
        start.performClick();
        assertEquals("Start", start.getText().toString());
        // The first sleep lets any queued tick settle; the held value must then survive another
        // 300 ms and an idle.
        Thread.sleep(300);
        String held = text(activity, R.id.sec_textview) + text(activity, R.id.ms_textview);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(held, text(activity, R.id.sec_textview) + text(activity, R.id.ms_textview));

        // Stop reloads the workout's work time instead of holding the paused value.
        activity.findViewById(R.id.stop_button).performClick();
        assertEquals("30", text(activity, R.id.sec_textview));
        assertEquals("000", text(activity, R.id.ms_textview));
    }

    @Test
    public void navigation() {
        save("Legs", 3, "1", "45", "0", "20");
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.spinner_nav)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChronometerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TimerActivity other = Robolectric.buildActivity(TimerActivity.class).setup().get();
        // Editing from the timer opens the list and finishes the timer.
        menu(other).performIdentifierAction(R.id.action_edit, 0);
        assertEquals(WorkoutsList.class.getName(),
                shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());

        // The add form also offers the chronometer and finishes when it opens it.
        AddWorkOutActivity form = Robolectric.buildActivity(AddWorkOutActivity.class).setup().get();
        menu(form).performIdentifierAction(R.id.action_chronometer, 0);
        assertEquals(ChronometerActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    static android.view.Menu menu(android.app.Activity activity) {
        // The looper runs first so any posted menu setup has happened before the toolbar's menu is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.app_bar)).getMenu();
    }

    @Test
    public void rateAndFollowUsOpenLinks() {
        save("Legs", 3, "1", "45", "0", "20");
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        // Rate opens a view intent on the store page for this package; the follow item is only
        // checked for a web link.
        menu(activity).performIdentifierAction(R.id.action_rate, 0);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.ixvivel.exercisetimerpro", rate.getDataString());
        menu(activity).performIdentifierAction(R.id.follow_us_fb, 0);
        Intent follow = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        assertTrue(follow.getDataString().startsWith("http"));
    }

    @Test
    public void bannerAdIsRequested() {
        save("Legs", 3, "1", "45", "0", "20");
        Robolectric.buildActivity(TimerActivity.class).setup();
        // Exactly one entry under the Ads tag means one banner request per timer launch.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
    }
}
