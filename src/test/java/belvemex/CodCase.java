package belvemex;

import common.WebCase;

/** Base of the code-setting tests: the plain view's text with the XML it shows unescaped. */
public abstract class CodCase extends WebCase {
}
