/*
 * Stores class site menu entries, one row per menu with its id, its name and the id of the class
 * it belongs to, which ClassInfoTable writes and reads by class id. Saves insert a whole list in
 * one transaction through a single compiled statement and close the database afterward. Reads and
 * clears run plain SQL on the calling thread.
 */
package com.selvabex.cache.cache.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.selvabex.beans.ClassInfo;
import com.selvabex.cache.cache.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class ClassSiteMenuTable extends AbstractTable {

    private static final String TABLE_NAME = "ClassSiteMenu";
    private static final String MENU_ID = "menuid";
    private static final String MENU_NAME = "menuname";
    private static final String CLASS_ID = "classid";


    public ClassSiteMenuTable(DbHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    public String getCreateText() {
        StringBuilder builder = new StringBuilder();
        builder.append(START)
                .append(TABLE_NAME)
                .append(" ( ").append(MENU_ID).append(VARCHAR)
                .append(MENU_NAME).append(VARCHAR)
                .append(CLASS_ID).append(END_VARCHAR);

        return builder.toString();
    }

    @Override
    public String getDeleteText() {
        return "drop table " + TABLE_NAME;
    }


    public boolean saveClassSiteMenuList(List<ClassInfo.ClassSiteMenu> classSiteMenuList, String classId) {

        // A null or empty list returns true below without opening the database.
        if (classSiteMenuList != null && classSiteMenuList.size() > 0) {
            SQLiteDatabase mWriter = null;
            SQLiteStatement stat = null;
            try {
                mWriter = dbHelper.getWritableDatabase();
                StringBuilder builder = new StringBuilder();
                builder.append("insert into ").append(TABLE_NAME).append(" ( ").append(MENU_ID).append(",")
                        .append(MENU_NAME).append(",").append(CLASS_ID).append(" ) values(?,?,?)");
                // The statement is compiled once and rebound for each menu; binding a null menu
                // id, name or class id throws and ends in the catch block.
                stat = mWriter.compileStatement(builder.toString());
                mWriter.beginTransaction();
                for (ClassInfo.ClassSiteMenu classSiteMenu : classSiteMenuList) {

                    stat.bindString(1, classSiteMenu.getMenuid());
                    stat.bindString(2, classSiteMenu.getNmenuname());
                    stat.bindString(3, classId);

                    long id = stat.executeInsert();
                    // A negative row id means the insert failed; returning here skips
                    // setTransactionSuccessful, so the endTransaction in finally rolls back the
                    // earlier rows of this list.
                    if (id < 0) {
                        return false;
                    }
                }
                // Marking success before returning lets the endTransaction in finally commit the
                // rows instead of rolling them back.
                mWriter.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stat != null) {
                    stat.close();
                }
                if (mWriter != null) {
                    try {
                        // This runs whether the method returned true or false, and it is what
                        // commits or rolls back the list.
                        mWriter.endTransaction();
                        // This closes the database object the helper shares, which ClassInfoTable
                        // also writes through. The helper's next getWritableDatabase or
                        // getReadableDatabase call opens it again.
                        mWriter.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only after an exception, so any rows from this list were rolled back.
            return false;
        }

        return true;

    }


    public List<ClassInfo.ClassSiteMenu> getClassSiteMenuList(String classId) {
        List<ClassInfo.ClassSiteMenu> classSiteMenuList = new ArrayList<>();
        SQLiteDatabase mReader = dbHelper.getReadableDatabase();
        // Rows are matched by class id bound as an argument; with no order by clause, the menus
        // come back in whatever order SQLite returns them.
        Cursor cursor = mReader.rawQuery("select * from  " + TABLE_NAME + " where " + CLASS_ID + " = ?", new String[]{classId});
        while (cursor.moveToNext()) {
            String menuId = cursor.getString(cursor.getColumnIndex(MENU_ID));
            String menuName = cursor.getString(cursor.getColumnIndex(MENU_NAME));

            classSiteMenuList.add(new ClassInfo.ClassSiteMenu(menuId, menuName));
        }
        cursor.close();

        return classSiteMenuList;
    }

    @Override
    public void clearTable() {
        // Deletes the menu rows of every class, not just one.
        SQLiteDatabase mWriter = dbHelper.getWritableDatabase();
        StringBuilder builder = new StringBuilder();
        String sql = builder.append("delete from ").append(TABLE_NAME).toString();

        mWriter.execSQL(sql);
    }
}
