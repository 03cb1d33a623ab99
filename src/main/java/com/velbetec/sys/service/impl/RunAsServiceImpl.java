/*
 * Stores and queries run-as grants between two users as UserRunAs rows. grantRunAs loads both
 * users and saves a new link. revokeRunAs and exists look the link up by the pair of ids. The two
 * finders return the user ids on the other side of each link.
 */
package com.velbetec.sys.service.impl;

import com.velbetec.sys.dao.RunAsDao;
import com.velbetec.sys.dao.UserDao;
import com.velbetec.sys.entity.User;
import com.velbetec.sys.entity.UserRunAs;
import com.velbetec.sys.service.RunAsService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RunAsServiceImpl implements RunAsService {

	@Autowired
	private RunAsDao runAsDao;
	@Autowired
	private UserDao userDao;

	@Override
	public void grantRunAs(String fromUserId, String toUserId) {
		User fromUser = userDao.findOne(fromUserId);
		User toUser = userDao.findOne(toUserId);
		// No existing link is looked up first, so granting the same pair twice saves a second row
		// unless the DAO or the schema prevents it.
		UserRunAs ura = new UserRunAs();
		ura.setFromUser(fromUser);
		ura.setToUser(toUser);
		runAsDao.save(ura);
	}

	@Override
	public void revokeRunAs(String fromUserId, String toUserId) {
		UserRunAs ura = runAsDao.findByFromToIds(fromUserId, toUserId);
		runAsDao.delete(ura);
	}

	@Override
	public boolean exists(String fromUserId, String toUserId) {
		UserRunAs ura = runAsDao.findByFromToIds(fromUserId, toUserId);
		return ura != null;
	}

	@Override
	public List<String> findFromUserIds(String toUserId) {
		return runAsDao.findFromUserIds(toUserId);
	}

	@Override
	public List<String> findToUserIds(String fromUserId) {
		return runAsDao.findToUserIds(fromUserId);
	}

}
