/*
 * Service contract for Resource records. It offers paged, filtered and sorted queries, save and
 * delete with a child count, and tree and menu views. Each view is returned either as a list or as
 * a JSON string, starting from the root or from a given parent id.
 */
package com.velbetec.sys.service;

import com.velbetec.sys.entity.Resource;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;

public interface ResService {

	/**
	 * 根据条件查找资源
	 * @param spec
	 * @param pageable
	 * @return
	 */
	Page<Resource> findByFilter(Specification<Resource> spec, Pageable pageable);

	List<Resource> findByFilter(Specification<Resource> spec);

	List<Resource> findAll(Specification<Resource> spec, Sort sort);


	Resource findById(String id);

	Resource saveRes(Resource res);

	int delete(String id);

	int batchDelete(String ids);

	/**
	 * The no-argument tree form works next to findRootResource; the parent-id form builds the tree
	 * below a given resource.
	 */
	List<Resource> getResTree();

	int getChildrenCount(String id);

	List<Resource> getResTree(String parentId);
	String getResTreeJson(String parentId);

	/**
	 * getMenus and getMenusJson both take the parent resource id.
	 */
	List<Resource> getMenus(String parentId);
	String getMenusJson(String parentId);

	Resource findRootResource();

}
