/*
 * Declares a store of Table objects with put and lookup by integer key.
 */
package com.selvabex.cache.cache.table;

public interface TableArray {

    void put(int key, Table value);

    Table get(int key);

}
