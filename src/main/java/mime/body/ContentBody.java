package mime.body;

import java.io.OutputStream;

/**
 * getFileName returns null for bodies without a file, as StringBody does.
 */
public interface ContentBody extends ContentDescriptor {

	/*
	 * Writes Content into the stream.
	 */
	void writeTo(OutputStream out);

	/**
	 * Filename of the content.
	 */
	String getFileName();

}
