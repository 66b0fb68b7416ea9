/*
 * Contract every cache table meets: clear its rows and supply the SQL to create and drop it.
 */
package com.selvabex.cache.cache.table;

public interface Table {

    void clearTable();

    String getCreateText();

    String getDeleteText();
}
