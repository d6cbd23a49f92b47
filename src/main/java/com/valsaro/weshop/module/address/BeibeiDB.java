/*
 * Wraps the local SQLite file beibei.db, which holds one region table of id, name, parent id and
 * alias. It is used to turn region ids into names and to list the child regions of a parent. Each
 * read opens the readable database and logs any SQLiteException instead of throwing, so callers
 * get null or 0. Writes go either through saveRegion, which runs one statement in its own
 * transaction, or through beginTransaction, any number of execSQL calls and then endTransaction,
 * which share mTransactionDB. That second path requires beginTransaction to come first.
 */
package com.valsaro.weshop.module.address;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.valsaro.weshop.utils.BeiBeiLog;

import java.util.ArrayList;
import java.util.List;

public class BeibeiDB {
	private static final String DATABASE_NAME = "beibei.db";
	/**
	 * Passed to the helper; onUpgrade does no migration, so raising this keeps the existing table
	 * unchanged.
	 */
	static int DATABASE_VERSION = 2;
	private static final String TAG = "BeibeiDB";
	private DatabaseHelper helper;
	private Context context;
	/**
	 * Null until beginTransaction runs; execSQL and endTransaction dereference it.
	 */
	private SQLiteDatabase mTransactionDB;

	private final String TABLE_REGION = "region";

	public BeibeiDB(Context context) {
		this.context = context;
		helper = new DatabaseHelper(context);
	}

	public void close() {
		helper.close();
	}

	public void beginTransaction() {
		mTransactionDB = helper.getWritableDatabase();
		mTransactionDB.beginTransaction();
	}

	public void execSQL(String sql) {
		try {
			// A failing statement is logged and skipped, so the other statements in the batch
			// still run and are committed.
			mTransactionDB.execSQL(sql);
		} catch (SQLiteException e) {
			BeiBeiLog.e(TAG, e);
		}
	}

	public void endTransaction() {
		// Always marked successful, so every statement that did not throw is committed.
		mTransactionDB.setTransactionSuccessful();
		mTransactionDB.endTransaction();
	}

	public int saveRegion(String sql) {
		try {
			// Null or empty SQL runs nothing; the method returns 0 in every case.
			if (!TextUtils.isEmpty(sql)) {
				SQLiteDatabase sdb = helper.getWritableDatabase();
				sdb.beginTransaction();
				try {
					sdb.execSQL(sql);
					sdb.setTransactionSuccessful();
				} finally {
					// If execSQL threw, setTransactionSuccessful was skipped, so this rolls back
					// before the outer catch logs the error.
					sdb.endTransaction();
				}
			}
		} catch (SQLiteException e) {
			BeiBeiLog.e(TAG, e);
		}
		return 0;
	}

	class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column order here fixes the indexes used by select * below: 0 id, 1 name, 2
			// parent_id, 3 alias.
			db.execSQL("CREATE TABLE `region` (`id` INTEGER unsigned NOT NULL UNIQUE,`name` varchar(90) NOT NULL,`parent_id` INTEGER unsigned NOT NULL,`alias` varchar(114) NOT NULL);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only logs, so data from an older version stays as it was.
			BeiBeiLog.d(TAG, "onUpgrade " + oldVersion + " " + newVersion);
		}

		private void upgradeFrom2To3(SQLiteDatabase sdb) {
		}

		private void upgradeFrom3To4(SQLiteDatabase sdb) {
		}

	}

	public String getRegionName(int id) {
		String name = null;
		try {
			SQLiteDatabase sdb = helper.getReadableDatabase();
			Cursor cursor = sdb.rawQuery("select name from `region` where id=?;",
					new String[] { String.valueOf(id) });
			// Returns null when the id is not present; id is UNIQUE, so at most one row matches.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				name = cursor.getString(0);
			}
			cursor.close();
		} catch (SQLiteException e) {
			BeiBeiLog.e(TAG, e);
		}
		return name;
	}

	public RegionModel getRegionModel(int id) {
		RegionModel model = null;
		try {
			SQLiteDatabase sdb = helper.getReadableDatabase();
			Cursor cursor = sdb.rawQuery("select * from `region` where id=?;",
					new String[] { String.valueOf(id) });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Builds the model from id, name and parent_id; alias is not read.
				model = new RegionModel(cursor.getString(0), cursor.getString(1),
						cursor.getString(2));
			}
			cursor.close();
		} catch (SQLiteException e) {
			BeiBeiLog.e(TAG, e);
		}
		return model;
	}

	public RegionModel getRegionModel(String name) {
		RegionModel model = null;
		try {
			SQLiteDatabase sdb = helper.getReadableDatabase();
			// Names are not unique, so only the first matching row is used.
			Cursor cursor = sdb.rawQuery("select * from `region` where name=?;",
					new String[] { name });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				model = new RegionModel(cursor.getString(0), cursor.getString(1),
						cursor.getString(2));
			}
			cursor.close();
		} catch (SQLiteException e) {
			BeiBeiLog.e(TAG, e);
		}
		return model;
	}

	public List<RegionModel> getRegionModelList(String parentId) {
		// Stays null rather than empty when the parent has no children or the query fails, so
		// callers must check for null.
		List<RegionModel> modelList = null;
		try {
			SQLiteDatabase sdb = helper.getReadableDatabase();
			Cursor cursor = sdb.rawQuery("select * from `region` where parent_id=?;",
					new String[] { parentId });
			int ct = cursor.getCount();
			if (ct != 0) {
				modelList = new ArrayList<RegionModel>();
				cursor.moveToFirst();
				for (int i = 0; i < ct; i++) {
					RegionModel model = new RegionModel(cursor.getString(0), cursor.getString(1),
							cursor.getString(2));
					modelList.add(model);
					cursor.moveToNext();
				}
				cursor.close();
			} else {
				cursor.close();
			}
		} catch (SQLiteException e) {
			BeiBeiLog.e(TAG, e);
		}
		return modelList;
	}

	public int dumpRegion() {
		int ct = 0;
		try {
			SQLiteDatabase sdb = helper.getReadableDatabase();
			// count(*) always yields one row; the count falls back to 0 only on an error.
			Cursor cursor = sdb.rawQuery("select count(*) as num from `region`;", new String[] {});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ct = cursor.getInt(0);
			}
			cursor.close();
		} catch (SQLiteException e) {
			BeiBeiLog.e(TAG, e);
		}
		return ct;
	}

}
