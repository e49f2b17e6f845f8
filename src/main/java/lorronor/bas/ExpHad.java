/*
 * Formats error messages as one semicolon-separated string, and main prints a sample.
 */
package lorronor.bas;

import common.log.Logger;

import java.sql.Timestamp;

public class ExpHad
{
  Logger log=new Logger();

  static String[] errCode={"01","02","03"};
  static String[] chiError={"该记录已存在","该记录不存在","内部错误"};

  static final String SEMICOLON = ";";
  public static String expHad(int errType,String engError)
  {
    Timestamp errTime=new Timestamp(System.currentTimeMillis());
    // errType is 1-based into both parallel arrays, so expHad(3,"aa") yields
    // "<timestamp>;03;<third message>;aa". Any type outside 1 to 3 throws
    // ArrayIndexOutOfBoundsException.
    String error=String.valueOf(new StringBuffer(String.valueOf(errTime.toString())).append(SEMICOLON).append(errCode[errType-1]).append(SEMICOLON).append(chiError[errType-1]).append(SEMICOLON).append(engError));
    return error;
  }

  public static void main(String[] args)
  {
    new ExpHad();
    System.out.println(expHad(3,"aa"));
  }

}
