/*
 * Base of all wire packets, converting them to and from JSON with Gson. toJson reflects over each
 * class from the concrete type up to just below Object and writes the fields whose modifiers are
 * exactly public. fromJson reads the clazz entry and maps it through mPacketMap to a class. It
 * then instantiates that class and sets each remaining entry on the public field of that name
 * through parseElement. Arrays become lists of nested packets and objects become maps, so bundles
 * and extra maps can round-trip.
 */
package com.daldato.dc2dm.packet;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

public abstract class Packet {
	private final static Logger log = Logger.getLogger(Packet.class.getName());
    private static final boolean DEBUG = false;
    
	/**
	 * Maps a packet's TYPE string to its class; fromJson can rebuild only these five types and
	 * returns null for any other clazz.
	 */
	public static final Map mPacketMap;	
	public static final JsonParser mParser;
	public static final Gson mGson;
	
	static {
		mPacketMap = new HashMap();
		mParser = new JsonParser();
		mGson = new Gson();
		
		mPacketMap.put(RegisterPacket.TYPE, RegisterPacket.class);
		mPacketMap.put(MessagePacket.TYPE, MessagePacket.class);
		mPacketMap.put(ResponsePacket.TYPE, ResponsePacket.class);
		mPacketMap.put(BundlePacket.TYPE, BundlePacket.class);
		mPacketMap.put(HeartbeatPacket.TYPE, HeartbeatPacket.class);
	}
	
	public static Class interpretePacketType(String typeStr) {
		if (typeStr == null) {
			return null;
		}
		
		return (Class) mPacketMap.get(typeStr);
	}
	
	public String toJson() {
		Map map = new HashMap();
		Class clazz = getClass();
		// The public clazz field later overwrites this class-name entry with the TYPE string, so
		// the output carries what fromJson looks up.
		map.put("clazz", clazz.getName());
		
		Field[] fields;
		
		while (clazz.getSuperclass() != null) {
			fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				try {
					// Because the modifiers must equal exactly PUBLIC, static constants such as
					// TYPE, the static maps and the transient device_id are left out.
					if (field.getModifiers() == Modifier.PUBLIC
					        && field.getModifiers() != Modifier.TRANSIENT) {
						map.put(field.getName(), field.get(this));
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			clazz = clazz.getSuperclass();
		}
		
		return mGson.toJson(map);
	}
	
	public static Packet fromJson(final String json) {
		JsonElement element = mParser.parse(json);
		JsonPrimitive clazz = null;
		JsonObject obj = null;
		if (element != null) {
			obj = element.getAsJsonObject();
			if (obj != null) {
				clazz = obj.getAsJsonPrimitive("clazz");
			} else {
				return null;
			}
		} else {
			return null;
		}
		
		Class type = null;
		if (clazz != null) {
			String clazzStr = clazz.getAsString();
			type = interpretePacketType(clazzStr);
		} else {
			return null;
		}
		
		// Removing this entry keeps the loop below from setting clazz from JSON; the instance
		// initializer already fills it with the type's own TYPE.
		obj.remove("clazz");
		
		if (type != null) {
			Set set = obj.entrySet();
			Iterator it = set.iterator();
			Field field = null;
			
			try {
				// newInstance runs the no-argument constructor, so the initializer sets a fresh id
				// and default flags, which matching JSON entries then overwrite.
				Object packetInstance = type.newInstance();
	
				while (it.hasNext()) {
					Entry entry = (Entry) it.next();
					String key = (String) entry.getKey();
					JsonElement value = (JsonElement) entry.getValue();
					if (key != null && value != null) {
						// getField finds public fields declared here or inherited. An unknown key
						// throws NoSuchFieldException, which drops the whole packet and makes
						// fromJson return null.
						field = type.getField(key);
						field.setAccessible(true);
						// A value that doesn't fit the field type throws IllegalArgumentException, which
						// is not caught here.
						field.set(packetInstance, parseElement(value, field.getGenericType()));
					}
				}
	
				return (Packet) packetInstance;
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Converts one JSON value for a field of the given type. Strings stay strings, and numbers
	 * become the field's primitive type, or text for String fields. Booleans become Boolean,
	 * arrays become lists of packets and objects become maps. A JSON null matches no branch and
	 * yields null.
	 */
	@SuppressWarnings("unchecked")
	private static Object parseElement(JsonElement element, Type type) throws InstantiationException {
		if (element.isJsonPrimitive()) {
			// field type is probably String or number
			JsonPrimitive primitive = element.getAsJsonPrimitive();
			if (primitive.isString()) {
				return primitive.getAsString();
			} else if (primitive.isNumber()) {
				if (Integer.TYPE.equals(type)) {
					return primitive.getAsInt();
				} else if (Long.TYPE.equals(type)) {
					return primitive.getAsLong();
				} else if (Double.TYPE.equals(type)) {
					return primitive.getAsDouble();
				} else if (Float.TYPE.equals(type)) {
					return primitive.getAsFloat();
				} else if (Byte.TYPE.equals(type)) {
					return primitive.getAsByte();
				} else if (Short.TYPE.equals(type)) {
					return primitive.getAsShort();
				} else if (String.class.equals(type)) {
					return primitive.getAsString();
				} else {
					// Number values for boxed or other field types end up here; fromJson catches
					// this InstantiationException and returns null.
					throw new InstantiationException("Unknown type:" + type);
				}
			} else if (primitive.isBoolean()) {
				return primitive.getAsBoolean();
			}
		} else if(element.isJsonArray()) {
			// field should be an ArrayList
			JsonArray array = element.getAsJsonArray();
			// Each element is reparsed as a full packet, so it needs its own registered clazz
			// entry; elements for which fromJson returns null are left out.
			List list = new ArrayList();
			for(int i = 0; i < array.size(); i++) {
				String json = array.get(i).toString();
				Packet packet = fromJson(json);
				if (packet != null) {
					list.add(packet);
				}
			}
			return list;
		} else if (element.isJsonObject()) {
			
			Set set2 = element.getAsJsonObject().entrySet();
			Iterator it2 = set2.iterator();
			Map map = new HashMap();
			
			while (it2.hasNext()) {
				Entry entry = (Entry) it2.next();
				String key = (String) entry.getKey();
				JsonElement value = (JsonElement) entry.getValue();

				if (value.isJsonPrimitive()) {
					JsonPrimitive primitive = value.getAsJsonPrimitive();
					
					if (primitive.isNumber()) {
						// For example, 7 becomes Integer 7, 3000000000 becomes Long 3000000000 and
						// 2.5 becomes Double 2.5.
						Number num = primitive.getAsNumber();
						Number result = null;
						
						try {
							// Parsed strictly, so fractions and large values fall through to the
							// long and double parses.
							result = Integer.valueOf(num.toString());
						} catch (NumberFormatException e) {
							
						}
						
						try {
							if (result == null) {
								result = Long.valueOf(num.toString());
							}
						} catch (NumberFormatException e) {
							
						}
						
						try {
							if (result == null) {
								result = num.doubleValue();
							}
						} catch (NumberFormatException e) {
							
						}
						
						try {
							if (result == null) {
								result = num.floatValue();
							}
						} catch (NumberFormatException e) {
							
						}
						
						if (result != null) {
							map.put(key, result);
						}
						
					} else if (primitive.isBoolean()) {
						map.put(key, primitive.getAsBoolean());
					} else if (primitive.isString()) {
						map.put(key, primitive.getAsString());
					}
				} else if (value.isJsonObject()) {
					// Nested objects recurse, giving maps within maps that use the same number
					// narrowing.
					Map subMap = (Map)parseElement(value, Object.class);
					if (subMap != null) {
						map.put(key, subMap);
					}
				} else if (value.isJsonArray()) {
					// Arrays inside a map are also parsed as lists of packets, not as lists of
					// plain values.
					List list = (List)parseElement(value, List.class);
					if (list != null) {
						map.put(key, list);
					}
				}
			}
			return map;
		} else if (element.isJsonObject()) {
			return null;
		}
		return null;
	}
	
	/**
	 * The type of the packet.
	 */
	protected abstract String getPacketType();
	
	public String clazz;
	public String id;
	public boolean ack;
	public boolean use_ssl;
	
	public transient byte[] device_id;		// The id of the device

	{
		// This calls the subclass override during construction, which works because each override
		// returns a constant. The initializer runs before subclass constructors, so constructors
		// that clear use_ssl take effect.
		clazz = getPacketType();
		// Each instance gets a fresh id; fromJson replaces it with the id from the JSON when one
		// is present.
		id = UUID.randomUUID().toString();
		
		// by default it is true
		ack = true;
		
		use_ssl = true;
	}

}
