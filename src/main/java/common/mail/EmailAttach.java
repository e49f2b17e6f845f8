/*
 * Subclass of commons-email EmailAttachment with no members of its own.
 */
package common.mail;

import org.apache.commons.mail.EmailAttachment;

public class EmailAttach extends EmailAttachment {
}
