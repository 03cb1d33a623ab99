/*
 * Runs two startup steps through PostInitialize ordering. Step 1 reads
 * properties/application.properties into static fields (default password, CAS and context URLs,
 * redis settings) and passes paging defaults to PageUtils; step 2 seeds base data when it is
 * missing: two dictionary types, a root dictionary entry, a root resource and an admin account.
 * The static getters then expose the loaded values to the rest of the program, so they only hold
 * file values after step 1 has run.
 */
package com.velbetec.common;

import com.velbetec.core.modules.persistence.PageUtils;
import com.velbetec.core.modules.util.PropertiesLoader;
import com.velbetec.core.spring.postInit.PostInitialize;
import com.velbetec.sys.entity.Dict;
import com.velbetec.sys.entity.DictType;
import com.velbetec.sys.entity.Resource;
import com.velbetec.sys.entity.User;
import com.velbetec.sys.service.DictService;
import com.velbetec.sys.service.DictTypeService;
import com.velbetec.sys.service.ResService;
import com.velbetec.sys.service.UserService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 平台初始化，如参数设置、基础数据
 */
@Component
public class AppInit {

	@Autowired
	private DictService dictService;
	@Autowired
	private UserService userService;
	@Autowired
	private DictTypeService dictTypeService;
	@Autowired
	private ResService resService;

	private static final Logger logger = LoggerFactory.getLogger(AppInit.class);
	public static final String PAGE_SIZES = "pageSizes";
	/**
	 * The string values are the exact keys looked up in the properties file, so renaming one
	 * requires the same change in application.properties.
	 */
	public static final String DEFAULT_PAGE_SIZE = "defaulePageSize";
	public static final String DEFAULT_SOTR = "defauleSort";
	public static final String DEFAULT_ORDER_BY = "defauleOrderBy";

	/**
	 * Kept when the property file has no userDefaultPassword key, since initParameter passes the
	 * current value as the fallback.
	 */
	private static String userDefaultPassword = "111111";
	// 用户默认密码
	public static final String USER_DEFAULT_PASSWORD = "userDefaultPassword";

	public static final String FILE_PATH = "filePath";
	
	public static final String CAS_SERVER = "casServer";

	public static final String CAS_SERVER_POST = "casServer";

	public static final String SOURCE_SERVER = "sourceUrl";

	public static final String CONTEXT_SERVER = "contextServer";

	public static final String KEY_REDIS_HOSTNAME = "redis_hostName";

	public static final String KEY_REDIS_PORT = "redis_port";

	public static final String KEY_REDIS_PASSWORD = "redis_password";

	public static final String KEY_REDIS_EXPIRE = "redis_expire";

	private static String casServer = null;

	private static String sourceServer = null;

	private static String contextServer = null;

	private static String redisHost = "localhost";
	
	private static String redisPort = "6379";
	
	private static String redisPassword = null;
	
	private static String redisExpire = "";

	@PostInitialize(order = 1)
	public void initParameter() {
		System.out.println("==init===");
		PropertiesLoader prop = new PropertiesLoader(new String[] { "properties/application.properties" });
		// A missing key yields 0, which is handed to PageUtils.initPage unchanged.
		int defaultPageSize = prop.getInteger(DEFAULT_PAGE_SIZE, 0);
		String pageSizes = prop.getProperty(PAGE_SIZES, null);
		String defaultSort = prop.getProperty(DEFAULT_SOTR, null);
		String defaultOrderBy = prop.getProperty(DEFAULT_ORDER_BY, null);
		// Each fallback is the field's current value, so properties absent from the file keep the
		// defaults declared above.
		userDefaultPassword = prop.getProperty(USER_DEFAULT_PASSWORD, userDefaultPassword);
		casServer = prop.getProperty(CAS_SERVER, null);
		sourceServer = prop.getProperty(SOURCE_SERVER, null);
		contextServer = prop.getProperty(CONTEXT_SERVER, null);
		// Missing sort, order-by or page-size list entries arrive here as null.
		PageUtils.initPage(defaultPageSize, pageSizes, defaultSort, defaultOrderBy);
		// Redis settings fall back to localhost, 6379, no password and an empty expiry.
		redisHost = prop.getProperty(KEY_REDIS_HOSTNAME, redisHost);
		
		redisPort = prop.getProperty(KEY_REDIS_PORT, redisPort);
		redisPassword = prop.getProperty(KEY_REDIS_PASSWORD, redisPassword);
		redisExpire = prop.getProperty(KEY_REDIS_EXPIRE, redisExpire);
	}
	
	
	

	/**
	 * Order 2 makes it run after initParameter; each block looks up by code first, so restarts do
	 * not create duplicates.
	 */
	@PostInitialize(order = 2)
	private void initBaseDict() {
		DictType sysType = dictTypeService.findByCode("type-sys");
		if(sysType == null ) {
			sysType = new DictType();
			sysType.setCode("type-sys");
			sysType.setCreateDate(new Date());
			sysType.setDel(0);
			sysType.setSortNum(0);
			sysType.setDescription("系统自动生成的字典类别");
			sysType.setName("系统默认");
			dictTypeService.saveDictType(sysType);
		}
		DictType orgType = dictTypeService.findByCode("type-org");
		if(orgType == null) {
			orgType = new DictType();
			orgType.setCode("type-org");
			orgType.setCreateDate(new Date());
			orgType.setDel(0);
			orgType.setSortNum(0);
			orgType.setDescription("系统自动生成的字典类别");
			orgType.setName("机构类型");
			dictTypeService.saveDictType(orgType);
		}
		Dict dict = dictService.findByCode("res-root");
		if(dict == null) {
			dict = new Dict();
			dict.setDel(0);
			dict.setCode("res-root");
			dict.setCreateDate(new Date());
			dict.setSortNum(0);
			dict.setName("根资源");
			dict.setDescription("系统默认生成的根资源");
			// sysType is non-null here, either found or just saved above, so the root dictionary
			// is always tied to the system type.
			dict.setType(sysType);
			dictService.saveDict(dict);
		}
		// The root resource is typed by the root dictionary, so that entry must be created before
		// this block.
		Resource resRoot = resService.findRootResource();
		if (resRoot == null) {
			resRoot = new Resource();
			resRoot.setPermission("res:root");
			resRoot.setCreateDate(new Date());
			resRoot.setDel(0);
			resRoot.setName("系统资源");
			resRoot.setType(dict);
			// Level 0 with a null parent marks the top of the resource tree.
			resRoot.setLevel(0);
			resRoot.setIcon("icon-sys");
			resRoot.setParent(null);
			resService.saveRes(resRoot);
		}
		User user  = userService.findByAccount("admin");
		// Created only when no "admin" account exists, so a later password change for admin is not
		// overwritten at restart.
		if (user ==null) {
			user = new User();
			user.setAccount("admin");
			user.setPassword("111111");
			user.setDel(0);
			userService.addUser(user);
		}
	}

	public static String getUserDefaultPassword() {
		return userDefaultPassword;
	}

	public static String getCasServer() {
		return casServer;
	}

	public static String getSourceServer() {
		return sourceServer;
	}

	public static String getContextServer() {
		return contextServer;
	}

	/**
	 * Run on its own outside Spring, initParameter has not run, so this prints the fields' initial
	 * values.
	 */
	public static void main(String[] args) {
		System.out.println("casServer=" + casServer);
		System.out.println("contextServer=" + contextServer);
	}
}
