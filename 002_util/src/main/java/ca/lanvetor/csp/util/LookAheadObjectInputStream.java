/*
 * Deserializes one object from a stream through an anonymous ObjectInputStream subclass. Its
 * resolveClass override rejects classes outside a fixed allow rule, and its resolveObject override
 * fails once more than maxObjects objects have been resolved. Both throw SecurityException, which
 * reaches the caller directly, and the stream is closed afterwards.
 */
package ca.lanvetor.csp.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

/**
 * A safer alternative to a plain ObjectInputStream. Every class read from the
 * stream is checked in resolveClass against a list of allowed classes, and the
 * number of objects read is limited.
 */

public class LookAheadObjectInputStream {
	/**
	 * Matched against getCanonicalName, so entries use dotted names as written in source.
	 */
	private static final String[] SAFE_NAME = { "ca.lanvetor.csp.vo.ServiceResponse", "ca.lanvetor.csp.vo.CspRemoteResponse", "ca.lanvetor.csp.vo.CspMessage" };

	public static <T> T safeReadObject(
			final Class<?> type,
			final List<Class<?>> safeClasses,
			final int maxObjects,
			final InputStream in)
			throws IOException, ClassNotFoundException, SecurityException {
		ObjectInputStream ois = null;
		T result = null;

		try {
			ois = new ObjectInputStream(in) {
				private int objCount = 0;

				// Enables resolveObject calls; this initializer runs after the superclass
				// constructor has read the stream header, before readObject.
				boolean enabled = enableResolveObject(true);

				@Override
				protected Object resolveObject(Object obj) throws IOException {
					// With maxObjects 3, the fourth resolved object throws.
					if (++objCount > maxObjects) {
						throw new SecurityException("Security violation: attempt to deserialize too many objects from stream. Limit is " + maxObjects);
					}
					Object object = super.resolveObject(obj);
					System.out.println("LookAheadObjectInputStream.resolveObject(obj): times of calling = " + objCount);
					return object;
				}

				@Override
				protected Class<?> resolveClass(ObjectStreamClass osc) throws IOException, ClassNotFoundException {
					Class<?> clazz = super.resolveClass(osc);
					// Any array class, the requested type, the listed names, String and Number
					// subclasses such as Integer pass; every other class is rejected.
					if (clazz.isArray() || clazz.equals(type) || Arrays.asList(SAFE_NAME).contains(clazz.getCanonicalName()) || clazz.equals(String.class) || Number.class.isAssignableFrom(clazz)) {
						System.out.println("LookAheadObjectInputStream.resolveClass(): clazz.getCanonicalName() = " + clazz.getCanonicalName());
						return clazz;
					} else {
						throw new SecurityException("Security violation: attempt to deserialize unauthorized " + clazz);
					}
				}
			};
			// The cast is unchecked, so a wrong type shows up as ClassCastException where the
			// caller uses the result.
			result = (T) ois.readObject();
		} finally {
			// Closing the object stream also closes the caller's input stream.
			if (ois != null) {
				ois.close();
			}
		}
		return result;
	}
}
