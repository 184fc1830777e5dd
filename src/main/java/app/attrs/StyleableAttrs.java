package app.attrs;

import com.gallatec.qualera.R;

/**
 * The attribute sets the custom views read by index (see res/values/notes.xml).
 */
public class StyleableAttrs {

    /** NiceViewAttrs: addFeedback .. unfocusColor, 33 entries in name order. */
    public static final int[] attrIdSet116 = R.styleable.NiceViewAttrs;
}
