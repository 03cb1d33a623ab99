/*
 * Repository for UserHistory rows keyed by a String id, offering only what BaseDao supplies.
 */
package com.velbetec.sys.dao;

import com.velbetec.base.persistance.BaseDao;
import com.velbetec.sys.entity.UserHistory;

import org.springframework.stereotype.Repository;

@Repository
public interface UserHistoryDao extends BaseDao<UserHistory, String> {

}
