/*
 * Builds comma-separated strings from bean lists. Each public method walks its list and passes one
 * field per element to append, which puts a separator only between items. Two items give "a,b",
 * one gives "a", and there is no trailing comma.
 */
package com.selvabex.tools;

import com.selvabex.beans.ContactMember;
import com.selvabex.beans.SchoolClass;

import java.util.List;

/**
 * Joins ids and names into the comma-separated strings the service takes ("1,2,3"); an empty or
 * null list gives "".
 */
public class StringUtils {
    private static final String SEPARATOR = ",";

    public static String subClassIdStr(List<SchoolClass> classList) {
        StringBuilder builder = new StringBuilder();
        if (classList != null) {
            for (SchoolClass schoolClass : classList) {
                append(builder, schoolClass.getClassid());
            }
        }
        return builder.toString();
    }

    public static String subIdStr(List<ContactMember> memberList) {
        StringBuilder builder = new StringBuilder();
        if (memberList != null) {
            for (ContactMember member : memberList) {
                append(builder, member.getId());
            }
        }
        return builder.toString();
    }

    public static String subNameStr(List<ContactMember> memberList) {
        StringBuilder builder = new StringBuilder();
        if (memberList != null) {
            for (ContactMember member : memberList) {
                append(builder, member.getMemberName());
            }
        }
        return builder.toString();
    }

    /**
     * The separator test looks at the builder's length, not at an item count. So 1, null, 3 gives
     * "1,,3". A null or empty first value adds nothing, so the next item gets no comma before it:
     * null, 2 gives "2".
     */
    private static void append(StringBuilder builder, String value) {
        if (builder.length() > 0) {
            builder.append(SEPARATOR);
        }
        builder.append(value == null ? "" : value);
    }
}
