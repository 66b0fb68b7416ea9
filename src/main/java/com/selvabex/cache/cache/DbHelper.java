/*
 * Opens the app's SQLite database under a fixed name and builds its schema from the process-wide
 * DbTableAarry registry, which the constructor fills with the user, class and class site menu
 * tables under keys 1 to 3. Because the registry is shared, a second DbHelper replaces those
 * entries with tables bound to itself. On first creation each registered table's create statement
 * runs, in ascending key order. On an upgrade every table is dropped and recreated, so all cached
 * rows are lost.
 */
package com.selvabex.cache.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvabex.cache.cache.table.ClassInfoTable;
import com.selvabex.cache.cache.table.ClassSiteMenuTable;
import com.selvabex.cache.cache.table.DbTableAarry;
import com.selvabex.cache.cache.table.Table;
import com.selvabex.cache.cache.table.UserInfoTable;

import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "yanxiaobenbu";
    private DbTableAarry factory;
    public DbHelper(Context context, int dbVersion) {
        super(context, DB_NAME, null, dbVersion);
        initFactory();
    }

    /**
     * 初始化表的工厂
     */
    private void initFactory() {
        factory = DbTableAarry.getInstance();
        factory.put(1, new UserInfoTable(this));
        factory.put(2, new ClassInfoTable(this));
        factory.put(3, new ClassSiteMenuTable(this));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        List<Table> tableList = factory.getAllTable();
        for(Table table : tableList) {
            db.execSQL(table.getCreateText());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<Table> tableList = factory.getAllTable();
        for(Table table : tableList) {
            // Dropping first frees the table name so the create statement that follows does not
            // fail on an existing table.
            db.execSQL(table.getDeleteText());
            db.execSQL(table.getCreateText());
        }
    }

    public DbTableAarry getTableFactory() {
        return factory;
    }
}
