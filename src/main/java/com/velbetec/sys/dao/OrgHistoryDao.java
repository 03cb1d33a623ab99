/*
 * Repository for OrgHistory rows keyed by a String id, offering only what BaseDao supplies.
 */
package com.velbetec.sys.dao;

import com.velbetec.base.persistance.BaseDao;
import com.velbetec.sys.entity.OrgHistory;

import org.springframework.stereotype.Repository;

@Repository
public interface OrgHistoryDao extends BaseDao<OrgHistory, String> {

}
