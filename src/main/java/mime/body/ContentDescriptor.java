package mime.body;

/**
 * getCharset may return null, as FileBody does when built without a charset.
 */
public interface ContentDescriptor {


	/**
	 * Mime Type of the Resource
	 */
	String getMimeType();

	/**
	 * Charset of the Content, if applicable
	 */
	String getCharset();

	/**
	 * Transfer Encoding of the Content, if applicable
	 */
	String getTransferEncoding();

	/**
	 * Content Length,in bytes
	 * 
	 * */
	long getContentLength();

}
