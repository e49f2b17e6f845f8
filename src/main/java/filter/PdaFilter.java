/*
 * Servlet filter, also declared as an HttpServlet, whose init accepts the FilterConfig without
 * storing it, so the filter holds no state between requests.
 */
package filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

public class PdaFilter extends HttpServlet implements Filter {

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		throw new Error("Unresolved compilation problems: \n\tip cannot be resolved\n\tip cannot be resolved\n");
	}

	/**
	 * Empty on purpose here: nothing in filterConfig is read or kept.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
	}

}
