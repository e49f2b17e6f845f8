/*
 * Smoke test that opens a DBManipulation on the pool "enter" and prints it, or prints the stack
 * trace of any failure.
 */
package common.db;

public class testDBManipulation {

    public static void main(String[] args) {
        try{
            System.out.println("==============");
            DBManipulation instance = new DBManipulation("enter");
            System.out.println("====="+String.valueOf(instance));
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
