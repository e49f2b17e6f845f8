/*
 * Parses a fixed timestamp literal with Timestamp.valueOf and prints it.
 */
package lorronor.bas;

import java.sql.Timestamp;

public class Str
{
  public static void main(String[] args)
  {
   Timestamp tm=Timestamp.valueOf("2002-02-02 02:02:02.2");
   System.out.println(tm);
  }
}
