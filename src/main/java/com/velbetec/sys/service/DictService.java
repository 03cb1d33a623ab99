package com.velbetec.sys.service;

import com.velbetec.sys.entity.Dict;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

public interface DictService {

	/**
	 * 根据条件，查找字典项目列表
	 * @param spec
	 * @param pageable
	 * @return
	 */
	Page<Dict> findByFilter(Specification<Dict> spec, Pageable pageable);
	
	/**
	 * Unpaged form of findByFilter.
	 */
	List<Dict> findAll(Specification<Dict> spec);


	Dict findById(String id);

	Dict findByCode(String code);

	Dict saveDict(Dict dict);


	/**
	 * Returns nothing, while batchDelete returns an int.
	 */
	void delete(String id);

	int batchDelete(String ids);

	List<Dict> findByTypeCode(String typeCode);

	Dict findByName(String name);

	/**
	 * Narrows the name lookup to one type id, for names used under more than one type.
	 */
	Dict findByName(String name,String typeId);

}
