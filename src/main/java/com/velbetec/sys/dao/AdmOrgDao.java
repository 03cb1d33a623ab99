/*
 * Reads AdmOrg rows by code, type id, type code or name, and soft-deletes them. In these queries
 * del=0 marks a live row and del=1 a deleted one.
 */
package com.velbetec.sys.dao;

import com.velbetec.base.persistance.BaseDao;
import com.velbetec.sys.entity.AdmOrg;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface AdmOrgDao extends BaseDao<AdmOrg,String>{

    @Query("select d from AdmOrg d where d.code=?1 and d.del=0")
    public AdmOrg findByCode(String code);

    @Query("select t from AdmOrg t where t.del=0 and t.type.id=?1")
    public List<AdmOrg> findByType(String typeId);

    @Query("select t from AdmOrg t where t.del=0 and t.type.code=?1")
    public List<AdmOrg> findByTypeCode(String typeCode);


    /**
     * Sets del to 1 instead of removing the row, so the finders here no longer return it. Returns
     * the number of rows changed, which is 0 for an unknown id.
     */
    @Modifying
    @Query("update AdmOrg t set t.del=1 where t.id =?1")
    public int deleteById(String id);

    @Query("select t from AdmOrg t where t.del=0 and t.name=?1")
    public AdmOrg findByName(String name);
}
