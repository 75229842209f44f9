package mime.body;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import lombok.SneakyThrows;

public class StringBody extends AbstractContentBody {

	private final byte[] content;
	private final Charset charset;

	public StringBody(final String text, final String mimeType,
			final Charset charset)
			throws UnsupportedEncodingException {
		super(mimeType);
		if (text == null) {
			throw new IllegalArgumentException("Text may not be null");
		}
		// A null charset falls back to the platform default. The bytes are fixed here, so
		// getContentLength matches what writeTo writes.
		Charset cs = charset != null ? charset : Charset.defaultCharset();
		this.content = text.getBytes(cs.name());
		this.charset = cs;
	}

	public StringBody(final String text) throws UnsupportedEncodingException {
		// Uses text/plain and the platform default charset.
		this(text, "text/plain", null);
	}

	@Override
	@SneakyThrows
	public void writeTo(OutputStream out) {
		if (out == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		// Copies the in-memory bytes. The output stream is flushed but never closed.
		InputStream in = new ByteArrayInputStream(this.content);
		byte[] tmp = new byte[4096];
		int l;
		while ((l = in.read(tmp)) != -1) {
			out.write(tmp, 0, l);
		}
		out.flush();
	}

	public String getTransferEncoding() {
		return "8bit";
	}


	public String getCharset() {
		return this.charset.name();
	}

	public long getContentLength() {
		return this.content.length;
	}

	public String getFileName() {
		return null;
	}

}
