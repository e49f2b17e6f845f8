/*
 * Names the two transfer directions, send (0) and receive (1), as int constants, with helpers to
 * print a value and to step between the two.
 */
package common.fax;

public final class FaxSRstate
{
    // Values
    public static final int C_SEND_FAX = 0;
    public static final int C_RECEIVE_FAX = 1;

 
    // Functions
    public static int size() { return 2; }
    public static int first() { return C_SEND_FAX; }
    public static int last() { return C_RECEIVE_FAX; }


    public static String toString( int i )
    {
        switch( i )
        {
            case C_SEND_FAX:
                return "C_SEND_FAX";
            case C_RECEIVE_FAX:
                return "C_RECEIVE_FAX";
            default:
                return Integer.toString( i );
        }
    }


    /**
     * Only C_RECEIVE_FAX has a predecessor; C_SEND_FAX and unknown values throw
     * IllegalArgumentException.
     */
    public static int prev( int i )
    {
        switch( i )
        {
            case C_RECEIVE_FAX:
                return C_SEND_FAX;
            default:
                throw new IllegalArgumentException();
        }
    }


    /**
     * Only C_SEND_FAX has a successor; C_RECEIVE_FAX and unknown values throw
     * IllegalArgumentException.
     */
    public static int next( int i )
    {
        switch( i )
        {
            case C_SEND_FAX:
                return C_RECEIVE_FAX;
            default:
                throw new IllegalArgumentException();
        }
    }
}
