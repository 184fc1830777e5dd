/*
 * Mutable holder for one working step: value, text lines, label, highlight flag.
 */
package algebra;

import java.util.ArrayList;
import java.util.List;

public class WorkingStep {

    public Object value;
    public List lines = new ArrayList();
    public String text = "";
    public boolean highlighted = false;
    public String label = "";

}
