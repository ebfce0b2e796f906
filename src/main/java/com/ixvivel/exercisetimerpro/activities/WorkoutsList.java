package com.ixvivel.exercisetimerpro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixvivel.exercisetimerpro.DAO.DatabaseHandler;
import com.ixvivel.exercisetimerpro.R;
import com.ixvivel.exercisetimerpro.adapters.WorkoutsListAdapter;

/**
 * Lists the saved workouts. Add opens the form for a result, a row's icons edit or delete it, and
 * tapping a row times that workout.
 */
public class WorkoutsList extends ActionBarActivity {

	private static final int ADD_REQUEST = 0;
	private ListView workoutsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workouts_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.mipmap.ic_launcher);

		workoutsListView = (ListView) findViewById(R.id.workouts_listview);
		workoutsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// TimerActivity finished itself when it opened this list, so a new one is started
				// on the chosen row.
				Intent intent = new Intent(WorkoutsList.this, TimerActivity.class);
				intent.putExtra("position", position);
				startActivity(intent);
				finish();
			}
		});

		Button addButton = (Button) findViewById(R.id.add_button);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(WorkoutsList.this, AddWorkOutActivity.class), ADD_REQUEST);
			}
		});

		setupList();
	}

	/**
	 * Reads the workouts again and shows them; the adapter calls it after a delete.
	 */
	public void setupList() {
		DatabaseHandler db = new DatabaseHandler(this);
		workoutsListView.setAdapter(new WorkoutsListAdapter(this, db.getWorkOuts()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The add form and the editor (request code 1) both answer RESULT_OK after a save.
		if (resultCode == RESULT_OK) {
			setupList();
		}
	}
}
