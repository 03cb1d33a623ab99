/*
 * Queries and soft-deletes Position rows. Every finder and the count in this interface skip rows
 * with del=1.
 */
package com.velbetec.sys.dao;

import com.velbetec.base.persistance.BaseDao;
import com.velbetec.sys.entity.Position;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * 岗位dao
 *
 */
@Repository
public interface PositionDao extends BaseDao<Position, String> {

    @Query("select d from Position d where d.code=?1 and d.del=0")
    public Position findByCode(String code);

    @Query("select t from Position t where t.del=0 and t.type.id=?1")
    public List<Position> findByType(String typeId);

    @Query("select count(*) from Position t where t.del=0 and t.type.id=?1")
    public Integer getCountByType(String typeId);

    @Modifying
    @Query("update Position t set t.del=1 where t.id=?1")
    public int deletById(String id);

    /**
     * Returns the number of rows changed. Position objects already loaded keep their old del value
     * until they are reloaded.
     */
    @Modifying
    @Query("update Position t set t.del=1 where t.id in (?1)")
    public int batchDelete(Set<String> ids);

    /**
     * Unknown or deleted ids are dropped, so the list can be shorter than ids.
     */
    @Query("select t from Position t where t.del=0 and t.id in (?1)")
    public List<Position> findByIds(Set<String> ids);

    /**
     * Excludes the given id, so a position being edited does not match its own name. The
     * one-argument overload below checks against all live positions.
     */
    @Query("select t from Position t where t.del=0 and t.name =?1 and t.id != ?2")
    public Position finByName(String name, String id);

    @Query("select t from Position t where t.del=0 and t.name =?1")
	public Position finByName(String name);
}
