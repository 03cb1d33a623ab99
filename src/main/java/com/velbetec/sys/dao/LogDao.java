/*
 * Soft-deletes Log rows one at a time or by id set. All reads come from BaseDao.
 */
package com.velbetec.sys.dao;

import com.velbetec.base.persistance.BaseDao;
import com.velbetec.sys.entity.Log;

import java.util.Set;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface LogDao extends BaseDao<Log, String> {

	/**
	 * Returns the changed row count as an Integer, which is 0 when no log has that id.
	 */
	@Modifying
	@Query("update Log l set l.del =1 where l.id =?1 ")
	public Integer deleteLog(String logId);

	@Modifying
	@Query("update Log l set l.del =1 where l.id in (?1)")
	public int batchDelete(Set<String> ids);

}
