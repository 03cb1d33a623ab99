/*
 * Queries live User rows by account, id set, phone, the three WeChat ids, type code or position,
 * and updates the password, head icon and del flag. The list-returning lookups allow several users
 * to share a phone number or WeChat id, while findByAccount expects one live user per account.
 */
package com.velbetec.sys.dao;

import com.velbetec.base.persistance.BaseDao;
import com.velbetec.sys.entity.User;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface UserDao extends BaseDao<User, String> {

    /**
     * Takes the password first and the id second. The value is written exactly as passed, with no
     * del check.
     */
    @Modifying
    @Query("update User u set u.password =?1 where u.id =?2 ")
    public int updateUser(String newPwd, String userId);

    @Query("select u from User u where u.account =?1 and u.del =0")
    public User findByAccount(String account);

    @Query("select u from User u where u.del =0 and u.id in(?1)")
    public List<User> findByIds(Set<String> ids);

    @Modifying
    @Query("update User u set u.del =1 where u.id in(?1)")
    public int batchDelete(Set<String> ids);

    @Query("select u from User u where u.del =0 and u.cellphone=?1")
    public List<User> findByPhone(String cellphone);

    @Query("select u from User u where  u.del=0 and u.wechatServiceId=?1")
    public List<User> geUserByWechatServiceId(String wechatServiceId);

    @Query("select u from User u where  u.del=0 and u.wechatEnterpriseId=?1")
    public List<User> geUserByWechatEnterpriseId(String wechatEnterpriseId);

    @Query("select u from User u where  u.del=0 and u.wechatOpenPlatformId=?1")
    public List<User> geUserByWechatOpenPlatformId(String wechatOpenPlatformId);

    @Modifying
    @Query("update User u set u.del=1 where u.id =?1 ")
    public int deleteById(String userId);

    /**
     * Matches by account rather than id and ignores del, so a deleted user with the same account
     * is updated as well. Returns the number of rows changed.
     */
    @Modifying
    @Query("update User u set u.headIcon =?2 where u.account =?1 ")
    public int updateHeadIcon(String account, String headIcon);

    @Query("select u from User u where u.del=0 and u.type.code=?1")
    public List<User> findByTypeCode(String typeCode);

    /**
     * The path u.position is an inner join, so users with no position never match this or the two
     * position finders after it.
     */
    @Query("select u from User u where  u.del=0 and u.position.name=?1")
    public List<User> finByPositionName(String positionName);
    
    @Query("select u from User u where  u.del=0 and u.position.code=?1")
    public List<User> finByPositionCode(String positionCode);
    
    @Query("select u from User u where  u.del=0 and u.position.id=?1")
    public List<User> finByPositionId(String positionId);
    
    /**
     * Matches live users who hold the named position in either of the two departments. For
     * example, "manager" with D1 and D0 returns the ids of managers in D1 or D0, each once because
     * the result is a Set. Passing the same id twice limits the match to one department.
     */
    @Query("select u.id from User u where  u.del=0 and u.position.name=?1 and (u.department.id=?2 or u.department.id=?3)")
    public Set<String> finUserIdsByDepAndRoleName(String positionName,String depId ,String parentDepId);
    
    /**
     * Applies the same filter as the method above but returns whole users instead of ids.
     */
    @Query("select u from User u where  u.del=0 and u.position.name=?1 and (u.department.id=?2 or u.department.id=?3)")
    public Set<User> finUserByDepAndRoleName(String positionName,String depId ,String parentDepId);
    
}
