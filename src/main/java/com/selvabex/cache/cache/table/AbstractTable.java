/*
 * Base for the cache tables: holds the DbHelper they open databases through, and SQL fragments
 * that subclasses join into create statements.
 */
package com.selvabex.cache.cache.table;

import com.selvabex.cache.cache.DbHelper;

public abstract class AbstractTable implements Table {
    protected static final String START = "create table ";
    protected static final String VARCHAR = " varchar,";
    protected static final String INTEGER = " integer,";
    /**
     * Closes the column list, so it belongs only after the last column.
     */
    protected static final String END_VARCHAR = " varchar)";
    protected static final String BOOLEAN =  " boolean,";

    protected DbHelper dbHelper;

    public AbstractTable(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

}
