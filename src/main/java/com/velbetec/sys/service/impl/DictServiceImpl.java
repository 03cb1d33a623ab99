/*
 * Spring service for dictionary entries that wraps DictDao and keeps the dictcache cache in step
 * with writes. findByTypeCode caches each type's entry list under the key dict-<typeCode>;
 * saveDict evicts only the key of the saved entry's type, while delete and batchDelete clear the
 * whole cache. New entries with no code get one generated from the pinyin initials of the name,
 * made unique with numbered suffixes.
 */
package com.velbetec.sys.service.impl;

import com.velbetec.sys.dao.DictDao;
import com.velbetec.sys.entity.Dict;
import com.velbetec.sys.service.DictService;
import com.velbetec.util.PinyinSearch;
import com.velbetec.util.StringUtils;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class DictServiceImpl implements DictService {
    @Autowired
    private DictDao dictDao;

    @Override
    public Page<Dict> findByFilter(Specification<Dict> spec, Pageable pageRequest) {
        return dictDao.findAll(spec, pageRequest);
    }

    @Override
    @CacheEvict(value= "dictcache", key="'dict-'+#dict.type.code",condition="#dict!=null and #dict.type!=null and #dict.type.code!=null")
    public Dict saveDict(Dict dict) {
        // A blank id marks a new entry: the id is forced to null before saveWithUserAndDate, and
        // only a null code is generated, so a blank but non-null code is kept.
        if(StringUtils.isNotValid(dict.getId())){
            //新增
            dict.setId(null);
            if(dict.getCode()==null){
                dict.setCode(getCode(dict.getName()));
            }
            return dictDao.saveWithUserAndDate(dict);
        }else{
            return dictDao.save(dict);
        }
    }

    private String getCode(String name) {
        //拼音
        String code=PinyinSearch.getPingYinShort(name);
        //判断拼音是否已使用,并修改
        String tempCode="";
        // The base code and the numbered variants are checked with findByCodeIgnoreDel, so codes of
        // deleted entries stay taken. Suffixes -1 to -99 are tried, then the millisecond time.
        Dict r=dictDao.findByCodeIgnoreDel(code);
        if(r!=null){
            int i;
            for(i=1;i<100;i++){
                tempCode=code+"-"+i;
                r=dictDao.findByCodeIgnoreDel(tempCode);
                if(r==null){
                    break;
                }
            }
            // i reaches 100 only when the loop ran out without a break, meaning suffixes 1 to 99
            // were all taken.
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
    @CacheEvict(value="dictcache",allEntries=true)
    public void delete(String id) {
        dictDao.deletById(id);
    }
    
    @Override
    public List<Dict> findAll(Specification<Dict> spec) {
        return dictDao.findAll(spec);
    }

    @Override
    public Dict findById(String id) {
        return dictDao.findOne(id);
    }
    
    @Override
    public Dict findByCode(String code) {
    	return dictDao.findByCode(code);
    }

    @Override
    @CacheEvict(value = "dictcache", allEntries = true)
    public int batchDelete(String ids) {
        Set<String> idSet = StringUtils.sqlStrsToSet(ids);
        return dictDao.batchDelete(idSet);
    }

    @Override
    @Cacheable(value= "dictcache", key="'dict-'+#typeCode",condition="#typeCode!=null")
    public List<Dict> findByTypeCode(String typeCode) {
        return dictDao.findByTypeCode(typeCode);
    }

    @Override
    public Dict findByName(String name) {
        return dictDao.findByName(name);
    }

    @Override
    public Dict findByName(String name, String typeId) {
        return dictDao.findByName(name, typeId);
    }
}
