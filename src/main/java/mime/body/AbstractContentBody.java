package mime.body;

public abstract class AbstractContentBody implements ContentBody {

	private final String mimeType;
	private final String mimeTypeMain;
	private final String mimeSubtype;

	/**
	 * Splits the given mime type into its main type and subtype.
	 */
	public AbstractContentBody(final String mimeType) {
		super();
		if (mimeType == null) {
			throw new IllegalArgumentException("MIME type may not be null");
		}
		this.mimeType = mimeType;
		// The type is split at the first '/', so "text/plain" gives "text" and "plain". Without a
		// '/', the whole string is the main type and the subtype is null.
		int i = mimeType.indexOf('/');
		if (i != -1) {
			this.mimeTypeMain = mimeType.substring(0, i);
			this.mimeSubtype = mimeType.substring(i + 1);
		} else {
			this.mimeTypeMain = mimeType;
			this.mimeSubtype = null;
		}
	}

	/**
	 * The mime type of this content body
	 */
	public String getMimeType() {
		return this.mimeType;
	}

}
