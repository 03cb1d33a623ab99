/*
 * Common repository contract combining Spring Data's JPA repository and specification support with
 * two save variants and a paged JPQL query; the annotation stops Spring Data from building a
 * repository for this interface itself.
 */
package com.velbetec.base.persistance;

import com.velbetec.base.model.Pager;

import java.io.Serializable;
import java.util.Map;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * 所有DAO的基础接口，由BaseDaoImpl实现
 */
@NoRepositoryBean
public interface BaseDao<T, ID extends Serializable> extends JpaRepository<T, ID>, JpaSpecificationExecutor<T> {

	/**
	 * 保存新对象，记录当前用户为创建人、当前时间为创建时间
	 */
	T saveWithUserAndDate(T entity);

	/**
	 * 刷新并清空持久化上下文后保存，用于更新
	 */
	T saveAfterClearCache(T entity);

	/**
	 * Gives callers the same entity manager the repository uses.
	 */
	EntityManager getEntityManager();

	/**
	 * JPQL分页查询，位置参数?1..与命名参数可同时使用，pageNumber从1开始
	 */
	Pager findByJpql(String jpql, Object[] params, Map<String, Object> namedParams, int pageNumber, int pageSize,
			String sortField, String order);
}
