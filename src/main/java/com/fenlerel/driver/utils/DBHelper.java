/*
 * Keeps the app's local SQLite database "db_icue_driver" of seven text tables: one login pair,
 * session employee details, JSON swipe records tagged by type, JSON offline coordinates tagged by
 * status, student drop points, student present flags, and driver and helper attendance rows. Each
 * public method gets the shared database from SQLiteOpenHelper and runs one insert, query, update
 * or delete; the query methods close their cursor in a finally block. Offline coordinate rows
 * follow a status cycle: they are inserted as NEW, relabelled in bulk by status, read back by one
 * status or by NEW and MARK together, and deleted oldest first by count.
 */
package com.fenlerel.driver.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenlerel.driver.dto.DriverHelperDetails;
import com.fenlerel.driver.dto.EmpInfo;
import com.fenlerel.driver.dto.Login;
import com.fenlerel.driver.dto.StudentDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {

	/*
	 * 1. Login credentials
	 */
	private static final String TABLE_NAME_1 = "TB_LOGIN";
	/**
	 * The only public column constant; every other table and column name stays private to this
	 * class.
	 */
	public static final String COLUMN_1_1 = "username";
	private static final String COLUMN_1_2 = "password";
	/*
	 * 2. SWIPE RECORDS
	 */
	private static final String TABLE_NAME_2 = "TB_SWIPED_DETAILS";
	/**
	 * Tag written by insertSwipedDetailsInDB; getSwipedDetailsFromDB returns only the rows whose
	 * tag is exactly "student".
	 */
	private static final String COLUMN_2_1 = "type";
	/**
	 * Holds a JSONObject serialised with toString, which the readers parse back from column index
	 * 1.
	 */
	private static final String COLUMN_2_2 = "swipedetails";
	/*
	 * 3. Session details
	 */
	private static final String TABLE_NAME_3 = "TB_SESSION";
	/**
	 * Also the first column of TB_STUDENTS_PRESENT and TB_DRIVER_HELPER_ATTENDANCE, so cursor
	 * index 0 in those tables is this id.
	 */
	private static final String COLUMN_3_1 = "Id";
	private static final String COLUMN_3_2 = "FirstName";
	private static final String COLUMN_3_3 = "LastName";
	private static final String COLUMN_3_4 = "Mobile";
	/**
	 * Also read on its own by getSessionVehicleNumberFromDB.
	 */
	private static final String COLUMN_3_5 = "VehicleNumber";
	/*
	 * 4. Offline coordinates details
	 */
	private static final String TABLE_NAME_4 = "TB_OFFLINE_COORDINATES";
	/**
	 * Declared with a CURRENT_TIMESTAMP default, but insertOfflineCoordinatesDetailsFromDB always
	 * supplies its own "HH:mm" text, so stored values hold only hour and minute, for example
	 * 14:05.
	 */
	private static final String COLUMN_4_1 = "timestamp";
	/**
	 * Column index 1 in this table; every coordinate reader parses this index as JSON.
	 */
	private static final String COLUMN_4_2 = "offlinecoordinates";
	/**
	 * Set to "NEW" on insert and replaced through updateOfflineCoordinatesDetailsFromDB;
	 * getRemainingOfflineCoordinatesDetailsFromDB selects the values "NEW" and "MARK".
	 */
	private static final String COLUMN_4_3 = "status";

	private static final String DATA_BASE_NAME = "db_icue_driver";
	/**
	 * Any change to this number reaches onUpgrade, which drops and recreates all seven tables, so
	 * stored rows do not survive a version change.
	 */
	private static final int DATA_BASE_VERSION = 3;
	/*
	 * 5. Students attendance from drop points
	 */
	private static final String TABLE_NAME_5 = "TB_STUDENTS_ATTENDANCE";

	private static final String COLUMN_5_1 = "student_drop_point";
	private static final String COLUMN_5_2 = "student_name";
	/*
	 * 6. Present details
	 */
	private static final String TABLE_NAME_6 = "TB_STUDENTS_PRESENT";

	/**
	 * Column index 1 in TB_STUDENTS_PRESENT; only the text "true", in any letter case, reads back
	 * as swiped.
	 */
	private static final String COLUMN_6_2 = "student_status";
	/*
	 * 7. Driver Helper attendance
	 */
	private static final String TABLE_NAME_7 = "TB_DRIVER_HELPER_ATTENDANCE";

	/**
	 * Holds the type text that the two readers filter on, "driver" or "helper".
	 */
	private static final String COLUMN_7_2 = "type";
	/**
	 * Column index 2 in this table; the readers compare it case-insensitively with "true".
	 */
	private static final String COLUMN_7_3 = "status";
	private static final String COLUMN_7_4 = "identificationId";


	public DBHelper(Context context) {
		super(context, DATA_BASE_NAME, null, DATA_BASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns are created in the listed order, and several readers depend on it by using
		// positional indexes such as getString(1) or getString(2) instead of column names.
		db.execSQL("create table " + TABLE_NAME_1 + " (" + COLUMN_1_1 + " text, " + COLUMN_1_2 + " text)");
		db.execSQL("create table " + TABLE_NAME_2 + " (" + COLUMN_2_1 + " text, " + COLUMN_2_2 + " text)");
		db.execSQL("create table " + TABLE_NAME_3 + " (" + COLUMN_3_1 + " text, " + COLUMN_3_2 + " text, " + COLUMN_3_3 + " text, " + COLUMN_3_4 + " text, " + COLUMN_3_5 + " text)");
		db.execSQL("create table " + TABLE_NAME_4 + " (" + COLUMN_4_1 + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " + COLUMN_4_2 + " text, " + COLUMN_4_3 + " text)");
		db.execSQL("create table "+TABLE_NAME_5+" ("+COLUMN_5_1+" text, "+COLUMN_5_2+" text)");
		// The first column reuses the "Id" name from the session table.
		db.execSQL("create table "+TABLE_NAME_6+" ("+COLUMN_3_1+" text, "+COLUMN_6_2+" text)");
		db.execSQL("create table "+TABLE_NAME_7+" ("+COLUMN_3_1+" text,"+COLUMN_7_2+" text, "+COLUMN_7_3+" text,"+COLUMN_7_4+" text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Drops every table whatever oldVersion and newVersion are, then onCreate rebuilds the
		// empty schema; there is no step-by-step migration.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_1);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_2);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_3);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_4);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_5);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_6);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_7);
		onCreate(sqLiteDatabase);
	}

	/**
	 * Appends a row without removing older ones; getLoginDetailsFromDB reads only the first row
	 * returned, so replacing credentials needs deleteLoginDetailsFromDB first, otherwise the
	 * earlier pair keeps being returned.
	 */
	public void insertLoginDetailsInDB(String username, String password) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_1_1, username);
		contentValues.put(COLUMN_1_2, password);
		db.insert(TABLE_NAME_1, null, contentValues);
	}

	/**
	 * Appends one row per call; inserting the same id twice gives two rows and two entries from
	 * getPresentDetailsFromDB.
	 */
	public void insertPresentDetailsInDB(String id, String studentStatus) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_3_1, id);
		contentValues.put(COLUMN_6_2, studentStatus);
		db.insert(TABLE_NAME_6, null, contentValues);
	}

	/**
	 * Builds one StudentDetails per row from positional columns 0 and 1. A row whose status is
	 * null throws inside the inner try, where it is logged and skipped while the loop continues;
	 * an empty table gives an empty list.
	 */
	public ArrayList<StudentDetails> getPresentDetailsFromDB() {
		Cursor cursor = null;
		ArrayList<StudentDetails> presentDetails;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String str = "select * from " + TABLE_NAME_6;
			cursor = db.rawQuery(str, null);
			presentDetails = new ArrayList<>();
			if (cursor.moveToFirst()) {
				do {
					try {
						StudentDetails data = new StudentDetails();
						data.setId(cursor.getString(0));
						// Example: "TRUE" or "true" sets swiped to true, while "false", "1" or
						// "yes" all set it to false.
						if (cursor.getString(1).equalsIgnoreCase("true")) {
							data.setSwiped(true);
						} else {
							data.setSwiped(false);
						}
						presentDetails.add(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return presentDetails;
	}

	/**
	 * Returns a new Login even when the table is empty, with its fields left unset; only the first
	 * row is read.
	 */
	public Login getLoginDetailsFromDB() {
		Cursor rs = null;
		Login loginDB;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String str = "select * from " + TABLE_NAME_1;
			rs = db.rawQuery(str, null);
			loginDB = new Login();
			if (rs.moveToFirst()) {
				loginDB.setUsername(rs.getString(rs.getColumnIndex(COLUMN_1_1)));
				loginDB.setPassword(rs.getString(rs.getColumnIndex(COLUMN_1_2)));
			}
		} finally {
			if (rs != null)
				rs.close();
		}
		return loginDB;
	}

	/**
	 * Removes all rows and returns how many were deleted.
	 */
	public Integer deleteLoginDetailsFromDB() {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(TABLE_NAME_1, null, null);
	}

	/**
	 * Appends a row; getSessionFromDB and getSessionVehicleNumberFromDB read only the first row,
	 * so an older session row shadows a newer one until deleteSessionDetailsFromDB runs.
	 */
	public void insertSessionDetailsInDB(EmpInfo empInfo) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_3_1, empInfo.getId());
		contentValues.put(COLUMN_3_2, empInfo.getFirstName());
		contentValues.put(COLUMN_3_3, empInfo.getLastName());
		contentValues.put(COLUMN_3_4, empInfo.getMobile());
		contentValues.put(COLUMN_3_5, empInfo.getVehicleNumber());
		db.insert(TABLE_NAME_3, null, contentValues);
	}

	/**
	 * insertOrThrow lets a failed insert reach the catch, so the result is the new rowid, or -1 on
	 * SQLException; the initial 0 is always overwritten before it is returned.
	 */
	public long insertSwipedDetailsInDB(String type, JSONObject data) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_2_1, type);
		contentValues.put(COLUMN_2_2, data.toString());
		long id = 0;
		try {
			id = db.insertOrThrow(TABLE_NAME_2, null, contentValues);
		} catch (SQLException e) {
			e.printStackTrace();
			id = -1;
		}
		return id;
	}

	/**
	 * Synchronised, like the update method, on this instance, so an insert and a bulk status
	 * change do not interleave; the reader methods are not synchronised.
	 */
	public synchronized void insertOfflineCoordinatesDetailsFromDB(JSONObject data) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_4_1, (new SimpleDateFormat("HH:mm", Locale.getDefault())).format(new Date()));
		contentValues.put(COLUMN_4_2, data.toString());
		// Every new coordinate row starts as "NEW".
		contentValues.put(COLUMN_4_3, "NEW");
		db.insert(TABLE_NAME_4, null, contentValues);
	}

	// moves every row having status fromStatus to status toStatus
	public synchronized void updateOfflineCoordinatesDetailsFromDB(String fromStatus, String toStatus) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_4_3, toStatus);
		Cursor cursor = null;
		try {
			// The bound arguments fill the placeholders in order, toStatus for SET and fromStatus
			// for WHERE; for example, fromStatus "NEW" and toStatus "MARK" relabel every NEW row.
			cursor = db.rawQuery("update " + TABLE_NAME_4 + " SET " + COLUMN_4_3 + " = ? WHERE " + COLUMN_4_3 + " = ?",
					new String[]{String.valueOf(toStatus), String.valueOf(fromStatus)});
			// A cursor from rawQuery runs its statement only when it is first moved, so this call
			// is what performs the update.
			cursor.moveToFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Null when there is no session row; otherwise the vehicle number of the first row.
	 */
	public String getSessionVehicleNumberFromDB() {
		Cursor rs = null;
		String vehicleNumber;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String str = "select * from " + TABLE_NAME_3;
			rs = db.rawQuery(str, null);
			vehicleNumber = rs.moveToFirst() ? rs.getString(rs.getColumnIndex(COLUMN_3_5)) : null;
		} finally {
			if (rs != null)
				rs.close();
		}
		return vehicleNumber;
	}

	/**
	 * Follows the same first-row rule as getLoginDetailsFromDB: an empty table gives an EmpInfo
	 * with nothing set.
	 */
	public EmpInfo getSessionFromDB() {
		Cursor rs = null;
		EmpInfo empInfo;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String str = "select * from " + TABLE_NAME_3;
			rs = db.rawQuery(str, null);
			empInfo = new EmpInfo();
			if (rs.moveToFirst()) {
				empInfo.setId(rs.getString(rs.getColumnIndex(COLUMN_3_1)));
				empInfo.setFirstName(rs.getString(rs.getColumnIndex(COLUMN_3_2)));
				empInfo.setLastName(rs.getString(rs.getColumnIndex(COLUMN_3_3)));
				empInfo.setMobile(rs.getString(rs.getColumnIndex(COLUMN_3_4)));
				empInfo.setVehicleNumber(rs.getString(rs.getColumnIndex(COLUMN_3_5)));
			}
		} finally {
			if (rs != null)
				rs.close();
		}
		return empInfo;
	}

	/**
	 * Parses column 1 of each "student" row into a JSONObject; rows that fail to parse are logged
	 * and left out, so the array can be shorter than the row count.
	 */
	public JSONArray getSwipedDetailsFromDB() {
		Cursor rs = null;
		JSONArray swipedDetails;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String str = "select * from " + TABLE_NAME_2 + " WHERE " + COLUMN_2_1 + "= ?";
			rs = db.rawQuery(str, new String[]{"student"});
			swipedDetails = new JSONArray();
			if (rs.moveToFirst()) {
				do {
					JSONObject singleswipe;
					try {
						singleswipe = new JSONObject(rs.getString(1));
						swipedDetails.put(singleswipe);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (rs.moveToNext());
			}
		} finally {
			if (rs != null)
				rs.close();
		}
		return swipedDetails;
	}

	/**
	 * Returns every coordinate row whatever its status, in the order the query yields them; rows
	 * with invalid JSON are dropped.
	 */
	public JSONArray getOfflineCoordinatesDetailsFromDB() {
		Cursor rs = null;
		JSONArray offlineCoordinatesDetails;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String str = "select * from " + TABLE_NAME_4;
			rs = db.rawQuery(str, null);
			offlineCoordinatesDetails = new JSONArray();
			if (rs.moveToFirst()) {
				do {
					JSONObject singleswipe;
					try {
						singleswipe = new JSONObject(rs.getString(1));
						offlineCoordinatesDetails.put(singleswipe);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (rs.moveToNext());
			}
		} finally {
			if (rs != null)
				rs.close();
		}
		return offlineCoordinatesDetails;
	}

	/**
	 * Unlike the other readers, it returns null when the query throws SQLException, so a null
	 * result (failure) differs from an empty array (no matching rows).
	 */
	public JSONArray getSelectedOfflineCoordinatesDetailsFromDB(String status) {
		Cursor rs = null;
		JSONArray offlineCoordinatesDetails;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String str = "select * from " + TABLE_NAME_4 + " WHERE " + COLUMN_4_3 + "= ?";
			rs = db.rawQuery(str, new String[]{status});
			offlineCoordinatesDetails = new JSONArray();
			if (rs.moveToFirst()) {
				do {
					JSONObject singleswipe;
					try {
						singleswipe = new JSONObject(rs.getString(1));
						offlineCoordinatesDetails.put(singleswipe);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (rs.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (rs != null)
				rs.close();
		}
		return offlineCoordinatesDetails;
	}

	/**
	 * Selects rows still labelled NEW or MARK; on SQLException it returns whatever was collected
	 * so far, possibly an empty array, instead of null.
	 */
	public JSONArray getRemainingOfflineCoordinatesDetailsFromDB() {
		Cursor rs = null;
		JSONArray offlineCoordinatesDetails = new JSONArray();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String str = "select * from " + TABLE_NAME_4 + " WHERE "
					+ COLUMN_4_3 + " IN ('NEW','MARK')";
			rs = db.rawQuery(str, null);
			if (rs.moveToFirst()) {
				do {
					JSONObject singleswipe;
					try {
						singleswipe = new JSONObject(rs.getString(1));
						offlineCoordinatesDetails.put(singleswipe);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (rs.moveToNext());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				rs.close();
		}
		return offlineCoordinatesDetails;
	}

	public Integer deleteSessionDetailsFromDB() {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(TABLE_NAME_3, null, null);
	}

	public Integer deleteSwipeDetailsFromDB() {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(TABLE_NAME_2, null, null);
	}

	public Integer deleteOfflineCoordinatesDetailsFromDB() {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(TABLE_NAME_4, null, null);
	}

	/**
	 * Deletes the count rows with the smallest rowids, the earliest inserted that remain, whatever
	 * their status. For example, with rowids 3, 4, 7 and 9, a count of "2" removes 3 and 4. Errors
	 * are logged, not thrown.
	 */
	public void deleteSelectedOfflineCoordinatesDetailsFromDB(String count) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String str = "delete from " + TABLE_NAME_4 + " WHERE rowid IN (select rowid from " + TABLE_NAME_4 + " ORDER BY rowid ASC LIMIT ?)";
			db.execSQL(str, new String[]{String.valueOf(count)});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears TB_STUDENTS_PRESENT and returns the number of rows removed.
	 */
	public Integer deleteAttenedFromDB() {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(TABLE_NAME_6, null, null);
	}


	public void insertAttancesStudent(String drop_point, String student_name) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_5_1, drop_point);
		contentValues.put(COLUMN_5_2, student_name);
		db.insert(TABLE_NAME_5, null, contentValues);
	}

	/**
	 * The parameter order differs from the column order: id goes to column 0, type to 1, status to
	 * 2 and identification to 3.
	 */
	public void insertDriverDetailsInDB(String type, String id, String status, String identification) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_3_1, id);
		contentValues.put(COLUMN_7_2, type);
		contentValues.put(COLUMN_7_3, status);
		contentValues.put(COLUMN_7_4, identification);
		db.insert(TABLE_NAME_7, null, contentValues);
	}

	/**
	 * Reads rows whose type equals "driver" and maps column 2 to the swiped flag; identificationId
	 * is not read, and rows with a null status are logged and skipped.
	 */
	public ArrayList<DriverHelperDetails> getDriverDetailsFromDB() {
		Cursor cursor = null;
		ArrayList<DriverHelperDetails> driverHelperDetails;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String str = "select * from " + TABLE_NAME_7 + " WHERE " + COLUMN_7_2 + " = ?";
			cursor = db.rawQuery(str, new String[]{"driver"});
			driverHelperDetails = new ArrayList<>();
			if (cursor.moveToFirst()) {
				do {
					try {
						DriverHelperDetails data = new DriverHelperDetails();
						data.setId(cursor.getString(0));
						if (cursor.getString(2).equalsIgnoreCase("true")) {
							data.setSwiped(true);
						} else {
							data.setSwiped(false);
						}
						driverHelperDetails.add(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return driverHelperDetails;
	}

	/**
	 * Works like getDriverDetailsFromDB, but for rows typed "helper".
	 */
	public ArrayList<DriverHelperDetails> getHelperDetailsFromDB() {
		Cursor cursor = null;
		ArrayList<DriverHelperDetails> driverHelperDetails;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String str = "select * from " + TABLE_NAME_7 + " WHERE " + COLUMN_7_2 + " = ?";
			cursor = db.rawQuery(str, new String[]{"helper"});
			driverHelperDetails = new ArrayList<>();
			if (cursor.moveToFirst()) {
				do {
					try {
						DriverHelperDetails data = new DriverHelperDetails();
						data.setId(cursor.getString(0));
						if (cursor.getString(2).equalsIgnoreCase("true")) {
							data.setSwiped(true);
						} else {
							data.setSwiped(false);
						}
						driverHelperDetails.add(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return driverHelperDetails;
	}
}
