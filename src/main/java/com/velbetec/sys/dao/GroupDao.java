/*
 * Finds live Group rows by id set, code or name, and soft-deletes them one at a time or in batches
 * by setting del to 1.
 */
package com.velbetec.sys.dao;

import com.velbetec.base.persistance.BaseDao;
import com.velbetec.sys.entity.Group;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface GroupDao extends BaseDao<Group, String> {

	/**
	 * Ids that are unknown or belong to deleted groups are dropped, so the list can be shorter
	 * than groupIds.
	 */
	@Query("select t from Group t where t.del=0 and t.id in (?1)")
	public List<Group> findbyIds(Set<String> groupIds);

	@Modifying
	@Query("update Group t set t.del=1 where t.id=?1")
	public int deleteById(String groupId);

	/**
	 * Returns the number of rows updated.
	 */
	@Modifying
	@Query("update Group t set t.del=1 where t.id in (?1)")
	public int batchDelete(Set<String> groupIds);

	@Query("select t from Group t where t.del=0 and t.code=?1")
	public Group findByCode(String code);

	@Query("select t from Group t where t.del=0 and t.name=?1")
	public Group findByName(String name);
}
