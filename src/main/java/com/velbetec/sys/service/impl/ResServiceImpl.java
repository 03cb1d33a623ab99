/*
 * Resource service over ResDao. Finders call setNeedChidren(false) on each returned Resource
 * before handing it back. saveRes stamps the creator and date on new resources and derives their
 * level from the parent. Tree reads come from getResTree(pid). getMenus takes that list and loads
 * children recursively through initMenuChildren. Each JSON variant serializes its list keeping
 * only id, name and nodes.
 */
package com.velbetec.sys.service.impl;

import com.velbetec.auth.AuthUser;
import com.velbetec.common.JsonMapper;
import com.velbetec.sys.dao.ResDao;
import com.velbetec.sys.entity.Resource;
import com.velbetec.sys.service.ResService;
import com.velbetec.util.StringUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class ResServiceImpl implements ResService {

	@Autowired
	private ResDao resDao;

	@Override
	public Page<Resource> findByFilter(Specification<Resource> spec, Pageable pageRequest) {
		Page<Resource> reses = resDao.findAll(spec, pageRequest);
		for (Resource res : reses.getContent()) {
			// The flag is set on the entities inside the page, so the returned page carries the
			// change.
			res.setNeedChidren(false);
		}
		return reses;
	}

	@Override
	public Resource findById(String id) {
		Resource res = resDao.findOne(id);
		if (res != null) {
			res.setNeedChidren(false);
		}
		return res;
	}

	@Override
	public Resource saveRes(Resource res) {
		// A non-null id means an update: the resource is saved through saveAfterClearCache and its
		// level is left as given.
		if (res.getId() != null) {
			return resDao.saveAfterClearCache(res);
		} else {
			res.setCreateUser(AuthUser.getCurrentUser());
			res.setCreateDate(new Date());
			// Level is one more than the parent's, with a null parent level counted as 0. Example:
			// a parent at level 2 gives 3, and a parent at level 0 or null gives 1. A missing
			// parent reference, or a parent id that finds no row, makes the resource a root at
			// level 0.
			if (res.getParent() != null && res.getParent().getId() != null) {
				Resource resP = resDao.findOne(res.getParent().getId());
				if (resP == null) {
					res.setLevel(0);
				} else {
					System.out.println("pname="+resP.getName());
					Integer parentLevel = resP.getLevel();
					res.setLevel(parentLevel == null||parentLevel==0 ? 1 : parentLevel + 1);
					
				}
			} else {
				res.setLevel(0);
			}
			return resDao.save(res);
		}
	}

	@Override
	public int delete(String id) {
		return resDao.deletById(id);
	}

	@Override
	public int batchDelete(String ids) {
		Set<String> idSet = StringUtils.sqlStrsToSet(ids);
		return resDao.batchDelete(idSet);
	}

	@Override
	public List<Resource> getResTree() {
		return resDao.getResTree();
	}

	@Override
	public List<Resource> findByFilter(Specification<Resource> spec) {
		List<Resource> reses = resDao.findAll(spec);
		for (Resource res : reses) {
			res.setNeedChidren(false);
		}
		return reses;
	}

	@Override
	public int getChildrenCount(String id) {
		return resDao.getChidrenCount(id);
	}

	@Override
	public List<Resource> getResTree(String pid) {
		List<Resource> reses = Lists.newArrayList();
		// A blank pid returns the whole tree from the DAO. Otherwise the result is a one-element
		// list holding that resource, or an empty list if the id is not found.
		if (StringUtils.isBlank(pid)) {
			reses = getResTree();
		} else {
			Resource res = resDao.findOne(pid);
			if (res != null) {
				reses.add(res);
			}
		}
		return reses;
	}

	@Override
	public String getResTreeJson(String pid) {
		// Starts as "[]", so if serialization fails the stack trace is printed and an empty JSON
		// array is returned.
		String jsonStr = "[]";
		List<Resource> reses = getResTree(pid);
		try {
			jsonStr = JsonMapper.toJsonInclude(reses, Resource.class, new String[] { "id", "name", "nodes" });
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	@Override
	public List<Resource> findAll(Specification<Resource> spec, Sort sort) {
		return resDao.findAll(spec, sort);
	}

	@Override
	public List<Resource> getMenus(String pid) {
		List<Resource> reses = getResTree(pid);
		// The list from getResTree is filled in place by initMenuChildren, so the same objects are
		// returned with their child lists attached.
		initMenuChildren(reses);
		return reses;
	}

	@Override
	public String getMenusJson(String pid) {
		String jsonStr = "[]";
		List<Resource> reses = getMenus(pid);
		try {
			jsonStr = JsonMapper.toJsonInclude(reses, Resource.class, new String[] { "id", "name", "nodes" });
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * Depth-first: each resource's child list is replaced by the DAO's getChildrenMenu result, and
	 * that list is then walked the same way. Level 0 nodes are set expanded and other non-null
	 * levels collapsed; a null level leaves the state as it was. Recursion stops where the DAO
	 * returns null or an empty list, and each visited node costs one query.
	 */
	private void initMenuChildren(List<Resource> reses) {
		for (Resource res : reses) {
			res.setChildList(resDao.getChildrenMenu(res.getId()));
			if(res.getChildList()!=null){
				//展开
				if(res.getLevel()!=null&&res.getLevel()==0)
					res.getState().setExpanded(true);
				else if(res.getLevel()!=null&&res.getLevel()!=0)
					res.getState().setExpanded(false);
				initMenuChildren(res.getChildList());
			}
		}
	}

	@Override
	public Resource findRootResource() {
		return resDao.findRootResource();
	}

}
