/*
 * Spring service for departments covering CRUD, tree loading, leader, position and
 * administrative-child assignment, and expansion of a department into the ids or names of its
 * whole subtree. findById, findByCode and both findByFilter methods call setNeedChidren(false) on
 * each department before returning it. The filtered variants read the current user from AuthUser
 * and keep only ids returned by userService.findMnageredDepIds, so they need a logged-in user.
 * getPositionJsonByDepId serialises the list from getPositionsByDepId.
 */
package com.velbetec.sys.service.impl;

import com.velbetec.auth.AuthUser;
import com.velbetec.common.JsonMapper;
import com.velbetec.sys.dao.DepDao;
import com.velbetec.sys.dao.PositionDao;
import com.velbetec.sys.dao.UserDao;
import com.velbetec.sys.entity.Department;
import com.velbetec.sys.entity.Dict;
import com.velbetec.sys.entity.Organization;
import com.velbetec.sys.entity.Position;
import com.velbetec.sys.entity.Role;
import com.velbetec.sys.entity.User;
import com.velbetec.sys.model.UserModel;
import com.velbetec.sys.service.DepService;
import com.velbetec.sys.service.DictService;
import com.velbetec.sys.service.OrgService;
import com.velbetec.sys.service.PositionService;
import com.velbetec.sys.service.RoleService;
import com.velbetec.sys.service.UserService;
import com.velbetec.sys.utils.DictUtil;
import com.velbetec.util.DozerUtil;
import com.velbetec.util.StringUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service("depService")
public class DepServiceImpl implements DepService {
	
	@Autowired
	private DepDao depDao;
	@Autowired
	private DictService dictService;
	@Autowired
	private OrgService orgService;
	@Autowired
	private PositionDao positionDao;
	@Autowired
	private PositionService positionService;
	@Autowired
	private RoleService roleService;
	@Autowired
	private UserDao userDao;
	@Autowired
	private UserService userService;

	
	@Override
	public Page<Department> findByFilter(Specification<Department> spec, Pageable pageRequest) {
		Page<Department> deps=depDao.findAll(spec,pageRequest);
		for(Department dep:deps.getContent()){
			dep.setNeedChidren(false);
		}
	    return deps;
	}
	@Override
	public Department findById(String id) {
		// Blank ids return null without a query; addDepartment and updateDepartment rely on this
		// to get a null parent from a blank pid.
		if(StringUtils.isNotValid(id)){
			return null;
		}
		Department dep=depDao.findOne(id);
		if(dep!=null){
			dep.setNeedChidren(false);
		}
		return dep;
	}
	@Override
	public Department findByCode(String code) {
		Department dep=depDao.findByCode(code);
		if(dep!=null){
			dep.setNeedChidren(false);
		}
		return dep;
	}
	@Override
	public Department save(Department dep) {
		return depDao.save(dep);
	}
	@Override
    public int delete(String id){
       return depDao.deletById(id);
    }
	@Override
    public int batchDelete(String ids){
        Set<String> idSet = StringUtils.sqlStrsToSet(ids);
        return depDao.batchDelete(idSet);
    }

    @Override
    public List<Department> getDepTree(String orgId) {
    	// Needs a logged-in user, whose managed department ids then prune the tree loaded for the
    	// organisation.
    	UserModel currentUser = AuthUser.getCurrentUser();
    	String userId=currentUser.getId();
    	Set<String>depIds=userService.findMnageredDepIds(userId);
         List<Department> deps= depDao.getDepTree(orgId);
         reFormData(deps,depIds);
    	return deps;
    }
    /**
     * Walks depth first, pruning a node's children before deciding on the node, and removes
     * through the iterator, so the loaded child lists are changed in place; an unmanaged node goes
     * with its whole subtree, e.g. tree A(B, C) with depIds {A, C} keeps A with only C, while {B}
     * removes everything.
     */
    private void reFormData(List<Department> deps,Set<String> depIds) {
        if(deps==null || deps.size()==0){
            return;
        }
        Iterator<Department> it=deps.iterator();
        while(it.hasNext()){
            Department x=it.next();
            List<Department> children=x.getChildList();
            reFormData(children,depIds);
            if (!depIds.contains(x.getId())) {
                it.remove();
            }
        }
    }
    
    @Override
	public Department addDepartment(Department department,String orgId,String pid, String typeId) {
		 //获取当前登录用户
		 UserModel user=AuthUser.getCurrentUser();
		 department.setCreateUser(user);
		 department.setCreateDate(new Date());
        if (!StringUtils.isBlank(typeId)) {
            Dict type = dictService.findById(typeId);
            department.setType(type);
        }else{
			Dict type = DictUtil.getDict("dict-other", "其它", null);
			department.setType(type);
		}
		
		Organization org = orgService.findById(orgId);
		department.setOrganization(org);
        //set parent
        Department parent = findById(pid);
        department.setParent(parent);
        //默认岗位
		if(department.getPositionList().size()==0){
			department.getPositionList().add(positionService.getDefaultPosition());
		}
		return save(department);
	}
    //部门身份角色代码
    public String getIdentityRoleCode(String departmentCode) {
   	 // Appends "-member" to the department code, e.g. "hr" gives "hr-member".
   	 return  departmentCode+"-"+"member";
    }
	@Override
	public Role getDepDefaultRole(Department dep) {
		// A null department returns null before roleService is called; otherwise a role named
		// after the department plus 全员 is requested.
		if(dep==null){
			return null;
		}
		return roleService.addSysRole(dep.getName()+"全员", "添加部门时自动生成的角色");
	} 
	@Override
	public Department updateDepartment(Department department, String typeId, String pid) {
		// Loads the stored department by the incoming id and copies the incoming properties onto
		// it with DozerUtil, so the loaded entity, not the argument, is saved.
		String id = department.getId();
		Department dep = findById(id);
		DozerUtil.copyProperties(department, dep);
		// A blank typeId resets the type to the dict-other entry found by code.
		if (StringUtils.isNotBlank(typeId)) {
			dep.setType(dictService.findById(typeId));
		}else{
			dep.setType(dictService.findByCode("dict-other"));
		}
		// A null pid leaves the parent as it is, while a blank pid clears it because findById
		// returns null for blank ids.
		if(pid!=null){
            Department parent = findById(pid);
            if(dep.getParent()!=null){
                dep.setParent(null);
            }
            dep.setParent(parent);
		}
		return save(dep);
	}
	@Override
	public List<Department> findByFilter(Specification<Department> spec) {
		List<Department> deps=depDao.findAll(spec);
		for(Department dep:deps){
			dep.setNeedChidren(false);
		}
	    return deps;
	}
	@Override
	public Department setLeader(String depId, String userId) {
		if(StringUtils.isNotValid(depId)){
			return null;
		}
		Department dep=findById(depId);
		// A blank userId removes the leader and also clears the department level.
		if(StringUtils.isNotValid(userId)){
			dep.setLevel(null);
		}
		User user=StringUtils.isNotValid(userId) ? null : userDao.findOne(userId);
		dep.setDepLeader(user);
		return depDao.save(dep);
	}
	@Override
	public void setPositions(String depId, String positionIds) {
		Department dep = depDao.findOne(depId);
		Set<String> ids = StringUtils.sqlStrsToSet(positionIds);
		List<Position> newPositions = positionDao.findByIds(ids);
		dep.getPositionList().clear();
		dep.getPositionList().addAll(newPositions);
		depDao.save(dep);
	}
	@Override
	public List<Position> getPositionsByDepId(String depId) {
		if(StringUtils.isNotValid(depId)){
			return Lists.newArrayList();
		}
		Department dep=depDao.findOne(depId);
        // A blank id or an unknown department gives a new empty list; otherwise the entity's own
        // position list is returned.
        return dep == null ? Lists.newArrayList() : dep.getPositionList();
	}
	@Override
	public String getPositionJsonByDepId(String depId) {
		// Starts as an empty JSON array so that a serialisation failure still returns "[]"; only
		// the id and name of each position are written.
		String jsonStr="[]";
		List<Position> poses=getPositionsByDepId(depId);
		try {
			jsonStr=JsonMapper.toJsonInclude(poses, Position.class, "id","name");
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
	@Override
	public void setAdmChildren(String admParentId, String depIds) {
		Department admParent = findById(admParentId);
		Set<String> ids = StringUtils.sqlStrsToSet(depIds);
		List<Department> subList=depDao.findByIds(ids);
		// Previous administrative children are detached first so that exactly the listed
		// departments end up under admParent.
		admParent.getAdmChildList().forEach(dep -> dep.setAdmParent(null)); // 新列表之外的原下级不再归它管理
		for(Department dep:subList){
		    //清除原上级管理
			if(admParent.getAdmParent()!=null && dep.getId().equals(admParent.getAdmParent().getId())){
                admParent.setAdmParent(null);
			}
			dep.setAdmParent(admParent);
		}
		admParent.getAdmChildList().clear();
		admParent.getAdmChildList().addAll(subList);
        depDao.save(admParent);
	}
	@Override
	public Set<String> getDepWithChildren(String depId) {
		return getDepWithChildren(depId,false);
	}
	
	
	@Override
	public Set<String> getDepWithChildren(String depId, boolean filtered) {
		Set<String> depIds = Sets.newHashSet();
		// The start id is added before the lookup, so an unknown id still returns a set holding
		// just that id.
		depIds.add(depId);
		Department dep=findById(depId);
		if(dep==null){
			return depIds;
		}
		// Direct children are added here and deeper levels through recurseAdd; e.g. A with child B
		// whose child is C yields {A, B, C}.
		List<Department> depList=dep.getChildList();
		for(Department d:depList){
		    depIds.add(d.getId());
		    recurseAdd(depIds,d.getChildList());
		}
        // Filtering removes every id the current user does not manage, the start id included.
        if(filtered){
        	UserModel currentUser = AuthUser.getCurrentUser();
        	String userId=currentUser.getId();
            Set<String>destDepIds=userService.findMnageredDepIds(userId);
            reFormData(depIds,destDepIds);
        }
        return depIds;
	}
	/**
	 * Removes in place each id not in destDepIds, leaving the intersection of the two sets.
	 */
	private void reFormData(Set<String> oriDepIds,Set<String> destDepIds) {
		if(oriDepIds==null || oriDepIds.size()==0){
			return;
		}
		Iterator<String> it=oriDepIds.iterator();
		while(it.hasNext()){
			String x=it.next();
			if(!destDepIds.contains(x)){
				it.remove();
			}
		}
	}
	/**
	 * Adds each child's id and then recurses into its children, filling and returning the same
	 * set; an empty list ends the recursion.
	 */
	public Set<String> recurseAdd(Set<String> depIds,List<Department> depChildren){
		if(depChildren.size()==0){
			return depIds;
		}
		for(Department dep:depChildren){
		    depIds.add(dep.getId());
		    depIds = recurseAdd(depIds,dep.getChildList());
		}
		return depIds;
	}
	
	
	
	@Override
	public Set<String> getDepNameWithChildren(String depId) {
		// Names go into a set, so departments sharing a name appear once, and ids with no
		// department are skipped.
		Set<String> depNames=Sets.newHashSet();
		Set<String> depIds =getDepWithChildren(depId);
		for(String id:depIds){
			Department dep=findById(id);
			if(dep!=null){
				depNames.add(dep.getName());
			}
		}
		return depNames;
	}
	
	@Override
	public Set<String> getDepNameWithChildren(String depId, boolean filtered) {
		Set<String> depIds;
		Set<String> depNames=Sets.newHashSet();
		if(filtered){
			depIds =getDepWithChildren(depId,true);
		}else{
			depIds =getDepWithChildren(depId);
		}
		for(String id:depIds){
			Department dep=findById(id);
			if(dep!=null){
				depNames.add(dep.getName());
			}
		}
		return depNames;
	}
	@Override
	public Department findByName(String name) {
		return depDao.findByName(name);
	}
	@Override
	public List<Department> getDepTree(String orgId, boolean filtered) {
		// Unfiltered returns the DAO tree unchanged; filtered delegates to getDepTree(orgId),
		// which prunes by the current user's managed departments.
		if(!filtered){
             return depDao.getDepTree(orgId);
		}else{
		   return getDepTree(orgId);
		}
	}
	@Override
	public Set<String> getChildDepIdsBySql(String depId) {
		return depDao.getChildDepIdsBySql(depId);
	}
}
