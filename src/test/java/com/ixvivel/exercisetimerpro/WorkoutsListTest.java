/*
 * Exercises the workouts list together with the add and edit forms under Robolectric. Forms are
 * filled through their views, and their results are handed back to the list by hand because the
 * test runner does not deliver them. The list then re-reads the database, which saved checks
 * directly. The tests cover listing, adding, field validation, editing, deleting and picking a
 * workout for the timer.
 */
package com.ixvivel.exercisetimerpro;

import static com.ixvivel.exercisetimerpro.TimerActivityTest.save;
import static com.ixvivel.exercisetimerpro.TimerActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.exercisetimerpro.DAO.DatabaseHandler;
import com.ixvivel.exercisetimerpro.activities.AddWorkOutActivity;
import com.ixvivel.exercisetimerpro.activities.EditWorkOutActivity;
import com.ixvivel.exercisetimerpro.activities.TimerActivity;
import com.ixvivel.exercisetimerpro.activities.WorkoutsList;
import com.ixvivel.exercisetimerpro.entities.WorkOut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkoutsListTest {

    private static List<WorkOut> saved() {
        return new DatabaseHandler(RuntimeEnvironment.getApplication()).getWorkOuts();
    }

    /**
     * Builds a fresh row view from the list's adapter instead of using the on-screen child, so
     * rows can be read without a layout pass.
     */
    private static View row(WorkoutsList list, int position) {
        ListView listView = (ListView) list.findViewById(R.id.workouts_listview);
        return listView.getAdapter().getView(position, null, listView);
    }

    private static String title(WorkoutsList list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.workout_title)).getText().toString();
    }

    private static int count(WorkoutsList list) {
        ListAdapter adapter = ((ListView) list.findViewById(R.id.workouts_listview)).getAdapter();
        return adapter.getCount();
    }

    /** Opens the list through the launcher, which sends an empty app there. */
    private static WorkoutsList openList() {
        // Only create runs on the timer; with an empty database it starts the list, and that
        // intent opens it.
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).create().get();
        Intent intent = shadowOf(timer).getNextStartedActivity();
        return Robolectric.buildActivity(WorkoutsList.class, intent).setup().get();
    }

    /**
     * times must hold work min, work sec, break min and break sec in that order, and laps becomes
     * the seek bar's progress.
     */
    private static void fill(Activity form, String title, int laps, String... times) {
        ((TextView) form.findViewById(R.id.workout_title)).setText(title);
        ((SeekBar) form.findViewById(R.id.laps_seekbar)).setProgress(laps);
        int[] ids = {R.id.min_work_textview, R.id.sec_work_textview, R.id.min_break_textview, R.id.sec_break_textview};
        for (int i = 0; i < ids.length; i++) ((TextView) form.findViewById(ids[i])).setText(times[i]);
    }

    /** Hands the form's result back to the list, as the system does when the form finishes. */
    private static void returnResult(WorkoutsList list, Activity form) {
        // Takes the recorded start-for-result so its intent can be matched; the form must already
        // be finishing, which means the save passed validation.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertTrue(form.isFinishing());
        // Delivering the form's result code lets the list's onActivityResult re-read the database
        // when it is RESULT_OK.
        shadowOf(list).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void listShowsEverySavedWorkout() {
        save("Legs", 3, "1", "45", "0", "20");
        save("Arms", 5, "2", "0", "0", "30");
        // Rows follow save order, so the first saved workout is row 0.
        WorkoutsList list = Robolectric.buildActivity(WorkoutsList.class).setup().get();
        assertEquals(2, count(list));
        assertEquals("Legs", title(list, 0));
        assertEquals("Arms", title(list, 1));
    }

    @Test
    public void addSavesAValidWorkoutAndListsIt() {
        WorkoutsList list = openList();
        list.findViewById(R.id.add_button).performClick();
        Intent add = shadowOf(list).peekNextStartedActivityForResult().intent;
        assertEquals(AddWorkOutActivity.class.getName(), add.getComponent().getClassName());
        AddWorkOutActivity form = Robolectric.buildActivity(AddWorkOutActivity.class, add).setup().get();
        // The interstitial beside the banner: the form makes its ad request.
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.startsWith("Interstitial")));
        // Spaces around the title are trimmed before saving, so the list shows Core.
        fill(form, "  Core  ", 4, "0", "40", "0", "15");
        // The laps label follows the seek bar's progress.
        assertEquals("4", text(form, R.id.laps_textview));
        form.findViewById(R.id.add_workout_button).performClick();
        returnResult(list, form);

        assertEquals(1, count(list));
        assertEquals("Core", title(list, 0));
        WorkOut workOut = saved().get(0);
        assertEquals(4, workOut.getLaps());
        assertEquals("40", workOut.getWorkTime().getSec());
        assertEquals("15", workOut.getBreakTime().getSec());
    }

    @Test
    public void formChecksEachField() {
        AddWorkOutActivity form = Robolectric.buildActivity(AddWorkOutActivity.class).setup().get();
        // A blank title, 0 laps and each empty time produce their own message, in field order, one
        // per line with a trailing newline.
        fill(form, " ", 0, "", "", "", "");
        form.findViewById(R.id.add_workout_button).performClick();
        String[] empty = {"The Name Should not be empty.", "The laps should not be 0.",
                "The Work min Should not be empty.", "The Work sec Should not be empty.",
                "The Break min Should not be empty.", "The Break sec Should not be empty."};
        assertEquals(String.join("\n", empty) + "\n", text(form, R.id.errors_textview));

        // Range checks: 60 work minutes and 75 break seconds fail while 59 break minutes passes,
        // which gives only error4 and error10.
        fill(form, "Ok", 1, "60", "0", "59", "75");
        form.findViewById(R.id.add_workout_button).performClick();
        assertEquals(form.getString(R.string.error4) + "\n" + form.getString(R.string.error10) + "\n",
                text(form, R.id.errors_textview));
        // A number too long for an int, or only spaces, is out of range too.
        fill(form, "Ok", 1, "99999999999", "0", " ", "0");
        form.findViewById(R.id.add_workout_button).performClick();
        assertEquals(form.getString(R.string.error4) + "\n" + form.getString(R.string.error8) + "\n",
                text(form, R.id.errors_textview));
        // No failed submit closes the form or writes to the database.
        assertFalse(form.isFinishing());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void editChangesTheChosenWorkout() {
        save("Legs", 3, "1", "45", "0", "20");
        save("Arms", 5, "2", "0", "0", "30");
        WorkoutsList list = Robolectric.buildActivity(WorkoutsList.class).setup().get();
        row(list, 1).findViewById(R.id.edit_imageview).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).peekNextStartedActivityForResult();
        // The edit icon starts the editor with request code 1, not the add form's 0.
        assertEquals(1, edit.requestCode);
        EditWorkOutActivity form = Robolectric.buildActivity(EditWorkOutActivity.class, edit.intent).setup().get();
        // The editor is prefilled from row 1's workout, with its times padded to two digits.
        assertEquals("Arms", text(form, R.id.workout_title));
        assertEquals("5", text(form, R.id.laps_textview));
        assertEquals("02", text(form, R.id.min_work_textview));
        assertEquals("30", text(form, R.id.sec_break_textview));

        fill(form, "Back", 6, "3", "99999999999", "1", "5");
        form.findViewById(R.id.add_workout_button).performClick();
        // Only the work seconds fail, so the error list has just that one line.
        assertEquals("The Work sec Should be between 0 and 59.\n", text(form, R.id.errors_textview));
        fill(form, "Back", 6, "3", "10", "1", "5");
        form.findViewById(R.id.add_workout_button).performClick();
        returnResult(list, form);

        // The edit keeps the row in its place and leaves the other workout unchanged.
        assertEquals("Back", title(list, 1));
        assertEquals("Legs", title(list, 0));
        WorkOut workOut = saved().get(1);
        assertEquals(6, workOut.getLaps());
        // Saved times are padded to two digits, so 3, 1 and 5 are stored as 03, 01 and 05.
        assertEquals("03", workOut.getWorkTime().getMin());
        assertEquals("10", workOut.getWorkTime().getSec());
        assertEquals("01", workOut.getBreakTime().getMin());
        assertEquals("05", workOut.getBreakTime().getSec());
        assertEquals("45", saved().get(0).getWorkTime().getSec());
    }

    @Test
    public void deleteRemovesOnlyThatWorkout() {
        save("Legs", 3, "1", "45", "0", "20");
        save("Arms", 5, "2", "0", "0", "30");
        WorkoutsList list = Robolectric.buildActivity(WorkoutsList.class).setup().get();
        // Delete acts at once from the row's icon, with no result round trip, and the list is
        // rebuilt from the database.
        row(list, 0).findViewById(R.id.delete_imageview).performClick();
        assertEquals(1, count(list));
        assertEquals("Arms", title(list, 0));
        assertEquals(1, saved().size());
        assertEquals("30", saved().get(0).getBreakTime().getSec());
    }

    @Test
    public void pickingAWorkoutTimesIt() {
        save("Legs", 3, "1", "45", "0", "20");
        save("Arms", 5, "2", "0", "0", "30");
        WorkoutsList list = Robolectric.buildActivity(WorkoutsList.class).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.workouts_listview);
        // Clicking row 1 passes its position to the timer, which then loads the second saved
        // workout.
        listView.performItemClick(row(list, 1), 1, 1);
        Intent pick = shadowOf(list).getNextStartedActivity();
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, pick).setup().get();
        assertEquals("Arms", text(timer, R.id.title_textview));
        assertEquals("5", text(timer, R.id.laps_textview));
        assertEquals("02", text(timer, R.id.min_textview));
    }
}
