/*
 * Log service that passes each call straight to LogDao and holds no state beyond it. It pages
 * entries by specification, saves new ones through saveWithUserAndDate and updates through
 * saveAfterClearCache. Entries are deleted by one id, by a set of ids parsed from a string, or
 * through the repository's own delete.
 */
package com.velbetec.sys.service.impl;

import com.velbetec.sys.dao.LogDao;
import com.velbetec.sys.entity.Log;
import com.velbetec.sys.service.LogService;
import com.velbetec.util.StringUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class LogServiceImpl implements LogService {

	@Autowired
	private LogDao logDao;
	
	@Override
	public Page<Log> findByFilter(Specification<Log> spec, Pageable pageRequest) {
		return logDao.findAll(spec, pageRequest);
	}

	@Override
	public Log addLog(Log log) {
		return logDao.saveWithUserAndDate(log);
	}

	@Override
	public Log updateLog(Log log) {
		return logDao.saveAfterClearCache(log);
	}

	@Override
	public Log findById(String id) {
		return logDao.findOne(id);
	}

	@Override
	public Integer deleteLog(String id) {
		System.out.println("service id ==="+id);
		return logDao.deleteLog(id);
	}

	@Override
	public int batchDelete(String ids) {
		// The ids string is turned into a set by StringUtils.sqlStrsToSet before the DAO's batch
		// delete, so repeated ids collapse into one entry.
		return logDao.batchDelete(StringUtils.sqlStrsToSet(ids));
	}

	@Override
	public void deleteById(String id) {
		logDao.delete(id);
	}

}
