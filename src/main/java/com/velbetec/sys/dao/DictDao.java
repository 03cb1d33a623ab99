/*
 * Looks up and soft-deletes Dict entries by code, name and type. findByCode skips deleted entries,
 * while findByCodeIgnoreDel returns them as well.
 */
package com.velbetec.sys.dao;

import com.velbetec.base.persistance.BaseDao;
import com.velbetec.sys.entity.Dict;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DictDao extends BaseDao<Dict, String> {

    @Modifying
    @Query("update Dict t set t.del=1 where t.id=?1")
    void deletById(String id);

    @Query("select d from Dict d where d.code=?1 and d.del=0")
    public Dict findByCode(String code);

    /**
     * Matches the code whatever the del flag, so a code held only by a deleted entry is still
     * found. If more than one row matches, the single-result call fails.
     */
    @Query("select d from Dict d where d.code=?1")
    public Dict findByCodeIgnoreDel(String code);

    @Modifying
    @Query("update Dict t set t.del=1 where t.id in (?1)")
    public int batchDelete(Set<String> ids);

    /**
     * findByType, getCountByType and findByTypeCode do not filter on del, so their results include
     * deleted entries.
     */
    @Query("select t from Dict t where t.type.id=?1")
    public List<Dict> findByType(String typeId);

    @Query("select count(*) from Dict t where t.type.id=?1")
    public Integer getCountByType(String typeId);

    @Query("select t from Dict t where t.type.code=?1")
    public List<Dict> findByTypeCode(String typeCode);

    @Query("select t from Dict t where t.del=0 and t.name=?1")
    public Dict findByName(String dictName);

    /**
     * Narrows the name match to one type id, so the same live name may exist under different
     * types.
     */
    @Query("select t from Dict t where t.del=0 and t.name=?1 and t.type.id=?2")
	public Dict findByName(String name, String typeId);
}
