/*
 * Stores workouts in SQLite as one row in a workout table (title and lap count) plus two rows in a
 * time table, a work interval with isBreak 0 and a break with isBreak 1, both keyed by the
 * workout's idworkout. addWorkOut inserts the workout row first so that its generated id can key
 * the two time rows. getWorkOuts reads every workout row and fills in its two times through
 * getWorkTime and getBreakTime. updateWorkOut and deleteWorkOut reach both tables through that
 * same id, and each method opens its own database handle.
 */
package com.ixvivel.exercisetimerpro.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixvivel.exercisetimerpro.entities.Time;
import com.ixvivel.exercisetimerpro.entities.WorkOut;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "ParticeAppDatabase";
    private static final String TABLE_WORKOUT = "workout";
    private static final String TABLE_TIME = "time";
    
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which drops both tables and every
     * stored workout with them.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String KEY_TITLE = "title";
    private static final String KEY_ID_WORKOUT = "idworkout";
    private static final String KEY_ID_TIME = "idtime";
    /**
     * Same column name as KEY_ID_WORKOUT, so the time table's foreign key column is also called
     * idworkout and one where clause fits both tables.
     */
    private static final String KEY_ID_WORKOUT_FK = "idworkout";
    private static final String KEY_LAPS = "laps";
    
    private static final String KEY_HOURS = "hours";
    private static final String KEY_MIN = "min";
    private static final String KEY_SEC = "sec";
    private static final String KEY_MS = "ms";
    private static final String KEY_IS_BREAK = "isBreak";
    
    private static final String KEY_TOTAL_TIME = "totaltime";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_WORKOUT_TABLE = "CREATE TABLE " + TABLE_WORKOUT + "("
				+ KEY_ID_WORKOUT + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + KEY_TITLE + " TEXT,"
				+ KEY_LAPS + " INTEGER" + ")";
		
		// The column order here (idtime, idworkout, min, sec, isBreak) fixes the cursor indexes 0
		// to 4 that getWorkTime and getBreakTime read by position.
		String CREATE_TIME_TABLE = "CREATE TABLE " + TABLE_TIME + "("
				+ KEY_ID_TIME + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + KEY_ID_WORKOUT + " INTEGER,"
				+ KEY_MIN + " TEXT," + KEY_SEC + " TEXT," + KEY_IS_BREAK + " INTEGER DEFAULT 0," + "FOREIGN KEY (" + KEY_ID_WORKOUT + ") REFERENCES " + TABLE_WORKOUT + "(" + KEY_ID_WORKOUT + ")" + ")";
		
		db.execSQL(CREATE_WORKOUT_TABLE);
		db.execSQL(CREATE_TIME_TABLE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The time table is dropped first because its foreign key references the workout table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORKOUT);
        onCreate(db);
	}
	
	public void addWorkOut(WorkOut workOut) {
		SQLiteDatabase db = this.getWritableDatabase();        
        ContentValues values = new ContentValues();
        
        values.put(KEY_TITLE, workOut.getTitle());
        values.put(KEY_LAPS, workOut.getLaps());
        
        // insert returns the new row id, or -1 on failure; that id becomes the foreign key of both
        // time rows below.
        int idWorkout = (int) db.insert(TABLE_WORKOUT, null, values);
        // Clearing stops title and laps from reaching the time table, which has no such columns.
        values.clear();
        
        values.put(KEY_MIN, workOut.getWorkTime().getMin());
        values.put(KEY_SEC, workOut.getWorkTime().getSec());
        // isBreak 0 marks this row as the work interval.
        values.put(KEY_IS_BREAK, 0);
        values.put(KEY_ID_WORKOUT, idWorkout);
        db.insert(TABLE_TIME, null, values);
        values.clear();
        
        values.put(KEY_MIN, workOut.getBreakTime().getMin());
        values.put(KEY_SEC, workOut.getBreakTime().getSec());
        // isBreak 1 marks this row as the break interval.
        values.put(KEY_IS_BREAK, 1);
        values.put(KEY_ID_WORKOUT, idWorkout);
        db.insert(TABLE_TIME, null, values);
        values.clear();
        
        
        db.close();
	}
	
	public List<WorkOut> getWorkOuts() {
		List<WorkOut> workOutList = new ArrayList<WorkOut>();
		
		String selectQuery = "SELECT * FROM " + TABLE_WORKOUT;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		cursor.moveToFirst();
		
		while(!cursor.isAfterLast()){
			WorkOut workOut = new WorkOut();
			
			// Indexes follow the onCreate column order: 0 is the id, 1 the title, 2 the laps.
			int idWorkout = cursor.getInt(0);
			workOut.setId(idWorkout);
			workOut.setTitle(cursor.getString(1));
			workOut.setLaps(cursor.getInt(2));
			
			// Each workout costs two more queries on the time table, one per interval.
			workOut.setWorkTime(getWorkTime(idWorkout));
			workOut.setBreakTime(getBreakTime(idWorkout));
			
			workOutList.add(workOut);
			cursor.moveToNext();
		}
		
		cursor.close();
		db.close();
		
		return workOutList;
	}
	
	public Time getWorkTime(int idWorkout) {
		Time time = null;

		// This returns both time rows of the workout, and the loop keeps the first one whose
		// isBreak is 0.
		String selectQuery = "SELECT * FROM " + TABLE_TIME + " WHERE " + KEY_ID_WORKOUT + " = " + idWorkout;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		cursor.moveToFirst();
		
		while(!cursor.isAfterLast()){
			// Column 4 is isBreak.
			if(cursor.getInt(4) == 0){
				time = new Time();
				time.setId(cursor.getInt(0));
				// Hours and milliseconds are not stored, so they are filled with fixed strings.
				time.setHours("00");
				time.setMin(cursor.getString(2));
				time.setSec(cursor.getString(3));
				time.setMs("000");
				
				time.setIsBreak(false);
				time.setIdWorkout(idWorkout);
				
				cursor.close();
				break;
			}
			cursor.moveToNext();
		}
		// Stays null when the workout has no time row with isBreak 0.
		return time;
		

	}
	
	public Time getBreakTime(int idWorkout) {
		Time time = null;

		String selectQuery = "SELECT * FROM " + TABLE_TIME + " WHERE " + KEY_ID_WORKOUT + " = " + idWorkout;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		cursor.moveToFirst();
		
		while(!cursor.isAfterLast()){
			// Matches the break row, isBreak 1, in the same result set that getWorkTime scans.
			if(cursor.getInt(4) == 1){
				time = new Time();
				time.setId(cursor.getInt(0));
				time.setHours("00");
				time.setMin(cursor.getString(2));
				time.setSec(cursor.getString(3));
				time.setMs("000");
				
				time.setIsBreak(true);
				time.setIdWorkout(idWorkout);
				
				cursor.close();
				break;
			}
			cursor.moveToNext();
		}
		// Stays null when the workout has no break row.
		return time;

	}
	
	public void deleteWorkOut(int id){
		Log.v("TAG", "ID Workout = " + id);
		
		SQLiteDatabase db = this.getReadableDatabase();
		// The workout row and its time rows are removed by the same id value.
		db.delete(TABLE_WORKOUT, KEY_ID_WORKOUT + " = " +id, null);
		db.delete(TABLE_TIME, KEY_ID_WORKOUT + " = " +id, null);
		db.close();
	}
	
	public void updateWorkOut(WorkOut workOut){
		
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues newWorkOutVal = new ContentValues();
		newWorkOutVal.put(KEY_TITLE, workOut.getTitle());
		newWorkOutVal.put(KEY_LAPS, workOut.getLaps());
		db.update(TABLE_WORKOUT, newWorkOutVal, KEY_ID_WORKOUT + " = " +workOut.getId(), null);
		newWorkOutVal.clear();
		
		newWorkOutVal.put(KEY_MIN, workOut.getWorkTime().getMin());
		newWorkOutVal.put(KEY_SEC, workOut.getWorkTime().getSec());
		// The where clause picks only the work row; for id 3 it reads "idworkout = 3 and isBreak =
		// 0".
		db.update(TABLE_TIME, newWorkOutVal, KEY_ID_WORKOUT + " = " +workOut.getId() + " and " + KEY_IS_BREAK + " = " + 0, null);
		newWorkOutVal.clear();
        
		newWorkOutVal.put(KEY_MIN, workOut.getBreakTime().getMin());
		newWorkOutVal.put(KEY_SEC, workOut.getBreakTime().getSec());
		// Same update for the break row, with isBreak = 1 in the where clause.
		db.update(TABLE_TIME, newWorkOutVal, KEY_ID_WORKOUT + " = " +workOut.getId() + " and " + KEY_IS_BREAK + " = " + 1, null);
		newWorkOutVal.clear();

		db.close();
	}
	
}
