/*
 * Names the four steps of a fax channel's main loop as int constants, from FAX_IDLE through
 * FAX_CHECK_STOP. It also gives helpers to print a step and to move one step forward or back
 * through that fixed order.
 */
package common.fax;

public final class FaxMainStep
{
    // Values
    public static final int FAX_IDLE = 0;
    public static final int FAX_START = 1;
    public static final int FAX_CHECK_END = 2;
    public static final int FAX_CHECK_STOP = 3;


    // Functions
    public static int size() { return 4; }
    public static int first() { return FAX_IDLE; }
    public static int last() { return FAX_CHECK_STOP; }


    /**
     * Values outside the four constants print as their decimal number, for example 7 gives "7".
     */
    public static String toString( int i )
    {
        switch( i )
        {
            case FAX_IDLE:
                return "FAX_IDLE";
            case FAX_START:
                return "FAX_START";
            case FAX_CHECK_END:
                return "FAX_CHECK_END";
            case     FAX_CHECK_STOP:
                return "FAX_CHECK_STOP";
            default:
                return Integer.toString( i );
        }
    }


    /**
     * FAX_IDLE has no predecessor, so it throws IllegalArgumentException, as does any unknown
     * value.
     */
    public static int prev( int i )
    {
        switch( i )
        {
            case FAX_START:
                return FAX_IDLE;
            case FAX_CHECK_END:
                return FAX_START;
            case     FAX_CHECK_STOP:
                return FAX_CHECK_END;
            default:
                throw new IllegalArgumentException();
        }
    }


    /**
     * FAX_CHECK_STOP is the last step and does not wrap to FAX_IDLE, so it throws like any unknown
     * value.
     */
    public static int next( int i )
    {
        switch( i )
        {
            case FAX_IDLE:
                return FAX_START;
            case FAX_START:
                return FAX_CHECK_END;
            case FAX_CHECK_END:
                return FAX_CHECK_STOP;
            default:
                throw new IllegalArgumentException();
        }
    }
}
