/*
 * Contract for directed run-as grants between two users: grant, revoke and check a pair, and list
 * user ids from either side.
 */
package com.velbetec.sys.service;

import java.util.List;

public interface RunAsService {

    void grantRunAs(String fromUserId,String toUserId);

    void revokeRunAs(String fromUserId,String toUserId);


    boolean exists(String fromUserId,String toUserId);


    List<String> findFromUserIds(String toUserId);

    List<String> findToUserIds(String fromUserId);
}
