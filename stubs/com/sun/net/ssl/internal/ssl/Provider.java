package com.sun.net.ssl.internal.ssl;

/**
 * Stand-in for the JSSE provider class that Java 9+ removed: the JDK's own
 * SunJSSE provider does the work, so this only carries its name.
 */
public final class Provider extends java.security.Provider {

	public Provider() {
		// Offers no services, unlike the JDK 8 class, which is the SunJSSE provider itself.
		super("SunJSSE-compat", "1.0", "Stand-in for com.sun.net.ssl.internal.ssl.Provider");
	}
}
