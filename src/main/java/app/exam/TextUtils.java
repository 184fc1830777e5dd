/*
 * Turns text into a trimmed, lowercase slug with spaces as underscores.
 */
package app.exam;

import java.util.Random;

public abstract class TextUtils {

	static Random random=new Random();
	
	public static String toSlug(String text){
		return text.trim().toLowerCase().replace(" ","_");
	}
	
}
