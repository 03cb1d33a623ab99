/*
 * Service contract for AdmOrg records. Callers can page through them with a JPA Specification,
 * add, update or delete them, and look one up by id, code or name. They can also attach child
 * departments, passed as one id string, and set a leader for an organization.
 */
package com.velbetec.sys.service;

import com.velbetec.sys.entity.AdmOrg;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

/**
 * 系统组织Service接口
 */
public interface AdmOrgService {

	Page<AdmOrg> findByFilter(Specification<AdmOrg> spec, Pageable pageable);

	AdmOrg addAdmOrg(AdmOrg org);
	AdmOrg updateAdmOrg(AdmOrg org);
	AdmOrg findById(String id);
	AdmOrg findByCode(String code);

	int deleteAdmOrg(String id);

	/**
	 * 根据名字获取组织信息
	 * 
	 * @param name
	 * @return
	 */
	AdmOrg findByName(String name);
	
	/**
	 * 设置下属计算机组织
	 * @param admOrgId
	 * @param childDepIds
	 */
	void setDepartment(String admOrgId,String childDepIds);

	/**
	 * 设置计算机组织负责人
	 * @param admOrgId
	 * @param leaderId
	 */
	void setLeader(String admOrgId,String leaderId);

}
