/*
 * Group service, registered as a Spring bean through @Repository, that wraps GroupDao and replaces
 * a group's users or roles from id strings parsed by StringUtils.sqlStrsToSet. addGroup overwrites
 * the code with one built from the pinyin initials of the name, made unique with suffixes -1 to
 * -99 or the current milliseconds. setUsers and setRoles clear every usercache entry because they
 * change which users belong to the group and which roles it carries.
 */
package com.velbetec.sys.service.impl;

import com.velbetec.sys.dao.GroupDao;
import com.velbetec.sys.dao.RoleDao;
import com.velbetec.sys.dao.UserDao;
import com.velbetec.sys.entity.Group;
import com.velbetec.sys.entity.Role;
import com.velbetec.sys.entity.User;
import com.velbetec.sys.service.GroupService;
import com.velbetec.util.PinyinSearch;
import com.velbetec.util.StringUtils;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Repository;

@Repository
public class GroupServiceImp implements GroupService {

    @Autowired
    private GroupDao groupDao;
    @Autowired
    private UserDao userDao;
    @Autowired
    private RoleDao roleDao;

    
    @Override
    public Page<Group> findByFilter(Specification<Group> spec, Pageable pageRequest) {
        return groupDao.findAll(spec, pageRequest);
    }

    @Override
    public Group addGroup(Group group) {
    	String name=group.getName();
    	// Any code already set on the group is replaced, unlike the organisation and dictionary
    	// services, which keep a given code.
    	group.setCode(getCode(name));
        return groupDao.saveWithUserAndDate(group);
    }
    private String getCode(String name){
    	//拼音
    	String code=PinyinSearch.getPingYinShort(name);
    	//判断拼音是否已使用,并修改
    	String tempCode="";
    	Group r=groupDao.findByCode(code);
    	if(r!=null){
    		int i;
    		for(i=1;i<100;i++){
    			tempCode=code+"-"+i;
    			r=groupDao.findByCode(tempCode);
    			if(r==null){
    				break;
    			}
    		}
    		if(i==100){
				//超过1百位重复，极为少见
				tempCode = code + "-" + System.currentTimeMillis();
			}
    		return tempCode;
    	}else{
    		tempCode=code;
    	}
    	return tempCode;
    }

    @Override
    public Group updateGroup(Group group) {
        return groupDao.saveAfterClearCache(group);
    }

    @Override
    public Group findById(String id) {
        return groupDao.findOne(id);
    }

    @Override
    public int deleteGroup(String id) {
            return groupDao.deleteById(id);
    }

    @Override
    public int batchDelete(String ids){
        Set<String> idSet = StringUtils.sqlStrsToSet(ids);
        return groupDao.batchDelete(idSet);
    }

    @Override
    @CacheEvict(value= "usercache",allEntries = true)
    public void setUsers(String groupId, String userIds) {
        // A blank groupId returns without loading or changing anything.
        if(StringUtils.isBlank(groupId)){
            return;
        }
        Group group=groupDao.findOne(groupId);
        Set<String> ids = StringUtils.sqlStrsToSet(userIds);
        List<User> newUsers = userDao.findByIds(ids);
        // The user list is cleared and refilled in place, so users absent from userIds leave the
        // group.
        group.getUserList().clear();
        group.getUserList().addAll(newUsers);
        groupDao.save(group);
    }

    @Override
    @CacheEvict(value= "usercache",allEntries = true)
    public void setRoles(String groupId, String roleIds) {
        Group group=groupDao.findOne(groupId);
        Set<String> ids = StringUtils.sqlStrsToSet(roleIds);
        List<Role> newRoles = roleDao.findByIds(ids);
        // Roles not in roleIds are dropped, as the list is cleared before the newly loaded roles
        // are added.
        group.getRoleList().clear();
        group.getRoleList().addAll(newRoles);
        groupDao.save(group);
    }

    @Override
    public Group findByCode(String code) {
        return groupDao.findByCode(code);
    }

    @Override
    public void deleteById(String id) {
        groupDao.deleteById(id);
    }

    @Override
    public List<User> getGroupUsers(String groupIdOrCode) {
        Group g=groupDao.findOne(groupIdOrCode);
        if(g==null){
            g=groupDao.findByCode(groupIdOrCode);
        }
        if(g==null){
            return Lists.newArrayList();
        }
        return g.getUserList();
    }

    @Override
    public Group findByName(String name) {
        return groupDao.findByName(name);
    }
}
