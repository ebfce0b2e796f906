/*
 * Drives the chronometer screen under Robolectric: starting and stopping the clock, recording
 * laps, resetting, showing the lap list and leaving by back press or spinner. Each test reaches
 * the screen the way a user does, from the timer. It reads the clock as an hh:mm:ss:ms string,
 * which millis turns into a number so waits and lap totals can be compared. Saving, waiting,
 * reading text and getting menus come from TimerActivityTest's helpers.
 */
package com.ixvivel.exercisetimerpro;

import static com.ixvivel.exercisetimerpro.TimerActivityTest.menu;
import static com.ixvivel.exercisetimerpro.TimerActivityTest.save;
import static com.ixvivel.exercisetimerpro.TimerActivityTest.text;
import static com.ixvivel.exercisetimerpro.TimerActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvivel.exercisetimerpro.activities.ChronometerActivity;
import com.ixvivel.exercisetimerpro.activities.TimerActivity;
import com.ixvivel.exercisetimerpro.entities.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChronometerActivityTest {

    /** Opens the chronometer through the timer's spinner, as the app does. */
    private static ChronometerActivity open() {
        // A workout is saved first because a timer with none starts the workouts list and finishes
        // instead.
        save("Legs", 3, "1", "45", "0", "20");
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        ((Spinner) timer.findViewById(R.id.spinner_nav)).setSelection(1);
        // The spinner's selection callback is posted, so the looper must run before the
        // chronometer intent is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(timer).getNextStartedActivity();
        return Robolectric.buildActivity(ChronometerActivity.class, intent).setup().get();
    }

    private static String digits(ChronometerActivity activity) {
        return text(activity, R.id.hour_textview) + ":" + text(activity, R.id.min_textview) + ":"
                + text(activity, R.id.sec_textview) + ":" + text(activity, R.id.ms_textview);
    }

    /**
     * Splits the four colon-separated fields into a Time and lets it compute the total, so
     * readings can be compared as numbers; a string with fewer than four fields throws.
     */
    private static int millis(String timeString) {
        String[] parts = timeString.split(":");
        Time time = new Time();
        time.setHours(parts[0]);
        time.setMin(parts[1]);
        time.setSec(parts[2]);
        time.setMs(parts[3]);
        time.convertStringToTotalTime();
        return time.getTotalTime();
    }

    @Test
    public void startStopAndReset() throws Exception {
        ChronometerActivity activity = open();
        Button start = (Button) activity.findViewById(R.id.start_button);
        start.performClick();
        assertEquals("Stop", start.getText().toString());
        // Waiting for at least 500 on the clock makes sure the held reading below is not all
        // zeros.
        waitFor(() -> millis(digits(activity)) >= 500);
        start.performClick();
        assertEquals("Start", start.getText().toString());
        String held = digits(activity);
        // Real time passes and the looper runs, yet the reading must not move while the clock is
        // stopped.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(held, digits(activity));
        assertNotEquals("00:00:00:000", held);

        activity.findViewById(R.id.lap_button).performClick();
        // After reset the lap counter is 0 and the list counts a single row, its header, so no lap
        // survives the reset.
        activity.findViewById(R.id.reset_button).performClick();
        assertEquals("00:00:00:000", digits(activity));
        assertEquals("0", text(activity, R.id.laps_textview));
        ListView list = (ListView) activity.findViewById(R.id.laps_listview);
        assertEquals(1, list.getCount());

        // The first lap after a reset is timed from zero, not from the lap before the reset.
        start.performClick();
        waitFor(() -> millis(digits(activity)) >= 100);
        start.performClick();
        activity.findViewById(R.id.lap_button).performClick();
        // Row 1 is the first lap, because row 0 of the list is its header.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(((TextView) row.findViewById(R.id.total_time_textview)).getText(),
                ((TextView) row.findViewById(R.id.lap_time_textview)).getText());
    }

    @Test
    public void lapsAreListedWithTheirTotals() throws Exception {
        ChronometerActivity activity = open();
        View start = activity.findViewById(R.id.start_button);
        View lapButton = activity.findViewById(R.id.lap_button);
        start.performClick();
        // Each lap lasts at least 300 on the clock, so both lap times checked below must be
        // positive.
        waitFor(() -> millis(digits(activity)) >= 300);
        lapButton.performClick();
        assertEquals("Lap added", ShadowToast.getTextOfLatestToast());
        int firstLap = millis(digits(activity));
        waitFor(() -> millis(digits(activity)) >= firstLap + 300);
        lapButton.performClick();
        // Lap is pressed before the final stop, so two laps are recorded.
        start.performClick();
        assertEquals("2", text(activity, R.id.laps_textview));

        ListView list = (ListView) activity.findViewById(R.id.laps_listview);
        // The lap list stays hidden until the show-list menu action, but its rows exist either
        // way: three rows are the header and two laps.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(3, list.getCount());
        menu(activity).performIdentifierAction(R.id.action_show_list, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getCount());

        int total = 0;
        // Rows 1 and 2 are laps 1 and 2, and each total must equal the sum of the lap times so
        // far; laps of 310 and 320 give totals of 310 and 630.
        for (int row = 1; row <= 2; row++) {
            View view = list.getAdapter().getView(row, null, list);
            assertEquals(String.valueOf(row), ((TextView) view.findViewById(R.id.lap_number_textview)).getText());
            int lap = millis(((TextView) view.findViewById(R.id.lap_time_textview)).getText().toString());
            total += lap;
            assertTrue(lap > 0);
            assertEquals(total, millis(((TextView) view.findViewById(R.id.total_time_textview)).getText().toString()));
        }

        // The first back press only hides the shown list; the second one finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void spinnerGoesBackToTheTimer() {
        ChronometerActivity activity = open();
        ((Spinner) activity.findViewById(R.id.spinner_nav)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TimerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
