/*
 * Parses trimmed year-month-day text, with slashes allowed, into java.sql.Date; malformed text
 * throws IllegalArgumentException.
 */
package lorronor.dat;

import java.sql.Date;

public class Dat
{
  /**
   * 将"yyyy-mm-dd"（或"yyyy/mm/dd"）字符串转为日期，空串返回null
   */
  public static Date strToDat(String str)
  {
    if (str == null || str.trim().equals("")) return null;
    return Date.valueOf(str.trim().replace('/', '-'));
  }
}
