package app.brateto;

import java.util.Comparator;

// Orders objects by the integer value of their string form; values that are not plain ints follow
// them, ordered by their text; null values compare as equal.
public class IntegerStringComparator implements Comparator {
  private final SheetConverter converter;

  public IntegerStringComparator(SheetConverter converter) {
    this.converter = converter;
  }

  public final int compare(Object o1, Object o2) {
    try {
      if (o1 == null || o2 == null) {
        return 0;
      }

      // Strings are not trimmed, so " 5", "5.0" or values beyond int range fail to parse. They
      // land in the catch and sort after every int.
      int i1 = new Integer(o1.toString()).intValue();
      int i2 = new Integer(o2.toString()).intValue();
      if (i1 > i2) {
        return 1;
      } else if (i1 < i2) {
        return -1;
      } else {
        return 0;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      boolean int1 = isInt(o1), int2 = isInt(o2);
      return int1 != int2 ? (int1 ? -1 : 1) : o1.toString().compareTo(o2.toString());
    }
  }

  private static boolean isInt(Object o) {
    try {
      new Integer(o.toString());
      return true;
    } catch (NumberFormatException ex) {
      return false;
    }
  }
}
