/*
 * Spring service for administrative organisations that passes lookup, paging, update and delete
 * straight to AdmOrgDao and adds two pieces of logic on top. On add, a missing code is built from
 * the pinyin initials of the name and made unique by probing the DAO with numbered suffixes.
 * setDepartment and setLeader load an organisation, then rewire its departments through DepDao or
 * its leader through UserDao.
 */
package com.velbetec.sys.service.impl;

import com.velbetec.sys.dao.AdmOrgDao;
import com.velbetec.sys.dao.DepDao;
import com.velbetec.sys.dao.UserDao;
import com.velbetec.sys.entity.AdmOrg;
import com.velbetec.sys.entity.Department;
import com.velbetec.sys.entity.User;
import com.velbetec.sys.service.AdmOrgService;
import com.velbetec.util.PinyinSearch;
import com.velbetec.util.StringUtils;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class AdmOrgServiceImpl implements AdmOrgService {
    @Autowired
    private AdmOrgDao admOrgDao;
    @Autowired
    private DepDao depDao;
    @Autowired
    private UserDao userDao;

    @Override
    public Page<AdmOrg> findByFilter(Specification<AdmOrg> spec, Pageable pageRequest) {
        return admOrgDao.findAll(spec, pageRequest);
    }

    @Override
    public AdmOrg addAdmOrg(AdmOrg admOrg) {
    	//名称
    	if(StringUtils.isNotValid(admOrg.getCode()) && StringUtils.isValid(admOrg.getName())){
    		String code=getCode(admOrg.getName());
    		admOrg.setCode(code);
    	}
        return admOrgDao.saveWithUserAndDate(admOrg);
    }

    /**
     * Returns the pinyin short form if no organisation has it, else the first free of code-1 to
     * code-99; e.g. with "xz" and "xz-1" taken, the loop breaks at i=2 and yields "xz-2", and if
     * all 99 are taken the current milliseconds are appended instead.
     */
    private String getCode(String name) {
    	//拼音
    	String code=PinyinSearch.getPingYinShort(name);
    	//判断拼音是否已使用,并修改
    	String tempCode="";
    	AdmOrg r=admOrgDao.findByCode(code);
    	if(r!=null){
    		int i;
    		for(i=1;i<100;i++){
    			tempCode=code+"-"+i;
    			r=admOrgDao.findByCode(tempCode);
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
    public AdmOrg updateAdmOrg(AdmOrg admOrg) {
        return admOrgDao.save(admOrg);
    }

    @Override
    public AdmOrg findById(String id) {
    	// A blank id returns null without querying the DAO.
    	if(StringUtils.isNotValid(id)){
    		return null;
    	}
        return admOrgDao.findOne(id);
    }

    @Override
    public AdmOrg findByCode(String code) {
        return admOrgDao.findByCode(code);
    }

    @Override
    public int deleteAdmOrg(String id) {
        return admOrgDao.deleteById(id);
    }

    @Override
    public AdmOrg findByName(String name) {
        return admOrgDao.findByName(name);
    }

    @Override
    public void setDepartment(String admOrgId, String depIds) {
        AdmOrg admOrg = findById(admOrgId);
        Set<String> ids = StringUtils.sqlStrsToSet(depIds);
        List<Department> subList = depDao.findByIds(ids);
        // Old departments are detached first so that any left out of the new id list lose their
        // link; the listed ones are re-linked in the loop below.
        admOrg.getDepList().forEach(dep -> dep.setAdmOrg(null)); // 新列表之外的原部门不再属于该机构
        for (Department dep : subList) {
            dep.setAdmOrg(admOrg);//设置管理机构
        }
        // The collection is cleared and refilled in place, keeping the list instance the entity
        // already holds.
        admOrg.getDepList().clear();
        admOrg.getDepList().addAll(subList);
        admOrgDao.save(admOrg);
    }

    @Override
    public void setLeader(String admOrgId, String userId) {
        AdmOrg ao = admOrgDao.findOne(admOrgId);
        User leader = userDao.findOne(userId);
        ao.setLeader(leader);
    }

}
