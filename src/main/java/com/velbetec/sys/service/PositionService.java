package com.velbetec.sys.service;

import com.velbetec.sys.entity.Position;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;

public interface PositionService {

	/**
	 * 根据条件查找岗位
	 * @param spec
	 * @param pageable
	 * @return
	 */
	Page<Position> findByFilter(Specification<Position> spec, Pageable pageable);

	/**
	 * Unpaged form that takes a Sort instead of a Pageable.
	 */
	List<Position> findByFilter(Specification<Position> spec, Sort sort);

	Position findById(String id);

	Position addPosition(Position position);
	Position updatePosition(Position position);

	Position findByCode(String code);

	/**
	 * General save, kept next to the separate add and update calls.
	 */
	Position save(Position position);

	int delete(String id);

	int batchDelete(String ids);


	Position getDefaultPosition();

	/**
	 * Skips the position with that id, to check a name against the other positions when editing.
	 */
	Position findByName(String name, String id);

	Position findByName(String name);
}
