/*
 * Caches one logged-in user's profile in a SQLite table and keeps that user's class and master
 * lists in a companion ClassInfoTable. saveUserInfo writes one row of scalar fields and permission
 * flags, then passes both lists to ClassInfoTable under the tags "class" and "master". getUserInfo
 * reads the first row back and rebuilds both lists using the same tags. The companion table comes
 * from the helper's table factory on first use, and every public method that touches it fetches it
 * first. clearTable empties both tables together.
 */
package com.selvabex.cache.cache.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selvabex.beans.ClassInfo;
import com.selvabex.beans.UserInfo;
import com.selvabex.cache.cache.DbHelper;

import java.util.List;

public class UserInfoTable extends AbstractTable {
	/**
	 * Companion table for the class and master lists; it stays null until initClassInfoTableIfNeed
	 * first runs.
	 */
	private ClassInfoTable mClassInfoTable;
	
	private static final String TABLE_NAME = "UserInfo";
	private static final String SESSION_KEY = "session_key";
	private static final String ID = "id";
	private static final String HEAD_PIC = "headPic";
	private static final String USER_NAME = "username";
	private static final String NAME = "name";
	private static final String USER_TYPE = "userType";
	private static final String REPAIR_ADMIN = "repair_admin";
	private static final String NOTICE_ADMIN = "notice_admin";
	private static final String LEAVE_ADMIN = "leave_admin";
	private static final String PROPERTY_ADMIN = "property_admin";
	private static final String IS_BOSS = "is_boss";
	private static final String CLASS_INFO_LIST = "classInfoList";
	private static final String MASTER_INFO_LIST = "masterInfoList";
	

	private static final String TAG = UserInfoTable.class.getSimpleName();

	public UserInfoTable(DbHelper dbHelper) {
		super(dbHelper);
		
	}

	@Override
	public String getCreateText() {
		StringBuilder sb = new StringBuilder();
		// The flag columns are declared boolean, a type name SQLite accepts, so the values are
		// stored as 1 or 0 and read back with getInt.
		sb.append("create table ").append(TABLE_NAME).append(" ( ")
				.append(SESSION_KEY).append(" varchar,").append(ID)
				.append(" varchar,").append(HEAD_PIC).append(" varchar,")
				.append(USER_NAME).append(" varchar,").append(NAME)
				.append(" varchar,").append(USER_TYPE).append(" varchar,")
				.append(REPAIR_ADMIN).append(" boolean,").append(NOTICE_ADMIN)
				.append(" boolean,").append(LEAVE_ADMIN).append(" boolean,")
				.append(PROPERTY_ADMIN).append(" boolean,").append(IS_BOSS)
				.append(" integer,").append(CLASS_INFO_LIST).append(" varchar,").append(MASTER_INFO_LIST).append(" varchar)");
		return sb.toString();
	}

	@Override
	public String getDeleteText() {
		// onUpgrade drops the table; clearTable deletes its rows with "delete from" instead.
		return "drop table " + TABLE_NAME;
	}
	
	/**
	 * 
	 * @param user
	 * @return 成功与否
	 */
	
	public boolean saveUserInfo(UserInfo user){
		boolean ret = false;
		
		// This runs first because the list saves further down dereference mClassInfoTable.
		initClassInfoTableIfNeed();
		
		// A null user writes nothing and returns false.
		if(user == null){
			ret = false;
		}else{
			ContentValues values = new ContentValues();
			values.put(SESSION_KEY, user.getSession_key());
			values.put(ID, user.getId());
			values.put(HEAD_PIC, user.getHeadPic());
			values.put(USER_NAME, user.getUsername());
			values.put(NAME, user.getName());
			values.put(USER_TYPE, user.getUserType());
			values.put(REPAIR_ADMIN, user.isHasRepairAdmin());
			values.put(NOTICE_ADMIN, user.isHasNoticeAdmin());
			values.put(LEAVE_ADMIN, user.isHasLeaveAdmin());
			values.put(PROPERTY_ADMIN, user.isHasPropertyAdmin());
			values.put(IS_BOSS, user.getIsBoss());
			// The id strings go into text columns here, but getUserInfo rebuilds the lists from
			// ClassInfoTable rather than from these columns.
			values.put(CLASS_INFO_LIST, user.getClassInfoIds());
			values.put(MASTER_INFO_LIST, user.getMasterInfoIds());
			
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// This adds a new row alongside any rows already present, and getUserInfo reads back
			// only the first row returned.
			db.insert(TABLE_NAME, null, values);
			
			if (user.getMasterInfoList() != null && user.getMasterInfoList().size() > 0) {
				Log.e(TAG, "userInfo.getMasterInfoList().size=" +user.getMasterInfoList().size());
			}else {
				Log.e(TAG, "userInfo.getMasterInfoList()==null");
			}
			
			// The tags "class" and "master" keep the two lists apart inside ClassInfoTable, so
			// they must match the tags passed to getClassInfoList in getUserInfo.
			mClassInfoTable.saveClassInfoList(user.getClassInfoList(),
					"class");
			mClassInfoTable.saveClassInfoList(user.getMasterInfoList(),
					"master");
			
			Log.e(TAG, "存储成功");
			
			
			ret = true;
			
		}
		return ret;
		
	}
	/**
	 * 
	 * @return 缓存的用户信息，没有时为null
	 */
	
	public UserInfo getUserInfo(){
		initClassInfoTableIfNeed();
		
		UserInfo userInfo = null;
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
		
		// An empty table skips this block, and the method returns null.
		if(cursor.moveToFirst()){
			
			String session_key = cursor.getString(cursor.getColumnIndex(SESSION_KEY));
			String id = cursor.getString(cursor.getColumnIndex(ID));
			String headPic = cursor.getString(cursor.getColumnIndex(HEAD_PIC));
			String username = cursor.getString(cursor.getColumnIndex(USER_NAME));
			String name = cursor.getString(cursor.getColumnIndex(NAME));
			String userType = cursor.getString(cursor.getColumnIndex(USER_TYPE));
			boolean hasRepairAdmin = false;
			// Each flag is stored as an integer and any nonzero value becomes true, so a stored 1
			// gives hasRepairAdmin true and a stored 0 gives false.
			int repairAdmin = cursor.getInt(cursor.getColumnIndex(REPAIR_ADMIN));
			if(repairAdmin == 0){
				hasRepairAdmin = false;
			}else{
				hasRepairAdmin = true;
			}
			boolean hasNoticeAdmin = false;
			int noticeAdmin = cursor.getInt(cursor.getColumnIndex(NOTICE_ADMIN));
			if(noticeAdmin == 0){
				hasNoticeAdmin = false;
			}else{
				hasNoticeAdmin = true;
			}
			boolean hasLeaveAdmin = false;
			int leaveAdmin = cursor.getInt(cursor.getColumnIndex(LEAVE_ADMIN));
			if(leaveAdmin == 0){
				hasLeaveAdmin = false;
			}else{
				hasLeaveAdmin = true;
			}
			boolean hasPropertyAdmin = false;
			int propertyAdmin = cursor.getInt(cursor.getColumnIndex(PROPERTY_ADMIN));
			if(propertyAdmin == 0){
				hasPropertyAdmin = false;
			}else{
				hasPropertyAdmin = true;
			}
			int isBoss = cursor.getInt(cursor.getColumnIndex(IS_BOSS));
			
			// The lists are looked up by tag, with the same tags saveUserInfo used when storing
			// them.
			List<ClassInfo> classInfoList = mClassInfoTable.getClassInfoList("class");
			List<ClassInfo> masterInfoList = mClassInfoTable.getClassInfoList("master");
			
			if (classInfoList != null && classInfoList.size() > 0) {
				Log.e(TAG, "classInfoList.size="+classInfoList.size());
			}else {
				Log.e(TAG, "classInfoList==null");
			}
			if (masterInfoList != null && masterInfoList.size() > 0) {
				Log.e(TAG, "masterInfoList.size="+masterInfoList.size());
			}else {
				Log.e(TAG, "masterInfoList==null");
			}
			
			
			
			// userType and isBoss are not constructor arguments, so they are set after
			// construction.
			userInfo = new UserInfo(session_key, id, headPic, username, name,hasRepairAdmin,hasNoticeAdmin,hasLeaveAdmin,hasPropertyAdmin,classInfoList,masterInfoList);
			userInfo.setUserType(userType);
			userInfo.setIsBoss(isBoss);
			
		}
		// The cursor is closed on both paths, whether or not a row was found.
		cursor.close();
		return userInfo;
	}
	
	/**
	 * Fetches the companion table from the helper's table factory on first use and keeps it, so
	 * later calls reuse the same instance.
	 */
	private void initClassInfoTableIfNeed() {
		if (mClassInfoTable == null) {
			mClassInfoTable = dbHelper.getTableFactory().get(
					2, ClassInfoTable.class);
		}

	}
	@Override
	public void clearTable() {
		initClassInfoTableIfNeed();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Clears this table's rows and then the companion lists, so a later getUserInfo finds
		// neither.
		db.execSQL("delete from "+ TABLE_NAME);
		
		mClassInfoTable.clearTable();
		
	}

}
