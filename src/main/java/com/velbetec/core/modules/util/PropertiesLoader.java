/*
 * Builds one Properties object from the listed classpath files; a file that cannot be read is
 * logged at info level and skipped, so construction never fails on a missing file. Lookups return
 * trimmed values, and getInteger builds on getProperty.
 */
package com.velbetec.core.modules.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * 读取classpath下的properties文件（UTF-8），后读的文件覆盖先读的，同名System Property优先
 */
public class PropertiesLoader {

	private static final Logger logger = LoggerFactory.getLogger(PropertiesLoader.class);

	private final Properties properties = new Properties();

	public PropertiesLoader(String... resourcePaths) {
		for (String path : resourcePaths) {
			try (InputStream in = new ClassPathResource(path).getInputStream()) {
				properties.load(new InputStreamReader(in, "UTF-8"));
			} catch (IOException e) {
				logger.info("Could not load properties from path:{}, {}", path, e.getMessage());
			}
		}
	}

	public String getProperty(String key, String defaultValue) {
		String value = System.getProperty(key);
		if (value == null) {
			value = properties.getProperty(key);
		}
		// The default is returned only when neither source has the key, and is not trimmed.
		return value != null ? value.trim() : defaultValue;
	}

	public Integer getInteger(String key, Integer defaultValue) {
		String value = getProperty(key, null);
		// " 20 " comes back as 20; a missing or empty value gives the default, while a non-numeric
		// one makes Integer.valueOf throw NumberFormatException.
		return value == null || value.isEmpty() ? defaultValue : Integer.valueOf(value);
	}
}
