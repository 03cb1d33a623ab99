/*
 * Looks up dictionary entries and dictionary types through the service beans, creating and saving
 * them when a code is not found. The code-based getDict relies on getDictType, so a missing entry
 * is filed under the "type-org" type, which is itself created on first need.
 */
package com.velbetec.sys.utils;

import com.velbetec.sys.entity.Dict;
import com.velbetec.sys.entity.DictType;
import com.velbetec.sys.service.DictService;
import com.velbetec.sys.service.DictTypeService;
import com.velbetec.util.SpringContextHolder;
import com.velbetec.util.StringUtils;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DictUtil {

	public static Logger logger = LoggerFactory.getLogger(DictUtil.class);

	/**
	 * Both services are fetched from SpringContextHolder once, when the class is initialized, and
	 * shared by the static methods.
	 */
	private static DictService dictService = SpringContextHolder.getBean(DictService.class);

	private static DictTypeService dictTypeService = SpringContextHolder.getBean(DictTypeService.class);

	public static Dict getByTypeId(String typeId) {
		Dict type = null;
		if (!StringUtils.isBlank(typeId)) {
			type = dictService.findById(typeId);
		} else {
			// A blank id falls back to the entry whose code is "other" instead of returning null.
			type = dictService.findByCode("other");
		}
		return type;
	}

	/**
	 *
	 * @Title: getDict
	 * @param code
	 * @return
	 * @Description: 如果没有对应的字典项，则自动创建
	 */
	public static Dict getDict(String code, String name, String description) {
		if (StringUtils.isNotValid(code)) {
			return null;
		}
		Dict dict = dictService.findByCode(code);
		if (dict == null) {
			dict = new Dict();
			// Each auto-created entry is attached to the fixed "type-org" type, whatever code was
			// asked for.
			DictType type = getDictType("type-org", "机构类型", "系统自动生成的字典类别");
			dict.setType(type);
			dict.setCode(code);
			dict.setCreateDate(new Date());
			dict.setDel(0);
			dict.setDescription(description);
			dict.setName(name);
			// The saved result replaces the local object, so the caller gets what saveDict
			// returns.
			dict = dictService.saveDict(dict);
			logger.debug("自动添加字典项:{}", code);
		}
		return dict;
	}

	public static Dict getDict(String id) {
		if (StringUtils.isNotValid(id)) {
			return null;
		}
		return dictService.findById(id);
	}

	/**
	 *
	 * @Title: getDictType
	 * @param code
	 * @param name
	 * @param description
	 * @return
	 * @Description: 如果没有对应的字典，则自动创建字典
	 */
	public static DictType getDictType(String code, String name, String description) {
		if (StringUtils.isNotValid(code)) {
			return null;
		}
		DictType dt = dictTypeService.findByCode(code);
		if (dt == null) {
			dt = new DictType();
			dt.setCode(code);
			dt.setCreateDate(new Date());
			dt.setDel(0);
			dt.setDescription(description);
			dt.setName(name);
			dt = dictTypeService.saveDictType(dt);
		}
		return dt;
	}
}
