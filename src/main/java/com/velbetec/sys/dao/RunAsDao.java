/*
 * Stores directed pairs that link a fromUser to a toUser, and queries them from either side.
 * findFromUserIds and findToUserIds return only the id on the other side of each pair. Unlike the
 * soft deletes elsewhere, deleteRunAs issues a real delete statement.
 */
package com.velbetec.sys.dao;

import com.velbetec.base.persistance.BaseDao;
import com.velbetec.sys.entity.UserRunAs;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface RunAsDao extends BaseDao<UserRunAs, String> {

    /**
     * Pairs are directional, so (A, B) and (B, A) are separate rows. Returns null when no pair
     * matches.
     */
    @Query("select d from UserRunAs d where d.fromUser.id=?1 and d.toUser.id=?2")
    public UserRunAs findByFromToIds(String fromUserId, String toUserId);

    /**
     * Removes the row physically and returns the number of rows removed, which is 0 if the pair
     * did not exist.
     */
    @Modifying
    @Query("delete from UserRunAs d where d.fromUser.id=?1 and d.toUser.id=?2")
    public int deleteRunAs(String fromUserId, String toUserId);

    // 模拟 B : fromUser ->A
    @Query("select d from UserRunAs d where d.toUser.id=?1")
    public List<UserRunAs> findByToUserId(String toUserId);

    // 被模拟 A : toUser->B
    @Query("select d from UserRunAs d where d.fromUser.id=?1")
    public List<UserRunAs> findByFromUserId(String fromUserId);

    // 模拟 B :
    // 上句调用下多条可以简化成 从中取 模拟人 select d.fromUser.id :模拟人id
    @Query("select d.fromUser.id from UserRunAs d where d.toUser.id=?1")
    public List<String> findFromUserIds(String toUserId);

    // 被模拟 A :
    // 上句调用下多条可以简化成 从中取 被模拟人 select d.toUser.id :被模拟人 id
    @Query("select d.toUser.id from UserRunAs d where d.fromUser.id=?1")
    public List<String> findToUserIds(String fromUserId);
}
