/*
 * Queries Organization rows by code, name or type, soft-deletes them, and maintains the isDefault
 * flag. The two-argument findByCode and findByName exclude one id, so an organization being edited
 * is not matched against its own code or name.
 */
package com.velbetec.sys.dao;

import com.velbetec.base.persistance.BaseDao;
import com.velbetec.sys.entity.Organization;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface OrgDao extends BaseDao<Organization, String> {

    @Query("select d from Organization d where d.code=?1 and d.del=0")
    public Organization findByCode(String code);

    @Query("select d from Organization d where d.name=?1 and d.del=0")
    public Organization findByName(String name);

    @Query("select t from Organization t where t.del=0 and t.type.id=?1")
    public List<Organization> findByType(String typeId);

    /**
     * Does not check del, so deleted organizations of the type are counted too.
     */
    @Query("select count(*) from Organization t where t.type.id=?1")
    public Integer getCountByType(String typeId);

    @Modifying
    @Query("update Organization t set t.del=1 where t.id=?1")
    public int deletById(String id);

    @Modifying
    @Query("update Organization t set t.del=1 where t.id in (?1)")
    public int batchDelete(Set<String> ids);

    /**
     * Does not check del and returns a list. A deleted organization that is still flagged is
     * included, and more than one row comes back if the flags were not reset first.
     */
    @Query("select t from Organization t where t.isDefault=1")
    public List<Organization> findDefautOrg();

    /**
     * Clears isDefault on every row; call it before setDefaultOrg in the same transaction so that
     * at most one row ends up flagged. Example: reset sets every flag to 0, then
     * setDefaultOrg("X") sets only X to 1.
     */
    @Modifying
    @Query("update Organization t set t.isDefault=0")
    public int resetDefaultOrg();

    @Modifying
    @Query("update Organization t set t.isDefault=1 where t.id=?1")
    public int setDefaultOrg(String id);

    @Query("select d from Organization d where d.code=?1 and d.id !=?2 and d.del=0")
    public Organization findByCode(String code, String id);

    @Query("select d from Organization d where d.name=?1 and d.id !=?2 and d.del=0")
    public Organization findByName(String name, String id);
}
