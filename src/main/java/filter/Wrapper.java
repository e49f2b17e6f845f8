/*
 * Response wrapper that keeps everything the servlet writes, whether bytes or characters, in one
 * memory buffer instead of sending it, so a filter can fetch the whole body through
 * getResponseData and compress it.
 */
package filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 缓存响应内容，供GZIP压缩
 */
public class Wrapper extends HttpServletResponseWrapper {

	/**
	 * Both getOutputStream and getWriter feed this buffer.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private ServletOutputStream out;
	private PrintWriter writer;

	public Wrapper(HttpServletResponse response) {
		super(response);
	}

	public ServletOutputStream getOutputStream() throws IOException {
		if (out == null) {
			out = new ServletOutputStream() {
				public void write(int b) {
					buffer.write(b);
				}
				public boolean isReady() {
					return true;
				}
				public void setWriteListener(WriteListener listener) {
				}
			};
		}
		return out;
	}

	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			// Characters are encoded with the response's character encoding as it stands when the
			// writer is first requested.
			writer = new PrintWriter(new OutputStreamWriter(buffer, getCharacterEncoding()));
		}
		return writer;
	}

	/**
	 * Left empty, so the length of the uncompressed body is not passed on to the real response.
	 */
	public void setContentLength(int len) {
	}

	public void flushBuffer() throws IOException {
		if (writer != null) writer.flush();
	}

	public byte[] getResponseData() throws IOException {
		// Flushes first so that characters still held by the PrintWriter reach the buffer.
		flushBuffer();
		return buffer.toByteArray();
	}
}
