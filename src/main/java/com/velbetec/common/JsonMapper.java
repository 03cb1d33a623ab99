/*
 * Wraps Jackson: a shared instance whose mapper ignores unknown properties when reading, with
 * toJson and fromJson logging failures and returning null instead of throwing. toJsonInclude
 * builds a new mapper per call that writes only the named properties of one class, by attaching a
 * mix-in that carries a property filter.
 */
package com.velbetec.common;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于Jackson的JSON转换，出错时返回null
 */
public class JsonMapper {

	private static final Logger logger = LoggerFactory.getLogger(JsonMapper.class);

	private static final String INCLUDE_FILTER = "includeFilter";

	private static final JsonMapper INSTANCE = new JsonMapper();

	private final ObjectMapper mapper = new ObjectMapper();

	public JsonMapper() {
		// 忽略JSON中有而对象中没有的属性
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static JsonMapper getInstance() {
		return INSTANCE;
	}

	public String toJson(Object object) {
		try {
			return mapper.writeValueAsString(object);
		} catch (Exception e) {
			logger.warn("write to json string error: {}", e.getMessage());
			return null;
		}
	}

	/**
	 * Null, empty or blank input returns null without calling Jackson.
	 */
	public <T> T fromJson(String jsonString, Class<T> clazz) {
		if (jsonString == null || jsonString.trim().isEmpty()) {
			return null;
		}
		try {
			return mapper.readValue(jsonString, clazz);
		} catch (IOException e) {
			logger.warn("parse json string error: {}", e.getMessage());
			return null;
		}
	}

	/**
	 * 只输出clazz的指定属性，嵌套的同类对象（如树的nodes）同样只输出这些属性
	 */
	public static String toJsonInclude(Object object, Class<?> clazz, String... properties)
			throws JsonProcessingException {
		// A separate mapper keeps the mix-in and filter off the shared instance. With Resource and
		// "id","name", each resource and its nested nodes write only id and name; failures throw
		// rather than return null.
		ObjectMapper om = new ObjectMapper();
		om.addMixIn(clazz, IncludeFilterMixIn.class);
		om.setFilterProvider(new SimpleFilterProvider().addFilter(INCLUDE_FILTER,
				SimpleBeanPropertyFilter.filterOutAllExcept(properties)));
		return om.writeValueAsString(object);
	}

	/**
	 * The filter id must match the name registered with SimpleFilterProvider; the mix-in is how
	 * the filter annotation reaches a class that does not declare it.
	 */
	@JsonFilter(INCLUDE_FILTER)
	private interface IncludeFilterMixIn {
	}
}
