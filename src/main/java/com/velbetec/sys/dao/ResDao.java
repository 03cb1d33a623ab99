/*
 * Reads Resource rows as a tree. getResTree returns the live roots (rows with no parent), while
 * getChidrenCount and getChildrenMenu look one level down by parent id. The delete methods
 * soft-delete by setting del to 1.
 */
package com.velbetec.sys.dao;

import com.velbetec.base.persistance.BaseDao;
import com.velbetec.sys.entity.Resource;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ResDao extends BaseDao<Resource, String> {

    @Query("select t from Resource t where t.type.id=?1 and t.del=0")
    List<Resource> findByType(String typeId);

    /**
     * Unlike findByType, this count includes deleted resources.
     */
    @Query("select count(*) from Resource t where t.type.id=?1")
    public Integer getCountByType(String typeId);

    @Modifying
    @Query("update Resource t set t.del=1 where t.id=?1")
    public int deletById(String id);

    @Modifying
    @Query("update Resource t set t.del=1 where t.id in (?1)")
    public int batchDelete(Set<String> ids);

    @Query("select t from Resource t where t.del=0 and t.parent is null")
    public List<Resource> getResTree();

    @Query("select count(*) from Resource t where t.del=0 and t.parent.id=?1")
    public int getChidrenCount(String id);

    @Query("select t from Resource t where t.del=0 and t.id in(?1)")
    public List<Resource> findByIds(Set<String> ids);

    /**
     * Returns the live children of the given resource whose type id is one of the two fixed ids in
     * the query; children of any other type are left out.
     */
    @Query("select t from Resource t where t.del=0 and t.parent.id=?1 and (t"
            + ".type.id='402800d161074ce001610750f5ae0000' or t.type.id='402800d161074ce00161075180700001') ")
    public List<Resource> getChildrenMenu(String id);

    /**
     * Ignores del and expects exactly one parentless row; if several rows have no parent, the
     * single-result call fails.
     */
    @Query("select t from Resource t where t.parent is null")
	public Resource findRootResource();

}
