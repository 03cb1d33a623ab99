/*
 * Queries and soft-deletes Department rows. Most finders keep only rows with del=0, but findByType
 * and getCountByType also include deleted ones. getDepTree returns an organization's top-level
 * departments, getAllDepTree returns all of its live departments as a flat list, and
 * getChildDepIdsBySql returns every descendant id below one department.
 */
package com.velbetec.sys.dao;

import com.velbetec.base.persistance.BaseDao;
import com.velbetec.sys.entity.Department;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DepDao extends BaseDao<Department, String> {

    @Query("select d from Department d where d.code=?1 and d.del=0")
    public Department findByCode(String code);

    @Query("select t from Department t where t.type.id=?1")
    public List<Department> findByType(String typeId);

    @Query("select count(*) from Department t where t.type.id=?1")
    public Integer getCountByType(String typeId);

    @Modifying
    @Query("update Department t set t.del=1 where t.id=?1")
    public int deletById(String id);

    /**
     * The bulk update runs outside the persistence context, so Department objects already loaded
     * in the session keep their old del value until reloaded. Returns the number of rows updated.
     */
    @Modifying
    @Query("update Department t set t.del=1 where t.id in (?1)")
    public int batchDelete(Set<String> ids);

    @Query("select t from Department t where t.del=0 and t.parent is null and t.organization.id=?1")
    public List<Department> getDepTree(String orgId);

    @Query("select t from Department t where t.del=0 and t.id in (?1)")
    public List<Department> findByIds(Set<String> ids);

    @Query("select d from Department d where d.name=?1 and d.del=0")
    public Department findByName(String name);

    @Query("select t from Department t where t.del=0  and t.organization.id=?1")
    List<Department> getAllDepTree(String orgId);

	/**
	 * Native recursive query on sys_dep. It starts from the direct children of parentId and keeps
	 * joining rows whose parent_id is already in T. For A→B→C and parentId A, it returns {B, C}: A
	 * itself is left out, and the del flag is never checked.
	 */
	@Query(value = "WITH RECURSIVE T (id,name)  AS ( SELECT ID, NAME FROM sys_dep WHERE PARENT_ID =?1 "
			+ "UNION ALL SELECT  D.ID, D.NAME FROM sys_dep D JOIN T ON D.parent_id = T.id) SELECT ID FROM T", nativeQuery = true)
	public Set<String> getChildDepIdsBySql(String parentId);

}
