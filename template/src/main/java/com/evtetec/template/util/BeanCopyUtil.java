/*
 * Deep-copies an object by serialising it to bytes and deserialising them, so every object in the
 * graph must be serialisable.
 */
package com.evtetec.template.util;

import java.io.Serializable;

import org.springframework.util.SerializationUtils;

/**
 * Deep copy through Java serialisation.
 */
public class BeanCopyUtil {
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T deepCopy(T src) {
		return (T) SerializationUtils.deserialize(SerializationUtils.serialize(src));
	}
}
