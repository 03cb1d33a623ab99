/*
 * Position service over PositionDao. save sends positions without a valid id to addPosition, which
 * builds a code from the name and then saves with user and date. Positions that have an id are
 * saved as they are. getDefaultPosition finds the position coded pos-default and creates it when
 * none exists. The remaining methods delegate to the DAO.
 */
package com.velbetec.sys.service.impl;

import com.velbetec.sys.dao.DepDao;
import com.velbetec.sys.dao.PositionDao;
import com.velbetec.sys.entity.Position;
import com.velbetec.sys.service.PositionService;
import com.velbetec.sys.utils.DictUtil;
import com.velbetec.util.PinyinSearch;
import com.velbetec.util.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class PositionServiceImpl implements PositionService {
	
	@Autowired
	private PositionDao posDao;
	@Autowired
	private DepDao depDao;

	@Override
	public Page<Position> findByFilter(Specification<Position> spec, Pageable pageRequest) {
		return posDao.findAll(spec, pageRequest);
	}

	@Override
	public Position findById(String id) {
		if(StringUtils.isNotValid(id)){
			return null;
		}
		return posDao.findOne(id);
	}

	@Override
	public Position findByCode(String code) {
		return posDao.findByCode(code);
	}

	@Override
	public Position save(Position pos) {
		// New versus existing is decided by the id alone: an invalid id means an insert with a
		// generated code, otherwise a plain save keeps the code the caller set.
		if(StringUtils.isNotValid(pos.getId())){
			return addPosition(pos);
		}else{
			return posDao.save(pos);
		}
	}

	/**
	 * Starts from PinyinSearch.getPingYinShort(name) and, if that code is taken, tries the
	 * suffixes -1 through -99 in turn, with one findByCode query each. Example: if 'x' and 'x-1'
	 * both exist, the loop breaks at i=2 and returns 'x-2'.
	 */
	private String getCode(String name){
		String code = PinyinSearch.getPingYinShort(name);
		String tempCode = "";
		Position r = posDao.findByCode(code);
		if(r != null){
			int i = 1;
			for(; i<100; i++){
				tempCode = code + "-" + i;
				r = posDao.findByCode(tempCode);
				if(r == null){
					break;
				}			
			}
			// i reaches 100 only when the loop ran to its end without a break, that is, every
			// numbered suffix was already in use. The current time in milliseconds then becomes
			// the suffix.
			if(i == 100){
				tempCode = code + "-" + System.currentTimeMillis();
			}
			return tempCode;
		}else{
			tempCode = code;
			return tempCode;
		}
	}
	
	@Override
	public int delete(String id) {
		return posDao.deletById(id);
	}

	@Override
	public int batchDelete(String ids) {
		Set<String> idSet = StringUtils.sqlStrsToSet(ids);
		return posDao.batchDelete(idSet);
	}

	@Override
	public Position addPosition(Position position) {
		position.setCode(getCode(position.getName()));
		return posDao.saveWithUserAndDate(position);
	}

	@Override
	public Position updatePosition(Position position) {
		return posDao.saveAfterClearCache(position);
	}

	@Override
	public List<Position> findByFilter(Specification<Position> spec, Sort sort) {
		return posDao.findAll(spec, sort);
	}

	@Override
	public Position getDefaultPosition() {
		// The position is looked up by its fixed code. When no row has that code, one is built
		// with sort number 0 and a system type from DictUtil, then saved. Later calls return the
		// stored row.
		Position defaultPos = posDao.findByCode("pos-default");
		if(defaultPos == null){		
			defaultPos = new Position();
			defaultPos.setCode("pos-default");
			defaultPos.setName("员工");
			defaultPos.setDel(0);
			defaultPos.setCreateDate(new Date());
			defaultPos.setOptime(new Date());
			defaultPos.setSortNum(0);
			defaultPos.setType(DictUtil.getDict("pos-default", "系统岗位", "系统自动生成的默认岗位"));
			defaultPos = posDao.save(defaultPos);
		}
		return defaultPos;
	}

	@Override
	public Position findByName(String name, String id) {
		// Delegates to the DAO's finByName, passing id through with the name.
		return posDao.finByName(name, id);
	}

	@Override
	public Position findByName(String name) {
		return posDao.finByName(name);
	}

}
