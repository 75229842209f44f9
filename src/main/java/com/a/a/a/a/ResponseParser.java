/*
 * Shared stateless parser instances turn a response entity into a typed result. Subclasses
 * implement parse, and parseEntity reads the body first.
 */
package com.a.a.a.a;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public abstract class ResponseParser {

	public static final ResponseParser RAW = new RawParser();
	public static final ResponseParser PAIR = new PairParser();
	public static final ResponseParser BOOLEAN = new BooleanParser();
	public static final ResponseParser STRING = new StringParser();
	public static final ResponseParser ARRAY = new ArrayParser();
	public static final ResponseParser INT = new IntParser();
	public static final ResponseParser LONG = new LongParser();

	abstract public Object parse(String resp);

	public Object parseEntity(HttpEntity entity) throws IOException {
		String content = EntityUtils.toString(entity, "UTF-8");
		// The body is read fully as UTF-8 and the entity consumed before parsing, so parse only
		// sees a plain string.
		entity.consumeContent();
		return parse(content);
	}
}
