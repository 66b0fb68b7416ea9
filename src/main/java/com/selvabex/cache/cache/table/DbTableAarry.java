/*
 * Process-wide registry that maps integer keys to Table objects in a SparseArray; DbHelper fills
 * it, and the tables and DbManager read from it. Putting an existing key replaces its table.
 * getAllTable and getAllKey return entries in ascending key order, which is the order SparseArray
 * keeps.
 */
package com.selvabex.cache.cache.table;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class DbTableAarry implements TableArray {

    private static final String TAG = DbTableAarry.class.getSimpleName();

    private static volatile DbTableAarry instance = null;
    private SparseArray<Table> tableArray;

    private DbTableAarry() {
        tableArray = new SparseArray<Table>();
    }

    public static DbTableAarry getInstance() {
        if(instance == null) {
            synchronized (DbTableAarry.class) {
                if(instance == null) {
                    instance = new DbTableAarry();
                }
            }
        }
        return instance;
    }

    @Override
    public void put(int key, Table value) {
        tableArray.put(key, value);
    }

    @Override
    public Table get(int key) {
        return tableArray.get(key);
    }

    public<T> T get(int key, Class<T> clazz) {
        try {
            // The cast is unchecked and erased, so it cannot fail here. A wrong type shows up as a
            // ClassCastException where the caller stores the result, and a missing key returns
            // null.
            return (T)tableArray.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public List<Table> getAllTable() {
        List<Table> tableList = new ArrayList<>();
        for(int i = 0;i < tableArray.size();i ++){
            Log.e(TAG, "i=" + i);
            tableList.add(tableArray.valueAt(i));
            // Calls getCreateText on every table just to log it, so a table whose text is null
            // would fail at this point.
            Log.e(TAG, tableArray.valueAt(i).getCreateText());
        }
        return tableList;
    }

    public List<Integer> getAllKey() {
        List<Integer> tableList = new ArrayList<>();
        for(int i = 0;i < tableArray.size();i ++){
            tableList.add(tableArray.keyAt(i));
        }
        return tableList;
    }
}
