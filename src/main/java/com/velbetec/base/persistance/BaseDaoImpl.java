/*
 * Spring Data repository base class implementing BaseDao on top of SimpleJpaRepository, keeping
 * the EntityManager it is built with. findByJpql runs two queries with identical parameters, a
 * count query derived by toCountJpql and the list query with optional ordering and paging, and
 * packs both into a Pager. The save variants either stamp creation data or flush and clear the
 * persistence context before delegating to save.
 */
package com.velbetec.base.persistance;

import com.velbetec.auth.AuthUser;
import com.velbetec.base.model.Pager;
import com.velbetec.sys.model.BaseEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * BaseDao的实现，配置为各DAO的基类
 */
public class BaseDaoImpl<T, ID extends Serializable> extends SimpleJpaRepository<T, ID> implements BaseDao<T, ID> {

	/**
	 * Both patterns need whitespace around the keyword; toCountJpql prefixes a space so a query
	 * that starts with from still matches.
	 */
	private static final Pattern FROM = Pattern.compile("\\sfrom\\s", Pattern.CASE_INSENSITIVE);
	private static final Pattern ORDER_BY = Pattern.compile("\\sorder\\s+by\\s", Pattern.CASE_INSENSITIVE);

	private final EntityManager entityManager;

	public BaseDaoImpl(JpaEntityInformation<T, ?> entityInformation, EntityManager entityManager) {
		super(entityInformation, entityManager);
		this.entityManager = entityManager;
	}

	@Override
	@Transactional
	public T saveWithUserAndDate(T entity) {
		// Only BaseEntity subclasses get a creator and date; the creator is null when nobody is
		// logged in.
		if (entity instanceof BaseEntity) {
			BaseEntity be = (BaseEntity) entity;
			be.setCreateUser(AuthUser.getCurrentUser());
			be.setCreateDate(new Date());
		}
		return save(entity);
	}

	@Override
	@Transactional
	public T saveAfterClearCache(T entity) {
		// Flushing first writes pending changes before clear detaches every managed entity, so
		// save then works on the given object instead of a cached managed copy.
		entityManager.flush();
		entityManager.clear();
		return save(entity);
	}

	@Override
	public EntityManager getEntityManager() {
		return entityManager;
	}

	@Override
	public Pager findByJpql(String jpql, Object[] params, Map<String, Object> namedParams, int pageNumber,
			int pageSize, String sortField, String order) {
		Pager pager = new Pager(pageNumber, pageSize);
		// The total comes from a count query built from the same JPQL and bound with the same
		// parameters as the list query.
		Query countQuery = entityManager.createQuery(toCountJpql(jpql));
		setParameters(countQuery, params, namedParams);
		pager.setTotal(((Number) countQuery.getSingleResult()).longValue());

		String listJpql = jpql;
		// A sort field is appended only if it consists of word characters and dots, such as
		// "u.name"; otherwise the query is unsorted. "desc" in any case sorts descending, any
		// other order ascending.
		if (sortField != null && sortField.matches("[\\w.]+")) {
			listJpql += " order by " + sortField + ("desc".equalsIgnoreCase(order) ? " desc" : " asc");
		}
		Query query = entityManager.createQuery(listJpql);
		setParameters(query, params, namedParams);
		// Page 2 of size 10 sets offset 10 and limit 10, reading rows 10 to 19.
		query.setFirstResult(pager.getFirstResult());
		query.setMaxResults(pager.getPageSize());
		pager.setRows(query.getResultList());
		return pager;
	}

	/**
	 * 将select子句替换为count(*)，并去掉order by
	 */
	private static String toCountJpql(String jpql) {
		// "select u from User u where u.del=0 order by u.name" becomes "select count(*) from User
		// u where u.del=0"; the first from and first order by found are used.
		String body = " " + jpql.trim();
		Matcher m = FROM.matcher(body);
		if (m.find()) {
			body = body.substring(m.start());
		}
		Matcher o = ORDER_BY.matcher(body);
		if (o.find()) {
			body = body.substring(0, o.start());
		}
		return "select count(*)" + body;
	}

	/**
	 * Positional values bind as ?1, ?2 in array order and named values bind by map key; either
	 * argument may be null.
	 */
	private static void setParameters(Query query, Object[] params, Map<String, Object> namedParams) {
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				query.setParameter(i + 1, params[i]);
			}
		}
		if (namedParams != null) {
			for (Map.Entry<String, Object> e : namedParams.entrySet()) {
				query.setParameter(e.getKey(), e.getValue());
			}
		}
	}
}
