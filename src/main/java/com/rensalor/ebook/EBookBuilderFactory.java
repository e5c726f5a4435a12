/*
 * Lazily creates and caches one EBookBuilder per book type. The builder class name for a type
 * comes from EBookConfiguration. It is loaded by reflection through its no-argument constructor
 * and stored in the singleton's map, so later calls for that type reuse the same instance.
 */
package com.rensalor.ebook;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EBookBuilderFactory {

	private static final Logger	sLogger		= LoggerFactory.getLogger(EBookBuilderFactory.class.getSimpleName());

	private volatile static EBookBuilderFactory SINGLETON	= null;

	/**
	 * Filled only after a successful instantiation; failed lookups are not stored, so they are
	 * retried on every call.
	 */
	private volatile Map<EBook.EBookType, EBookBuilder> mBuilderMap	= new HashMap<>(3);

	private static EBookBuilderFactory getInstance() {
		if (SINGLETON == null) {
			synchronized (EBookBuilderFactory.class) {
				if (SINGLETON == null) {
					SINGLETON = new EBookBuilderFactory();
				}
			}
		}
		return SINGLETON;
	}

	private EBookBuilderFactory() {

	}

	public static EBookBuilder getEBookBuilder(EBook.EBookType type) {
		EBookBuilder builder = null;

		if (type == null) {
			return null;
		}

		// Unlocked fast path; a hit returns the cached builder directly.
		builder = getInstance().mBuilderMap.get(type);

		if (builder == null) {
			synchronized (EBookBuilderFactory.class) {
				if (builder == null) {
					String clazzName = null;

					switch (type) {
					case EPUB:
						clazzName = EBookConfiguration.getProperty(EBookConfiguration.KEY_BUILDER_EPUB);

						break;
					case PDF:
						clazzName = EBookConfiguration.getProperty(EBookConfiguration.KEY_BUILDER_PDF);

						break;
					default:
						break;
					}

					// With the shown configuration PDF maps to no class name, so that type ends
					// here and null is returned.
					if (clazzName == null) {
						sLogger.info("Not supported type. given type=" + type);

						builder = null;
					} else {
						builder = instantiate(clazzName);
					}

					if (builder != null) {
						getInstance().mBuilderMap.put(type, builder);
					}
				}
			}
		}

		return builder;
	}

	@SuppressWarnings("unchecked")
	private static EBookBuilder instantiate(final String clazzName) {
		EBookBuilder builder = null;

		if (clazzName == null || clazzName.length() == 0) {
			return null;
		}

		try {
			Class<EBookBuilder> clazz = (Class<EBookBuilder>) Class.forName(clazzName);

			// getDeclaredConstructor also finds a private no-argument constructor, and
			// setAccessible lets newInstance call it. A class without one, or one not implementing
			// EBookBuilder, fails with an exception handled by the generic catch.
			Constructor<EBookBuilder> defaultConstructor = clazz.getDeclaredConstructor();

			defaultConstructor.setAccessible(true);

			builder = defaultConstructor.newInstance();
		} catch (ClassNotFoundException e) {
			sLogger.error("no matching class name " + clazzName);
		} catch (Exception e) {
			sLogger.error("fail to instantiate class " + clazzName + ". error=" + e);
		}

		return builder;
	}

}
