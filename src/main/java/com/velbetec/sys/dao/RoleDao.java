/*
 * Finds live Role rows by id set, code or name, and soft-deletes them one at a time or by id set.
 */
package com.velbetec.sys.dao;

import com.velbetec.base.persistance.BaseDao;
import com.velbetec.sys.entity.Role;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface RoleDao extends BaseDao<Role, String> {

    /**
     * Missing or deleted ids are dropped, so the list can be shorter than ids.
     */
    @Query("select t from Role t where t.del=0 and t.id in (?1)")
    public List<Role> findByIds(Set<String> ids);

    @Modifying
    @Query("update Role t set t.del=1 where t.id=?1")
    public int deleteById(String id);

    @Modifying
    @Query("update Role t set t.del=1 where t.id in (?1)")
    public int batchDelete(Set<String> ids);

    /**
     * If two live roles share a code, the single-result call fails instead of picking one.
     */
    @Query("select t from Role t where t.del=0 and t.code=?1")
    public Role findByCode(String code);

    @Query("select t from Role t where t.del=0 and t.name=?1")
    public Role findByName(String name);
}
