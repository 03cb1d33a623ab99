/*
 * Organization service: reads go straight to OrgDao, while adding and updating do more. Each add
 * path ends in the private addOrg(Organization, Dict), whether it starts from a type id, the inner
 * type or the outer type. That method stamps the current user and date, saves the organization,
 * then saves a root Department that copies its name and code. Updates first write an OrgHistory
 * snapshot, then save through saveAfterClearCache. The default flag is moved by a reset-then-set
 * pair inside one transaction.
 */
package com.velbetec.sys.service.impl;

import com.velbetec.auth.AuthUser;
import com.velbetec.sys.dao.OrgDao;
import com.velbetec.sys.dao.OrgHistoryDao;
import com.velbetec.sys.entity.Department;
import com.velbetec.sys.entity.Dict;
import com.velbetec.sys.entity.OrgHistory;
import com.velbetec.sys.entity.Organization;
import com.velbetec.sys.model.UserModel;
import com.velbetec.sys.service.DepService;
import com.velbetec.sys.service.DictService;
import com.velbetec.sys.service.OrgService;
import com.velbetec.sys.utils.DictUtil;
import com.velbetec.util.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrgServiceImpl implements OrgService {

	@Autowired
	private OrgDao orgDao;
	@Autowired
	private DictService dictService;
	@Autowired
	private DepService depService;
	@Autowired
	private OrgHistoryDao orgHiDao;

	@Override
	public Page<Organization> findByFilter(Specification<Organization> spec, Pageable pageRequest) {
		return orgDao.findAll(spec, pageRequest);
	}

	@Override
	public Organization findById(String id) {
		// An id that StringUtils.isNotValid rejects returns null without querying the DAO.
		if(StringUtils.isNotValid(id)){
			return null;
		}
		return orgDao.findOne(id);
	}

	@Override
	public Organization findByCode(String code) {
		return orgDao.findByCode(code);
	}

	@Override
	public Organization save(Organization organization) {
		return orgDao.save(organization);
	}

	@Override
	@Transactional
	public int delete(String id) {
		return orgDao.deletById(id);
	}

	@Override
	@Transactional
	public int batchDelete(String ids) {
		// The ids string is parsed into a set, and the DAO's batch delete runs inside this
		// method's transaction; the DAO's count is returned.
		Set<String> idSet = StringUtils.sqlStrsToSet(ids);
		return orgDao.batchDelete(idSet);
	}

	@Override
	public List<Organization> getList(Specification<Organization> spec) {
		return orgDao.findAll(spec);
	}

	@Override
	@Transactional
	public int setDefault(String orgId) {
		// The reset must run before the set, or it would also clear the new default. Both run in
		// one transaction, so a failure in the second rolls back the first. If orgId matches
		// nothing, the result is 0.
		orgDao.resetDefaultOrg();
		return orgDao.setDefaultOrg(orgId);
	}

	@Override
	public Organization addOrg(Organization organization, String typeId) {
		// The looked-up Dict goes to the private addOrg, which sets it as the type without
		// checking it.
		Dict type = dictService.findById(typeId);
		return addOrg(organization, type);
	}

	@Override
	public Organization updateOrg(Organization organization, String typeId) {
		// The type is set here before delegating, because updateOrg(Organization) itself does not
		// change the type.
		Dict type = dictService.findById(typeId);
		organization.setType(type);
		return updateOrg(organization);
	}

	@Override
	public Organization addOrg(Organization organization) {
		// The inner-organization type is fetched by its key through DictUtil.getDict; the other
		// two arguments are its display name and description.
		Dict type = DictUtil.getDict("org-inner", "内部机构", "本公司");
		return addOrg(organization, type);
	}

	/**
	 * The organization is saved first, and the new department then references the passed-in
	 * instance, not the returned one. Level 0 and a null parent make the department the root of
	 * this organization's department tree. It shares the organization's name and code.
	 */
	private Organization addOrg(Organization organization, Dict type) {
		UserModel user = AuthUser.getCurrentUser();
		organization.setCreateUser(user);
		organization.setCreateDate(new Date());
		organization.setType(type);
		Organization organizationAdded = save(organization);
		// 称为机构后新增根部门
		Department dep = new Department();
		dep.setName(organization.getName());
		dep.setLevel(0);
		dep.setCode(organization.getCode());
		dep.setOrganization(organization);
		dep.setParent(null);
		depService.save(dep);
		return organizationAdded;
	}

	@Override
	public Organization updateOrg(Organization organization) {
		//先保存历史
		OrgHistory oh = OrgHistory.convertFromOrg(organization);
		orgHiDao.saveWithUserAndDate(oh);
		return orgDao.saveAfterClearCache(organization);
	}

	@Override
	public Organization addOuterOrg(Organization organization) {
		// Outer orgs get their own dictionary key "org-outer", created on first use.
		Dict type = DictUtil.getDict("org-outer", "外部机构", "外部用户机构");
		return addOrg(organization, type);
	}

	@Override
	public Organization updateOuterOrg(Organization organization) {
		//先保存历史
		OrgHistory oh = OrgHistory.convertFromOrg(organization);
		orgHiDao.saveWithUserAndDate(oh);		
		return orgDao.saveAfterClearCache(organization);
	}

	@Override
	public Organization getDefaultOrg() {
		// If the DAO returns several rows, only the first is used; an empty list yields null.
		List<Organization> orgs = orgDao.findDefautOrg();
		if(orgs.size() == 0){
			return null;
		}else {
			return orgs.get(0);
		}
	}

	@Override
	public Organization findByName(String name) {
		return orgDao.findByName(name);
	}

	@Override
	public Organization findByCode(String code, String id) {
		return orgDao.findByCode(code, id);
	}

	@Override
	public Organization findByName(String name, String id) {
		return orgDao.findByName(name, id);
	}
}
