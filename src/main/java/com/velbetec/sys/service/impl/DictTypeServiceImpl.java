/*
 * Spring service for dictionary types that passes paging, lookup, save and delete straight to
 * DictTypeDao and counts the entries of a type through DictDao. isCodeExist turns the DAO count
 * into a Boolean, and batchDelete parses its id string with StringUtils.sqlStrsToSet before
 * deleting.
 */
package com.velbetec.sys.service.impl;

import com.velbetec.sys.dao.DictDao;
import com.velbetec.sys.dao.DictTypeDao;
import com.velbetec.sys.entity.DictType;
import com.velbetec.sys.service.DictTypeService;
import com.velbetec.util.StringUtils;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class DictTypeServiceImpl implements DictTypeService {
    @Autowired
    private DictTypeDao dictTypeDao;
    @Autowired
    private DictDao dictDao;

    @Override
    public Page<DictType> findByFilter(Specification<DictType> spec, Pageable pageRequest) {
        return dictTypeDao.findAll(spec, pageRequest);
    }

    @Override
    public DictType saveDictType(DictType dictType) {
        return dictTypeDao.save(dictType);
    }

    @Override
    public int delete(String id){
        return dictTypeDao.deletById(id);
    }
    
    @Override
    public List<DictType> findAll(Specification<DictType> spec) {
        return dictTypeDao.findAll(spec);
    }

    @Override
    public DictType findById(String id) {
        return dictTypeDao.findOne(id);
    }

    @Override
    public DictType findByCode(String code) {
        return dictTypeDao.findByCode(code);
    }

    @Override
    public Boolean isCodeExist(String code) {
        // True when the count is above zero, so one or more records with the code mean it exists.
        return dictTypeDao.isCodeExist(code)>0;
    }

    @Override
    public int batchDelete(String ids) throws Exception{
        Set<String> idSet= StringUtils.sqlStrsToSet(ids);
        return dictTypeDao.batchDelete(idSet);
    }

    @Override
    public int getChildrenCount(String typeId) {
        // Counts dictionary entries whose type is typeId, using DictDao rather than the type DAO.
        return dictDao.getCountByType(typeId);
    }

    @Override
    public List<DictType> findAll(Specification<DictType> spec, Sort sort) {
        return dictTypeDao.findAll(spec,sort);
    }
}
