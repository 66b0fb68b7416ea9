/*
 * Holds a string constant used as the action name for head-picture update broadcasts.
 */
package com.selvabex.data;

public class BroadcastAction {
    public final static String UPDATE_HEAD_PIC = "update_head_pic";
}
