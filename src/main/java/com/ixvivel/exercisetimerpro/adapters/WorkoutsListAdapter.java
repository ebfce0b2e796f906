/*
 * Backs a list view of workouts in which each row shows a workout title with delete and edit
 * icons. Deleting writes straight to the database and then has the hosting WorkoutsList activity
 * rebuild the list, so the adapter must be built with that activity. Editing opens
 * EditWorkOutActivity for a result.
 */
package com.ixvivel.exercisetimerpro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.exercisetimerpro.DAO.DatabaseHandler;
import com.ixvivel.exercisetimerpro.R;
import com.ixvivel.exercisetimerpro.activities.EditWorkOutActivity;
import com.ixvivel.exercisetimerpro.activities.WorkoutsList;
import com.ixvivel.exercisetimerpro.entities.WorkOut;

import java.util.List;

public class WorkoutsListAdapter extends BaseAdapter {

    private Activity context;
    private List<WorkOut> workOuts;
    private LayoutInflater inflater;
    private DatabaseHandler db;

    public WorkoutsListAdapter(Activity context, List<WorkOut> workOuts) {
        this.context = context;
        this.workOuts = workOuts;
        // This handler is used only by the delete icon's click listener.
        db = new DatabaseHandler(context);
    }

    @Override
    public int getCount() {
        return workOuts.size();
    }

    @Override
    public Object getItem(int position) {
        return workOuts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift after a deletion.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is fetched on the first getView call and reused for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps its old views, and its title and listeners are replaced below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.activity_workout_custom_list_item, null);

        TextView workOutTitle = (TextView) convertView.findViewById(R.id.workout_title);
        workOutTitle.setText(workOuts.get(position).getTitle());

        ImageView imageView = (ImageView) convertView.findViewById(R.id.delete_imageview);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from a fresh database query indexed by row position, not from
                // workOuts, so this relies on both lists having the same order.
                int workOutID = db.getWorkOuts().get(position).getId();
                db.deleteWorkOut(workOutID);
                ((WorkoutsList) context).setupList();
            }
        });

        ImageView editImageView = (ImageView) convertView.findViewById(R.id.edit_imageview);
        editImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,EditWorkOutActivity.class);
                // The edit screen receives only the row position, and request code 1 identifies
                // the result in the calling activity.
                intent.putExtra("position",position);
                context.startActivityForResult(intent, 1);
            }
        });


        return convertView;
    }
}
