/*
 * Service contract for Log records. It covers paged filtering with a JPA Specification, adding,
 * updating and finding by id, and deletion in three forms: single delete with a result, batch
 * delete from an id string, or delete by id with no result.
 */
package com.velbetec.sys.service;

import com.velbetec.sys.entity.Log;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

public interface LogService {

	/**
	 * 根据条件查找日志
	 * @param spec
	 * @param pageable
	 * @return
	 */
	Page<Log> findByFilter(Specification<Log> spec, Pageable pageable);

	/**
	 * 录入日志
	 * @param log
	 * @return
	 */
	Log addLog(Log log);

	Log updateLog(Log log);

	Log findById(String id);

	Integer deleteLog(String id);

	int batchDelete(String ids);
	
	void deleteById(String id);

}
