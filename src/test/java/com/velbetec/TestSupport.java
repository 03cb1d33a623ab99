package com.velbetec;

import com.velbetec.sys.entity.Department;
import com.velbetec.sys.entity.Position;
import com.velbetec.sys.entity.User;
import com.velbetec.sys.service.DepService;
import com.velbetec.sys.service.UserService;

import java.io.File;
import java.net.Socket;
import java.util.UUID;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.util.ThreadContext;
import org.junit.After;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Base of the tests: the project's own configuration, sign-in through its Shiro security manager,
 * reads of lazy lists inside a transaction, unique names, and the CAS stand-in of stubs/cas.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class TestSupport {

	@Autowired
	protected PlatformTransactionManager txManager;
	@Autowired
	private UserService userService;
	@Autowired
	private DepService depService;

	protected static String uniq(String prefix) {
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}

	/**
	 * A new user made by UserService.addUser, with a unique account and the password "pw".
	 */
	protected User newUser(String username, Department dep, Position pos) {
		User u = new User();
		u.setAccount(uniq("u"));
		u.setPassword("pw");
		u.setUsername(username);
		u.setDepartment(dep);
		u.setPosition(pos);
		return userService.addUser(u);
	}

	/**
	 * A new department with a unique name under the given parent, saved by DepService.save.
	 */
	protected Department newDep(Department parent) {
		Department d = new Department();
		d.setName(uniq("部"));
		d.setParent(parent);
		return depService.save(d);
	}

	protected <T> T inTx(TransactionCallback<T> callback) {
		return new TransactionTemplate(txManager).execute(callback);
	}

	protected void signIn(String account, String password) {
		SecurityUtils.getSubject().login(new UsernamePasswordToken(account, password));
	}

	@After
	public void signOut() {
		SecurityUtils.getSubject().logout();
		ThreadContext.unbindSubject();
	}

	/**
	 * Starts the CAS stand-in on 127.0.0.1:18080 (the casServer setting) unless it already answers.
	 */
	protected static synchronized void startCasStub() throws Exception {
		if (answers(18080)) {
			return;
		}
		final Process p = new ProcessBuilder("java", "stubs/cas/CasStub.java", "18080")
				.redirectOutput(new File(System.getProperty("java.io.tmpdir"), "cas-stub.log")).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		for (int i = 0; i < 100 && !answers(18080); i++) {
			Thread.sleep(200);
		}
	}

	private static boolean answers(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
