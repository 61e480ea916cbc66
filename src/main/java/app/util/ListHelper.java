package app.util;

import java.util.Collections;
import java.util.Vector;

/**
 * List utilities.
 */
public class ListHelper {

	/**
	 * Returns a sorted copy of the list: "ASC" ascending, "DESC" descending (letter case ignored),
	 * anything else keeps the order.
	 */
	public static Vector sort(Vector list, String order) {
		Vector sorted = new Vector(list);
		if ("ASC".equalsIgnoreCase(order))
			Collections.sort(sorted);
		else if ("DESC".equalsIgnoreCase(order))
			Collections.sort(sorted, Collections.reverseOrder());
		return sorted;
	}
}
