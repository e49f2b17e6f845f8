/*
 * Defines four int constants for fax processing steps, numbered 0 to 3. Static helpers report the
 * count, the bounds, the printable name and the neighbouring step of a value.
 */
package obnonix;

/**
 * A safe enumeration class.
 */
public final
class FaxMainStep  {
    public static final int FAX_IDLE = 0;
    public static final int FAX_START = 1;
    public static final int FAX_CHECK_END = 2;
    public static final int FAX_CHECK_STOP = 3;

    /**
     * Number of enumerated literals.
     */
    public static int size() {
        // The count is fixed here rather than derived, so it must change by hand with the
        // constants.
        return 4;
    }

    /**
     * First enumerated value.
     */
    public static int first() {
        return FAX_IDLE;
    }
    /**
     * Last enumerated value.
     */
    public static int last() {
        return FAX_CHECK_STOP;
    }
    /**
     * Retrieve the name of a value.
     *
     */
    public static String toString(int eVal) {
        switch (eVal) {
            case FAX_IDLE:     return "FAX_IDLE";
            case FAX_START:      return "FAX_START";
            case FAX_CHECK_END:      return "FAX_CHECK_END";
            case FAX_CHECK_STOP:      return "FAX_CHECK_STOP";
            // Values outside 0 to 3 come back as their decimal text; for example, 7 gives "7".
            default: return Integer.toString(eVal);
        }
    }
/** *
     * Retrieve previous enumerated value
     */
public static int prev (int eVal) {
   switch  (eVal) {
       case  FAX_START: return FAX_IDLE;
       case  FAX_CHECK_END: return FAX_START;
       case  FAX_CHECK_STOP: return FAX_CHECK_END;
       // FAX_IDLE has no predecessor, so it throws here like any unknown value.
       default: throw new IllegalArgumentException();
   }
}
/** *
     * Retrieve next enumerated value
     */
public static int next (int eVal) {
   switch  (eVal) {
       case  FAX_IDLE: return FAX_START;
       case  FAX_START: return FAX_CHECK_END;
       case  FAX_CHECK_END: return FAX_CHECK_STOP;
       // FAX_CHECK_STOP is the last step and throws rather than wrapping to FAX_IDLE.
       default: throw new IllegalArgumentException();
   }
}
}
