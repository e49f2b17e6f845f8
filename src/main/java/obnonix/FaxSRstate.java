package obnonix;

/**
 * A safe enumeration class.
 */
public final
class FaxSRstate  {
    /**
     * Direction in Chinfo uses these same values, 0 to send and 1 to receive.
     */
    public static final int C_SEND_FAX = 0;
    public static final int C_RECEIVE_FAX = 1;

    /**
     * Number of enumerated literals.
     */
    public static int size() {
        return 2;
    }
    /**
     * First enumerated value.
     */
    public static int first() {
        return C_SEND_FAX;
    }
    /**
     * Last enumerated value.
     */
    public static int last() {
        return C_RECEIVE_FAX;
    }
    /**
     * Retrieve the name of a value.
     *
     */
    public static String toString(int eVal) {
        switch (eVal) {
            case C_SEND_FAX:      return "C_SEND_FAX";
            case C_RECEIVE_FAX:      return "C_RECEIVE_FAX";
            // Unknown values render as their number instead of failing.
            default: return Integer.toString(eVal);
        }
    }
/** *
     * Retrieve previous enumerated value
     */
public static int prev (int eVal) {
   switch  (eVal) {
       case  C_RECEIVE_FAX: return C_SEND_FAX;
       // Only C_RECEIVE_FAX has a predecessor; C_SEND_FAX and unknown values throw.
       default: throw new IllegalArgumentException();
   }
}
/** *
     * Retrieve next enumerated value
     */
public static int next (int eVal) {
   switch  (eVal) {
       case  C_SEND_FAX: return C_RECEIVE_FAX;
       // Only C_SEND_FAX has a successor; C_RECEIVE_FAX and unknown values throw.
       default: throw new IllegalArgumentException();
   }
}
}
