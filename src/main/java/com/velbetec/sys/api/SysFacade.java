/*
 * Contract for turning role ids into role codes and for department lookups, returning ids or names
 * of a department with its children, with overloads taking a filtered flag.
 */
package com.velbetec.sys.api;

import com.velbetec.sys.model.depModel;

import java.util.Set;

/**
 * 对外提供的角色、部门接口
 */
public interface SysFacade {

	Set<String> getRoleCodesByRoleIds(String roleIds);

	Set<String> getDepWithChildren(String depId);

	Set<String> getDepNameWithChildren(String depId);

	depModel getDepById(String depId);

	Set<String> getDepWithChildren(String depId, boolean filtered);

	Set<String> getDepNameWithChildren(String depId, boolean filtered);
}
