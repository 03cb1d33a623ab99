/*
 * Serves role and department queries to other modules by passing them to the role and department
 * services. Role ids become a set of role codes. Department lookups return id or name sets
 * covering a department and its children, and the overloads pass the filtered flag through
 * unchanged. A single department entity is converted to its model form.
 */
package com.velbetec.sys.api.impl;

import com.velbetec.sys.api.SysFacade;
import com.velbetec.sys.entity.Department;
import com.velbetec.sys.entity.Role;
import com.velbetec.sys.model.depModel;
import com.velbetec.sys.service.DepService;
import com.velbetec.sys.service.RoleService;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysFacadeImpl implements SysFacade {

    @Autowired
    private RoleService roleService;
    @Autowired
    private DepService depService;

    @Override
    public Set<String> getRoleCodesByRoleIds(String roleIds) {
        List<Role> roles = roleService.findByIds(roleIds);
        Set<String> roleCodes = Sets.newHashSet();
        for (Role role : roles) {
            roleCodes.add(role.getCode());
        }
        return roleCodes;
    }

    @Override
    public Set<String> getDepWithChildren(String depId) {
        return depService.getDepWithChildren(depId);
    }

    @Override
    public Set<String> getDepNameWithChildren(String depId) {
        return depService.getDepNameWithChildren(depId);
    }

    @Override
    public depModel getDepById(String depId) {
        Department dep = depService.findById(depId);
        return Department.convertToDepModel(dep);
    }

    @Override
    public Set<String> getDepWithChildren(String depId, boolean filtered) {
        Set<String> depIds = depService.getDepWithChildren(depId, filtered);
        System.out.println("sysfaced===" + depIds);
        return depIds;
    }

    @Override
    public Set<String> getDepNameWithChildren(String depId, boolean filtered) {
        return depService.getDepNameWithChildren(depId, filtered);
    }

}
