/*
 * Contract for user lookups by id, account, role, wechat binding or filter, for saving and
 * updating users, and for workflow and administrative-organisation queries. getUserIdsByFilter has
 * two forms: one returns a set of ids, the other a Pager for the page a Spring PageRequest
 * describes. updateOrgInfo declares Exception, so callers must handle any checked failure.
 */
package com.velbetec.sys.api;

import com.velbetec.base.model.Pager;
import com.velbetec.sys.model.UserModel;

import java.util.List;
import java.util.Set;

import javax.transaction.SystemException;

import org.springframework.data.domain.PageRequest;

/**
 * 对外提供的用户接口
 */
public interface UserFacade {

	UserModel getDepLeader(String userId);

	Set<UserModel> getUsersByRoleCode(String roleCode);

	Set<UserModel> getUsersByRoleCodes(String roleCodes);

	UserModel findUserModelById(String userId);

	UserModel findByAccount(String account);

	List<UserModel> findUserModelByIds(String userIds);

	UserModel updateUser(UserModel userModel);

	UserModel getUserByWechatId(String wechatId, String wechatType);

	Integer updateHeadIcon(String account, String headIcon);

	List<UserModel> getUserModelsByFilter(UserModel userModel);

	Set<String> getUserIdsByFilter(UserModel userModel);

	void updateOrgInfo(String userId, String orgId, String depId, String posId) throws Exception;

	/**
	 * 取工作流下一节点的办理人
	 */
	String getWorkFlowExecutor(String lastAssignId, String roleName) throws SystemException;

	String getAdmOrgLeaderId(String userId);

	boolean isBelongToAdmOrg(String userId);

	Pager getUserIdsByFilter(UserModel userModel, PageRequest pageRequest);

	String getAdmOrgId(String assignId);

	String findUserIdsByRoleName(String roleName);

	UserModel saveUser(UserModel userModel);

	Set<String> getDepIdsWithChildren(String depId);

	boolean hasRole(String userId, String roleName);
}
