/*
 * Reads and soft-deletes DictType rows, using paging, sorting and specification queries together
 * with the custom JPQL below.
 */
package com.velbetec.sys.dao;

import com.velbetec.sys.entity.DictType;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface DictTypeDao
        extends PagingAndSortingRepository<DictType, String>, JpaSpecificationExecutor<DictType> {

    @Modifying
    @Query("update DictType t set t.del=1 where id=?1")
    public int deletById(String id);

    @Query("select t from DictType t where t.code=?1 and t.del=0")
    public DictType findByCode(String code);

    /**
     * Counts rows with this code whatever their del flag, so a code stays taken after its type is
     * soft-deleted. A result of 0 means the code is unused.
     */
    @Query("select count(t.id) from DictType t where t.code=?1")
    public Integer isCodeExist(String code);

    /**
     * clearAutomatically empties the persistence context after the update, so DictType objects
     * read later in the same session show del=1 instead of stale cached state.
     */
    @Modifying(clearAutomatically = true)
    @Query("update DictType t set t.del=1 where t.id in (?1)")
    public int batchDelete(Set<String> ids) throws Exception;

}
