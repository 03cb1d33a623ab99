package com.velbetec.sys.service;

import com.velbetec.sys.entity.DictType;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;

public interface DictTypeService {

	/**
	 * 根据条件，查找字典类型列表
	 * @param spec
	 * @param pageable
	 * @return
	 */
	Page<DictType> findByFilter(Specification<DictType> spec, Pageable pageable);

	/**
	 * 根据条件，查找字典类型列表
	 * @param spec
	 * @param sort
	 * @return
	 */
	List<DictType> findAll(Specification<DictType> spec, Sort sort);

	DictType findById(String id);

	DictType findByCode(String code);

	DictType saveDictType(DictType dict);

	int delete(String id);

	List<DictType> findAll(Specification<DictType> spec);

	/**
	 * Returns the Boolean wrapper, not a primitive.
	 */
	Boolean isCodeExist(String code);

	/**
	 * Unlike delete, this declares a checked Exception that callers must handle.
	 */
	int batchDelete(String ids) throws Exception;

	/**
	 * Counts the dictionary entries of this type.
	 */
	int getChildrenCount(String typeId);
}
