/*
 * Orders String[] entries by their first element using case-sensitive String.compareTo, so
 * uppercase names sort first.
 */
package valvonix.sg316;

import java.util.Comparator;

final class GoiRong_EntryComparator implements Comparator {

  @Override
  public final int compare(Object arg0, Object arg1) {
    String[] str1 = (String[]) ((String[]) arg0);
    String[] str2 = (String[]) ((String[]) arg1);
    return ((String) str1[0]).compareTo((String) str2[0]);
  }
}
