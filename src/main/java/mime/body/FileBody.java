package mime.body;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

/**
 * The file is read at write time, not at construction. getContentLength reflects the file as it is
 * when called.
 */
public class FileBody extends AbstractContentBody {

	private final File file;
	private final String charset;
	private final String fileName;

	/**
	 * Creates a file body. If fileName is {@code null}, the file's own name
	 * is used.
	 */
	public FileBody(final File file, final String fileName,
			final String contentType, final String charset) {
		// super runs first, so a null content type is reported before a null file.
		super(contentType);
		if (file == null) {
			throw new IllegalArgumentException("File may not be null");
		}
		this.file = file;
		if (fileName != null) {
			this.fileName = fileName;
		} else {
			this.fileName = file.getName();
		}
		this.charset = charset;
	}

	public FileBody(final File file, final String contentType,
			final String charset) {
		this(file, null, contentType, charset);
	}

	public FileBody(final File file, final String contentType) {
		this(file, contentType, null);
	}

	@Override
	@SneakyThrows
	public void writeTo(OutputStream out) {
		if (out == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		InputStream in;
		
			in = new FileInputStream(this.file);
		
		// The stream is opened before try, so the finally block closes it even if copying fails. A
		// failure to open propagates unchecked through SneakyThrows.
		try {

			byte[] tmp = new byte[4096];
			int l;
			while ((l = in.read(tmp)) != -1) {
				out.write(tmp, 0, l);
			}
			out.flush();
		} finally {
			in.close();
		}
	}

	public String getTransferEncoding() {
		return "binary";
	}

	public String getCharset() {
		return this.charset;
	}

	public long getContentLength() {
		// File.length returns 0 for a file that does not exist.
		return this.file.length();
	}

	public String getFileName() {
		return fileName;
	}
}
