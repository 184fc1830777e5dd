/*
 * Collects row names and string columns separately, then toMap pivots them into one ordered map of
 * name to row.
 */
package app.helpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Maps each added name to the values at the same index of every added column.
public class ColumnTable {

    List names = new ArrayList();
    List columns = new ArrayList();

    public int getNameCount() {
        return (names.size());
    }

    public void addName(String n) {
        names.add(n);
    }

    public int getColumnCount() {
        return (columns.size());
    }

    public void addColumn(String... column) {
        columns.add(column);
    }

    /**
     * Each column needs at least as many entries as there are names. For example, names a,b with
     * columns {x,y},{p,q} give a=[x,p] and b=[y,q]. A repeated name replaces the earlier row but
     * keeps its first position.
     */
    public Map toMap() {
        Map result = new LinkedHashMap();
        int n = getNameCount(), cols = getColumnCount();
        for (int i = 0; i < n; i++) {
            String key = (String) names.get(i);
            List l = new ArrayList();

            for (int j = 0; j < cols; j++) {
                String[] column = (String[]) columns.get(j);
                String val = column[i];
                l.add(val);
            }
            result.put(key, l);
        }
        return (result);
    }
}
