/*
 * Puts a single object into a one-element list through Lists.of.
 */
package app.lecture;

import java.util.List;

import app.util.Lists;

public abstract class ObjectLists {

    public static List wrapInList(Object o) {
        return Lists.of(new Object[] { o });
    }
}
