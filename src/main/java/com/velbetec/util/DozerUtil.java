/*
 * Copies bean properties from one object onto another with Dozer, using one mapping built per
 * source class, destination class and id flag and then cached. Null source values never overwrite
 * the destination. Arrays, collections and maps are never copied. Other non-simple properties are
 * copied by reference only when the destination type can take them, and are skipped otherwise.
 */
package com.velbetec.util;

import java.beans.PropertyDescriptor;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dozer.DozerBeanMapper;
import org.dozer.loader.api.BeanMappingBuilder;
import org.dozer.loader.api.FieldsMappingOptions;
import org.dozer.loader.api.TypeMappingBuilder;
import org.dozer.loader.api.TypeMappingOptions;
import org.springframework.beans.BeanUtils;

/**
 * 基于Dozer的属性复制：只复制非null的值；集合属性不复制，其他对象属性按引用复制
 */
public class DozerUtil {

	/**
	 * Shared by all threads. ConcurrentHashMap keeps lookups and puts safe without a lock.
	 */
	private static final Map<String, DozerBeanMapper> mappers = new ConcurrentHashMap<String, DozerBeanMapper>();

	public static void copyProperties(Object src, Object dest) {
		// The runtime classes, not declared types, select the mapping. A null src or dest throws
		// NullPointerException here.
		getMapper(src.getClass(), dest.getClass(), false).map(src, dest);
	}

	/**
	 * 同copyProperties，但不复制id
	 */
	public static void copyPropertiesExcludeId(Object src, Object dest) {
		getMapper(src.getClass(), dest.getClass(), true).map(src, dest);
	}

	private static DozerBeanMapper getMapper(final Class<?> srcClass, final Class<?> destClass,
			final boolean excludeId) {
		// For example, copying a User onto another User without the id gives
		// "com.velbetec.sys.entity.User>com.velbetec.sys.entity.User:true".
		String key = srcClass.getName() + ">" + destClass.getName() + ":" + excludeId;
		DozerBeanMapper mapper = mappers.get(key);
		// Two threads can both miss and both build a mapper. They build equal mappings, and the
		// last put simply replaces the other.
		if (mapper == null) {
			mapper = new DozerBeanMapper();
			mapper.addMapping(new BeanMappingBuilder() {
				@Override
				protected void configure() {
					// oneWay stops Dozer from adding a reverse mapping, and mapNull(false) leaves
					// a destination value in place when the source value is null.
					TypeMappingBuilder tmb = mapping(srcClass, destClass, TypeMappingOptions.oneWay(),
							TypeMappingOptions.mapNull(false));
					for (PropertyDescriptor sp : BeanUtils.getPropertyDescriptors(srcClass)) {
						PropertyDescriptor dp = BeanUtils.getPropertyDescriptor(destClass, sp.getName());
						// A property must be readable on the source and writable on the
						// destination. For example, User's getDepId has no setter, so it is
						// skipped when User is the destination.
						if (sp.getReadMethod() == null || dp == null || dp.getWriteMethod() == null) {
							continue;
						}
						Class<?> type = sp.getPropertyType();
						boolean simple = BeanUtils.isSimpleValueType(type)
								&& BeanUtils.isSimpleValueType(dp.getPropertyType());
						// Container properties are excluded even when both sides match, so lazy
						// JPA lists are neither read nor replaced.
						if ((excludeId && "id".equals(sp.getName())) || isContainer(type)
								|| isContainer(dp.getPropertyType())
								|| (!simple && !dp.getPropertyType().isAssignableFrom(type))) {
							tmb.exclude(sp.getName());
						} else if (!simple) {
							// Objects such as Department are shared rather than deep-copied, so
							// dest and src point to the same instance afterwards.
							tmb.fields(sp.getName(), sp.getName(), FieldsMappingOptions.copyByReference());
						}
					}
				}
			});
			mappers.put(key, mapper);
		}
		return mapper;
	}

	private static boolean isContainer(Class<?> type) {
		return type.isArray() || Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type);
	}
}
