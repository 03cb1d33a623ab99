/*
 * Turns user, department, role and dictionary services into the user facade, converting User
 * entities into UserModel results. Most methods pass straight through to a service. The others
 * walk from a user to its department, then to that department's leader or administrative
 * organization, and return null or false at the first missing link. Creating and updating a user
 * first resolve the linked position, department, superior and dictionary type by name or id, then
 * save. Workflow assignment narrows the holders of a role step by step and can return several ids
 * joined into one string.
 */
package com.velbetec.sys.api.impl;

import com.velbetec.base.model.Pager;
import com.velbetec.common.AppInit;
import com.velbetec.sys.api.UserFacade;
import com.velbetec.sys.entity.AdmOrg;
import com.velbetec.sys.entity.Department;
import com.velbetec.sys.entity.Dict;
import com.velbetec.sys.entity.DictType;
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
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.transaction.SystemException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class UserFacadeImpl implements UserFacade {
    Logger logger = LoggerFactory.getLogger(UserFacadeImpl.class);
    @Autowired
    private UserService userService;
    @Autowired
    private PositionService positionService;
    @Autowired
    private DepService depService;
    @Autowired
    private OrgService orgService;
    @Autowired
    private DictService dictService;
    @Autowired
    private RoleService roleService;

    @Override
    public UserModel getDepLeader(String userId) {
        if (StringUtils.isNotValid(userId)) {
            return null;
        }
        User user = userService.findById(userId);
        if (user == null || user.getDepartment() == null) {
            return null;
        }
        Department dep = user.getDepartment();
        User depLeader = dep.getDepLeader();

        return User.convertToUserModel(depLeader);
    }

    @Override
    public Set<UserModel> getUsersByRoleCode(String roleCode) {
        Set<UserModel> ums = Sets.newHashSet();
        List<User> users = userService.getUsersByRoleCode(roleCode);
        for (User user : users) {
            ums.add(User.convertToUserModel(user));
        }
        return ums;
    }

    @Override
    public Set<UserModel> getUsersByRoleCodes(String roleCodes) {
        Set<UserModel> ums = Sets.newHashSet();
        List<User> users = userService.getUsersByRoleCodes(roleCodes);
        for (User user : users) {
            ums.add(User.convertToUserModel(user));
        }
        return ums;
    }

    @Override
    public UserModel findUserModelById(String userId) {

        return userService.findUserModelById(userId);
    }

    @Override
    public UserModel findByAccount(String account) {
        return userService.findUserModelByAccount(account);
    }

    @Override
    public List<UserModel> findUserModelByIds(String userIds) {

        return userService.findUserModelByIds(userIds);
    }

    @Override
    public UserModel updateUser(UserModel userModel) {
        User user = userService.findById(userModel.getId());
        if (user == null) {
            return null;
        }
        DozerUtil.copyPropertiesExcludeId(userModel, user);
        // A non-blank type code sets the user type from a dictionary entry built under the fixed
        // type key. The dictionary type is attached only when an entry comes back, and the user's
        // type is set even when that entry is null.
        if (StringUtils.isValid(userModel.getTypeCode())) {
            DictType type = DictUtil.getDictType("type-user", "用户类型", "");
            Dict dict = DictUtil.getDict(userModel.getTypeCode(), userModel.getTypeName(), "");
            if(dict!=null) {
                dict.setType(type);
            }
            user.setType(dict);
        }
        // The superior is set to whatever findById returns for the given id, which replaces any
        // earlier superior.
        if (StringUtils.isValid(userModel.getSuperiorId())) {
            User superior = userService.findById(userModel.getSuperiorId());
            user.setDirectSuperior(superior);
        }
        User userUpdated = userService.updateUser(user);
        // The organisation, department and position are reassigned only after the user is saved,
        // and only when an organisation id is present. A failure here is printed but not rethrown,
        // so the caller still gets the updated model.
        if (userModel.getOrgId() != null) {
            try {
                updateOrgInfo(userModel.getId(), userModel.getOrgId(), userModel.getDepId(), userModel.getPosId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return User.convertToUserModel(userUpdated);
    }

    @Override
    public UserModel getUserByWechatId(String wechatId, String wechatType) {
        User user = userService.getUserByWechatId(wechatId, wechatType);

        return User.convertToUserModel(user);
    }

    @Override
    public Integer updateHeadIcon(String account, String headIcon) {
        return userService.updateHeadIcon(account, headIcon);
    }

    @Override
    public List<UserModel> getUserModelsByFilter(UserModel userModel) {
        return userService.getUserModelsByFilter(userModel);
    }

    @Override
    public Set<String> getUserIdsByFilter(UserModel userModel) {

        return userService.getUserIdsByFilter(userModel);
    }

    @Override
    public void updateOrgInfo(String userId, String orgId, String depId, String posId) throws Exception {
        userService.updateOrgInfo(userId, orgId, depId, posId);
    }

    /**
     * Picks the executor among the users holding the role: the previous executor's direct superior,
     * then the department leader, the region leader, and finally users of the same or parent department.
     * Several candidates are returned joined as SQL strings.
     */
    @Override
    public String getWorkFlowExecutor(String lastAssignId, String roleName) throws SystemException {
        // No role holders skips every branch and returns null. Exactly one holder is returned
        // without looking at the previous assignee.
        List<User> users = userService.findUserByRoleName(roleName);
        if (users.size() == 1) {
            User user = users.get(0);
            logger.info("该角色只有一个用户,即办理人为:{}", user.getUsername());
            return user.getId();
        } else if (users.size() > 1) {
            // With several holders, the previous assignee's direct superior wins only if that
            // superior also holds the role. For example, if holders are A, B and C and the
            // superior is B, the result is B's id.
            User lastAssign = userService.findById(lastAssignId);
            User superior = lastAssign == null ? null : lastAssign.getDirectSuperior();
            logger.info("上一节点执行人:{}的直接上级为:{}", lastAssign != null ? lastAssign.getUsername() : "[空]",
                    superior != null ? superior.getUsername() : "[空]");
            if (superior != null) {
                for (User u : users) {
                    if (superior.getId().equals(u.getId())) {
                        logger.info("办理人为上一节点执行人的直接上级:{}", superior.getUsername());
                        return superior.getId();
                    }
                }
            }
            // A missing previous assignee also leaves the department null, so the call throws
            // SystemException instead of falling through to the broad candidate lists.
            Department dep = lastAssign == null ? null : lastAssign.getDepartment();
            if(dep==null) {
                throw new SystemException("当前用户未设置部门信息!");
            }
            User lastLeader = dep.getDepLeader();

            // The department leader is skipped when the previous assignee is that leader, so a
            // task is not sent back to the same person at this step.
            if (lastAssign != null && lastLeader != null && !lastAssign.getId().equals(lastLeader.getId())) {
                for (User u : users) {
                    if (lastLeader.getId().equals(u.getId())) {
                        logger.info("办理人为上一节点执行人部门领导:{}", lastLeader.getUsername());
                        return lastLeader.getId();
                    }
                }
            }

            // Next comes the leader of the department's administrative organization, again only if
            // that leader holds the role.
            AdmOrg ao = dep.getAdmOrg();
            if (ao != null) {
                User leader = ao.getLeader();
                if (leader != null) {
                    for (User u : users) {
                        if (leader.getId().equals(u.getId())) {
                            logger.info("办理人为大区负责人:{}", leader.getUsername());
                            return leader.getId();
                        }
                    }

                }
            }

            // The administrative parent is preferred as the parent department, and the structural
            // parent is used only when there is none.
            Department superDep = dep.getAdmParent();
            if (superDep == null) {
                superDep = dep.getParent();
            }

            // Gathers the role holders whose department is either the previous assignee's
            // department or that parent department.
            Set<User> depUsers = Sets.newHashSet();

            for (User u : users) {
                if (u.getDepartment() != null && (u.getDepartment().equals(dep) || u.getDepartment().equals(superDep))) {
                    depUsers.add(u);
                }
            }
            // A single local candidate is chosen outright.
            if (depUsers.size() == 1) {
                User u = depUsers.iterator().next();
                logger.info("根据部门[{}]和角色[{}]找到用户{}为办理人", u.getDepartment().getName(), roleName, u.getUsername());
                return u.getId();
            } else if (depUsers.size() > 1) {
                // Among several local candidates, the department leader is checked again without
                // the self-exclusion above, so at this step the previous assignee can be chosen if
                // they lead the department.
                User leader = dep.getDepLeader();

                if (leader != null) {
                    for (User u : depUsers) {
                        if (leader.getId().equals(u.getId())) {
                            logger.info("根据上一节点执行人部门[{}]和角色[{}]找到用户{}为办理人", u.getDepartment().getName(), roleName, u.getUsername());
                            return leader.getId();
                        }
                    }
                }
                // The parent department's leader is matched against all role holders, not only the
                // local candidates.
                if(superDep!=null) {
                    User superDepLeader = superDep.getDepLeader();
                    if (superDepLeader != null) {
                        for (User u : users) {
                            if (superDepLeader.getId().equals(u.getId())) {
                                logger.info("根据上节点父部门[{}]和角色[{}]找到用户{}为办理人", u.getDepartment().getName(), roleName, u.getUsername());
                                return superDepLeader.getId();
                            }

                        }
                    }
                }

                // When no leader matches, every local candidate's id is joined into one string,
                // for example {A, B} when both sit in the assignee's department.
                Set<String> ids = new HashSet<String>();
                for (User u : depUsers) {
                    logger.info("根据部门[{}]和角色[{}]找到候选办理人:{}", u.getDepartment().getName(), roleName, u.getUsername());
                    ids.add(u.getId());
                }
                return StringUtils.setToSqlStrs(ids);

            } else {
                // When no holder sits in either department, all role holders' ids are joined
                // instead.
                Set<String> ids = new HashSet<String>();
                for (User u : users) {
                    logger.info("根据角色[{}]找到候选办理人:{}", roleName, u.getUsername());
                    ids.add(u.getId());
                }
                return StringUtils.setToSqlStrs(ids);
            }

        }
        return null;
    }

    @Override
    public String getAdmOrgLeaderId(String userId) {
        User user = userService.findById(userId);
        if (user == null) {
            return null;
        }
        Department dep = user.getDepartment();
        if (dep == null) {
            return null;
        }
        AdmOrg am = dep.getAdmOrg();
        if (am == null) {
            return null;
        }
        return am.getLeaderId();
    }

    @Override
    public boolean isBelongToAdmOrg(String userId) {
        User user = userService.findById(userId);
        if (user == null) {
            return false;
        }
        logger.info("员工姓名为:{}", user.getUsername());
        Department dep = user.getDepartment();
        if (dep == null) {
            return false;
        }
        logger.info("部门 名称为:{}", dep.getName());

        AdmOrg am = dep.getAdmOrg();
        if (am == null) {
            return false;
        }
        logger.info("admOrg 名称为:{}", am.getName());

        return true;
    }

    @Override
    public Pager getUserIdsByFilter(UserModel userModel, PageRequest pageRequest) {
        return userService.getUserIdsByFilter(userModel, pageRequest);
    }

    @Override
    public String getAdmOrgId(String assignId) {
        User user = userService.findById(assignId);
        if (user == null || user.getDepartment() == null || user.getDepartment().getAdmOrg() == null) {
            return null;
        }
        return user.getDepartment().getAdmOrg().getId();
    }

    @Override
    public String findUserIdsByRoleName(String roleName) {
        // Collects the id of each holder into a set, so duplicates drop out, and joins them with
        // the string utility.
        List<User>  users = userService.findUserByRoleName(roleName);
        Set<String> userIds = Sets.newHashSet();
        for(User user:users) {
            userIds.add(user.getId());
        }
        return StringUtils.setToSqlStrs(userIds);
    }

    @Override
    public UserModel saveUser(UserModel userModel) {

        // When the model is null, nothing is saved and a freshly created empty User is converted.
        User user = new User();
        User userAdded = new User();
        if (userModel != null) {
            // The cellphone doubles as the login account, so a model without a cellphone leaves
            // the account unset.
            if (StringUtils.isValid(userModel.getCellphone())) {
                user.setCellphone(userModel.getCellphone());
                user.setAccount(userModel.getCellphone());
            }
            if (StringUtils.isValid(userModel.getSex())) {
                user.setSex(userModel.getSex());
            }
            if (StringUtils.isValid(userModel.getIdCard())) {
                user.setIdCard(userModel.getIdCard());
            }
            if (StringUtils.isValid(userModel.getUsername())) {
                user.setUsername(userModel.getUsername());
            }
            // The position and department names are stored as text even when no entity with that
            // name is found. The entity reference is set only on a match.
            if (StringUtils.isValid(userModel.getPosName())) {
                user.setPosName(userModel.getPosName());
                Position position = positionService.findByName(userModel.getPosName());
                if (position != null) {
                    user.setPosition(position);
                }
            }
            if (StringUtils.isValid(userModel.getDepName())) {
                user.setDepname(userModel.getDepName());
                Department dep = depService.findByName(userModel.getDepName());
                if (dep != null) {
                    user.setDepartment(dep);
                }
            }

            // Every new user is attached to the organization with this fixed code, if one exists.
            Organization organization = orgService.findByCode("DDCH");
            if (organization != null) {
                user.setOrganization(organization);
            }
            // The superior is looked up by username, and the first match in the filter result is
            // used. With no match, no superior is set.
            if (StringUtils.isValid(userModel.getSuperiorName())) {
                UserModel filter = new UserModel();
                filter.setUsername(userModel.getSuperiorName());
                List<UserModel> umList = userService.getUserModelsByFilter(filter);
                if (umList.size() > 0) {
                    UserModel um = umList.get(0);
                    User superior = userService.findById(um.getId());
                    if (superior != null) {
                        user.setDirectSuperior(superior);
                    }
                }
            }
            // The user is marked as not deleted, typed from a dictionary entry found by its fixed
            // name, and given the application's default password before being added.
            user.setDel(0);
            Dict type = dictService.findByName("内部员工");
            if (type != null) {
                user.setType(type);
            }

            user.setPassword(AppInit.getUserDefaultPassword());
            userAdded = userService.addUser(user);
        }

        return User.convertToUserModel(userAdded);
    }

    @Override
    public Set<String> getDepIdsWithChildren(String depId) {
        return userService.findMnageredDepIdsWithoutPid(depId);
    }

    @Override
    public boolean hasRole(String userId, String roleName) {
        try {
            Role role = roleService.findByName(roleName);
            Set<String> roles = userService.findUserRoleCodes(userId);
            return roles.contains(role.getCode());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
