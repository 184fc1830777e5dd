/*
 * Wraps one object in a single-element list through Lists.of.
 */
package app.lecture;

import java.util.List;

import app.util.Lists;

public abstract class ObjectListHelper {
    public  static List wrapSingleInList(Object o) {
        return Lists.of(new Object[] { o });
    }
}
