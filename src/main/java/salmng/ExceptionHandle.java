/*
 * Passes an error type and message to ExpHad.expHad and returns its text.
 */
package salmng;

import lorronor.bas.ExpHad;

public class ExceptionHandle {

	public static String exceptionHandle(int errType, String engError) {
		return ExpHad.expHad(errType, engError);
	}
}
