/*
 * Stand-in for the generated client of the entsoft fax web service (net.entsoft),
 * which no registry serves: the port's three operations.
 */
package net.entsoft;

public interface EntFaxWebServicePortType {

	public String querySingleFax(String faxID);

	public String receiveFax(String user, String faxAdd, String weekDiff);

	public String doWebServiceAction(String xml);
}
