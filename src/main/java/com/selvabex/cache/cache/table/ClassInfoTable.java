/*
 * Caches ClassInfo records in a ClassInfo table, one row per class tagged with a type chosen by
 * the caller. Each class's site menus go to the ClassSiteMenuTable found in the DbHelper registry
 * under key 3. saveClassInfoList inserts all class rows in one transaction and then saves each
 * class's menus through the menu table. getClassInfoList reads the rows of one type and attaches
 * the menus stored under each class id, and clearTable empties both tables. Every column is
 * varchar, including the id and type columns.
 */
package com.selvabex.cache.cache.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvabex.beans.ClassInfo;
import com.selvabex.cache.cache.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class ClassInfoTable extends AbstractTable {

    private static final String TABLE_NAME = "ClassInfo";
    private static final String CLASS_ID = "classid";
    private static final String CLASS_NAME = "classname";
    private static final String GRADE_ID = "gradeid";
    private static final String GRADE_NAME = "gradename";
    private static final String CLASS_SITE_MENU_IDS = "classSiteMenuIds";
    private static final String TYPE = "type";

    /**
     * Filled on first use by initClassSiteMenuTableIfNeed, which each data method calls first; it
     * stays null if nothing is registered under key 3.
     */
    private ClassSiteMenuTable mClassSiteMenuTable;

    public ClassInfoTable(DbHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    public String getCreateText() {
        StringBuilder builder = new StringBuilder();
        builder.append(START)
                .append(TABLE_NAME)
                .append(" ( ").append(CLASS_ID).append(VARCHAR)
                .append(CLASS_NAME).append(VARCHAR)
                .append(GRADE_ID).append(VARCHAR)
                .append(GRADE_NAME).append(VARCHAR)
                .append(CLASS_SITE_MENU_IDS).append(VARCHAR)
                .append(TYPE).append(END_VARCHAR);

        return builder.toString();
    }

    @Override
    public String getDeleteText() {
        return "drop table " + TABLE_NAME;
    }


    public boolean saveClassInfoList(List<ClassInfo> classInfoList, String type) {
        // A null or empty list returns true below without touching the database.
        if (classInfoList != null && classInfoList.size() > 0) {
            initClassSiteMenuTableIfNeed();
            SQLiteDatabase mWriter = null;
            SQLiteStatement stat = null;
            try {
                mWriter = dbHelper.getWritableDatabase();
                StringBuilder builder = new StringBuilder();
                builder.append("insert into ").append(TABLE_NAME).append("(")
                        .append(CLASS_ID).append(",")
                        .append(CLASS_NAME).append(",")
                        .append(GRADE_ID).append(",")
                        .append(GRADE_NAME).append(",")
                        .append(CLASS_SITE_MENU_IDS).append(",")
                        .append(TYPE)
                        .append(" ) values(?,?,?,?,?,?)");
                // Compiled once and rebound for each class; binding a null field throws, which
                // ends in the catch block and a false result.
                stat = mWriter.compileStatement(builder.toString());
                mWriter.beginTransaction();
                for (ClassInfo classInfo : classInfoList) {
                    stat.bindString(1, classInfo.getClassid());
                    stat.bindString(2, classInfo.getClassname());
                    stat.bindString(3, classInfo.getGradeid());
                    stat.bindString(4, classInfo.getGradename());
                    stat.bindString(5, classInfo.getClassSiteMenuIds());
                    stat.bindString(6, type);
                    long id = stat.executeInsert();

                    // A negative row id means the insert failed. Returning here leaves the
                    // transaction open and unmarked, so the endTransaction in the finally block
                    // rolls back every class row from this call.
                    if (id < 0) {
                        return false;
                    }
                }
                mWriter.setTransactionSuccessful();
                // Class rows are committed here, before any menu is written, so a later menu
                // failure returns false while these rows stay saved.
                mWriter.endTransaction();

                for (ClassInfo classInfo : classInfoList) {
                    // Each class's menus are stored under its class id; a null or empty menu list
                    // counts as success.
                    if (!mClassSiteMenuTable.saveClassSiteMenuList(classInfo.getClassSiteMenuList(), classInfo.getClassid())) {
                        return false;
                    }
                }

                return true;
            } catch (Exception e) {
                // Any exception leads to the false below, after the finally block has closed the
                // statement and database.
                e.printStackTrace();
            } finally {
                if (stat != null) {
                    stat.close();
                }
                if (mWriter != null) {
                    try {
                        // the transaction is still open only when the inserts failed; saving the
                        // site menus may have closed the database already
                        if (mWriter.isOpen() && mWriter.inTransaction()) {
                            mWriter.endTransaction();
                        }
                        mWriter.close();
                    } catch (Exception e) {
                    }
                }
            }
            return false;
        }

        // Nothing to save counts as success.
        return true;
    }

    public List<ClassInfo> getClassInfoList(String type) {
        // Runs on the calling thread; the stored menu-id column is not read back, because the
        // menus come from the menu table instead.
        initClassSiteMenuTableIfNeed();
        List<ClassInfo> classInfoList = new ArrayList<>();
        SQLiteDatabase mReader = dbHelper.getReadableDatabase();
        // The type is bound as a query argument; a null type makes rawQuery throw.
        Cursor cursor = mReader.rawQuery("select * from  " + TABLE_NAME + " where " + TYPE + " = ?", new String[]{type});
        while (cursor.moveToNext()) {
            String classId = cursor.getString(cursor.getColumnIndex(CLASS_ID));
            String className = cursor.getString(cursor.getColumnIndex(CLASS_NAME));
            String gradeId = cursor.getString(cursor.getColumnIndex(GRADE_ID));
            String gradeName = cursor.getString(cursor.getColumnIndex(GRADE_NAME));
            // One query on the menu table for each class row found.
            List<ClassInfo.ClassSiteMenu> siteMenuList= mClassSiteMenuTable.getClassSiteMenuList(classId);
            classInfoList.add(new ClassInfo(classId, className, gradeId, gradeName, siteMenuList));
        }
        cursor.close();

        return classInfoList;
    }

    @Override
    public void clearTable() {
        // The two deletes run outside any transaction, class rows first and then all menu rows.
        initClassSiteMenuTableIfNeed();
        SQLiteDatabase mWriter = dbHelper.getWritableDatabase();
        StringBuilder builder = new StringBuilder();
        String sql = builder.append("delete from ").append(TABLE_NAME).toString();

        mWriter.execSQL(sql);

        mClassSiteMenuTable.clearTable();
    }

    private void initClassSiteMenuTableIfNeed() {
        if (mClassSiteMenuTable == null) {
            // Looks the menu table up in the same registry the helper filled, where
            // ClassSiteMenuTable sits under key 3.
            mClassSiteMenuTable = dbHelper.getTableFactory().get(3, ClassSiteMenuTable.class);
        }
    }
}
