/*
 * Table subclass over the shared DbHelper; clearTable performs no work, and getCreateText and
 * getDeleteText both return null.
 */
package com.selvabex.cache.cache.table;

import com.selvabex.cache.cache.DbHelper;

public class AppString extends AbstractTable {

    private static final String PSUH_KEY = "jpsuh_key";


    public AppString(DbHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    public void clearTable() {

    }

    @Override
    public String getCreateText() {
        StringBuilder builder = new StringBuilder();
        return null;
    }

    @Override
    public String getDeleteText() {
        return null;
    }
}
