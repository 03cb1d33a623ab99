/*
 * Tests LogService adding, updating, soft-deleting and hard-deleting logs, then the small helpers:
 * BootstrapUtil's page, list and validation maps, JsonUtil serialisation, SysUtil session access
 * and the script that redirects the top window. The log test filters on its own entity id and del
 * = 0, so deleted rows drop out of the counts while remaining readable by id.
 */
package com.velbetec.sys;

import static org.junit.Assert.*;

import com.velbetec.TestSupport;
import com.velbetec.sys.entity.Log;
import com.velbetec.sys.service.LogService;
import com.velbetec.sys.utils.BootstrapUtil;
import com.velbetec.sys.utils.JsonUtil;
import com.velbetec.sys.utils.SysUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class LogAndHelpersTest extends TestSupport {

	@Autowired
	private LogService logService;

	@Test
	public void logAddUpdateAndSoftDelete() {
		String entityId = uniq("e");
		Log a = logService.addLog(new Log("User", entityId, "admin", "r1"));
		Log b = logService.addLog(new Log("User", entityId, "admin", "r2"));
		assertNotNull(a.getCreateDate());
		b.setRecord("changed");
		logService.updateLog(b);
		assertEquals("changed", logService.findById(b.getId()).getRecord());
		// Live rows are this entity id's logs with del equal to 0, so soft-deleted logs fall out
		// of this filter.
		Specification<Log> live = (root, q, cb) -> cb.and(cb.equal(root.get("entityId"), entityId), cb.equal(root.get("del"), 0));
		PageRequest page = new PageRequest(0, 10);
		assertEquals(2, logService.findByFilter(live, page).getTotalElements());

		// deleteLog returns an Integer count, 0 for an unknown id; batchDelete accepts quoted ids
		// and skips unknown ones.
		assertEquals(Integer.valueOf(1), logService.deleteLog(a.getId()));
		assertEquals(Integer.valueOf(0), logService.deleteLog("no-such-log"));
		assertEquals(b.getId(), logService.findByFilter(live, page).getContent().get(0).getId());
		assertEquals(1, logService.batchDelete("'" + b.getId() + "','no-such-log'"));
		assertEquals(0, logService.findByFilter(live, page).getTotalElements());
		// The soft-deleted row is still found by id, with del set to 1, until deleteById removes
		// it.
		assertEquals(Integer.valueOf(1), logService.findById(a.getId()).getDel());
		logService.deleteById(a.getId());
		assertNull(logService.findById(a.getId()));
		assertNotNull(logService.findById(b.getId()));
	}

	@Test
	public void helpers() throws Exception {
		List<String> rows = Arrays.asList("x", "y");
		// getPageData stores the total as a Long (5 becomes 5L) and the same list instance; the
		// Page form takes its total from the page, 7 here, though only two rows are present.
		Map<String, Object> m = BootstrapUtil.getPageData(5, rows);
		assertEquals(5L, m.get("total"));
		assertSame(rows, m.get("rows"));
		m = BootstrapUtil.getPageData(new PageImpl<>(rows, new PageRequest(0, 2), 7));
		assertEquals(7L, m.get("total"));
		assertEquals(rows, m.get("rows"));
		// getListData uses the list size as an Integer total.
		assertEquals(3, BootstrapUtil.getListData(Arrays.asList(1, 2, 3)).get("total"));
		// The first argument means the value is already taken: true gives valid=false with the
		// message, false gives valid=true and no message key.
		m = BootstrapUtil.validate(true, "taken");
		assertEquals(false, m.get("valid"));
		assertEquals("taken", m.get("message"));
		m = BootstrapUtil.validate(false, "taken");
		assertEquals(true, m.get("valid"));
		assertFalse(m.containsKey("message"));

		String obj = JsonUtil.toJsonStringObj(new Log("User", "42", "admin", "r"));
		assertTrue(obj.startsWith("{") && obj.contains("\"entityId\":\"42\"") && obj.contains("\"record\":\"r\""));
		assertEquals("[\"x\",\"y\"]", JsonUtil.toJsonStringArray(rows));

		MockHttpServletRequest req = new MockHttpServletRequest();
		assertNull(req.getSession(false));
		// getSession creates the session on first use and returns the same one afterwards.
		assertSame(SysUtil.getSession(req), SysUtil.getSession(req));
		assertNotNull(req.getSession(false));

		MockHttpServletResponse resp = new MockHttpServletResponse();
		// A blank URL writes nothing; otherwise the script escapes single quotes and writes < as
		// \x3C, so the URL cannot close the string or the script tag.
		SysUtil.redirectFromTop(resp, " ");
		assertEquals("", resp.getContentAsString());
		SysUtil.redirectFromTop(resp, "/sys/a?b='c'</script>");
		assertTrue(resp.getContentAsString().contains("window.top.location.href='/sys/a?b=\\'c\\'\\x3C/script>';"));
	}
}
