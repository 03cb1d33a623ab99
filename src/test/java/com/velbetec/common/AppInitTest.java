/*
 * Checks what application start-up leaves behind: paging defaults and server addresses read from
 * settings, the base dictionary types, the root resource and the admin account with its salted
 * password. It then starts a second application context on the same database and requires that the
 * dictionary type, dictionary, resource and user tables keep their row counts, so the seeding
 * skips rows that already exist.
 */
package com.velbetec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.velbetec.TestSupport;
import com.velbetec.auth.ShiroKit;
import com.velbetec.core.modules.persistence.PageUtils;
import com.velbetec.core.spring.ApplicationContextSpring;
import com.velbetec.sys.dao.DictDao;
import com.velbetec.sys.dao.DictTypeDao;
import com.velbetec.sys.dao.ResDao;
import com.velbetec.sys.dao.UserDao;
import com.velbetec.sys.entity.User;
import com.velbetec.sys.service.DictService;
import com.velbetec.sys.service.DictTypeService;
import com.velbetec.sys.service.ResService;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.mgt.SecurityManager;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class AppInitTest extends TestSupport {

	@Autowired
	private DictTypeService dictTypeService;
	@Autowired
	private DictService dictService;
	@Autowired
	private ResService resService;
	@Autowired
	private DictTypeDao dictTypeDao;
	@Autowired
	private DictDao dictDao;
	@Autowired
	private ResDao resDao;
	@Autowired
	private UserDao userDao;
	@Autowired
	private ApplicationContext context;

	@Test
	public void startReadsSettingsAndCreatesBaseDataOnce() {
		assertEquals(10, PageUtils.getDefaultPageSize());
		assertEquals("10,20,50,100", PageUtils.getPageSizes());
		assertEquals("createDate", PageUtils.getDefaultSort());
		assertEquals("desc", PageUtils.getDefaultOrderBy());
		assertEquals("http://127.0.0.1:18080/cas", AppInit.getCasServer());
		assertEquals("http://127.0.0.1:8080/source", AppInit.getSourceServer());
		assertEquals("http://127.0.0.1:8080/sys", AppInit.getContextServer());
		assertEquals("111111", AppInit.getUserDefaultPassword());

		assertNotNull(dictTypeService.findByCode("type-sys"));
		assertNotNull(dictTypeService.findByCode("type-org"));
		assertEquals("type-sys", dictService.findByCode("res-root").getType().getCode());
		assertEquals("res:root", resService.findRootResource().getPermission());
		User admin = userDao.findByAccount("admin");
		assertEquals(ShiroKit.md5("111111", "admin"), admin.getPassword());

		// Row counts of the four tables that start-up seeds, taken before the second start and
		// compared one by one afterwards.
		long[] before = { dictTypeDao.count(), dictDao.count(), resDao.count(), userDao.count() };
		// a second start on the same database creates nothing twice
		String ddl = System.setProperty("hibernate.hbm2ddl", "update");
		// A new context can replace the global Shiro SecurityManager and the context held by
		// ApplicationContextSpring, so both are restored in finally and the remaining tests keep
		// using this test's context.
		SecurityManager securityManager = SecurityUtils.getSecurityManager();
		try {
			new ClassPathXmlApplicationContext("applicationContext.xml").close();
		} finally {
			System.setProperty("hibernate.hbm2ddl", ddl);
			SecurityUtils.setSecurityManager(securityManager);
			new ApplicationContextSpring().setApplicationContext(context);
		}
		long[] after = { dictTypeDao.count(), dictDao.count(), resDao.count(), userDao.count() };
		assertEquals(before[0], after[0]);
		assertEquals(before[1], after[1]);
		assertEquals(before[2], after[2]);
		assertEquals(before[3], after[3]);
	}
}
