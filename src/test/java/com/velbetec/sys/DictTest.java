/*
 * Covers the dictionary services: DictType lookup, paging, child counts and deletion; Dict lookup
 * and the findByTypeCode cache; DictUtil's get-or-create helpers; and the code each Dict derives
 * from its name. A Dict code is the pinyin initials of the name plus any non-Chinese characters
 * unchanged, with -1, -2 and so on added on a clash. Each test prefixes its codes with a uniq
 * value so that its own rows can be filtered out.
 */
package com.velbetec.sys;

import static org.junit.Assert.*;

import com.velbetec.TestSupport;
import com.velbetec.sys.entity.Dict;
import com.velbetec.sys.entity.DictType;
import com.velbetec.sys.service.DictService;
import com.velbetec.sys.service.DictTypeService;
import com.velbetec.sys.utils.DictUtil;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;

public class DictTest extends TestSupport {

	@Autowired
	private DictTypeService typeService;
	@Autowired
	private DictService dictService;

	/**
	 * Code and name are set to the same value.
	 */
	private DictType type(String code) {
		DictType t = new DictType();
		t.setCode(code);
		t.setName(code);
		return typeService.saveDictType(t);
	}

	private Dict dict(DictType t, String name) {
		Dict d = new Dict();
		d.setType(t);
		d.setName(name);
		return dictService.saveDict(d);
	}

	@Test
	public void dictTypeLookupPagingAndSoftDelete() throws Exception {
		String p = uniq("t");
		DictType a = type(p + "a"), b = type(p + "b"), c = type(p + "c");
		dict(a, p + "x");
		dict(a, p + "y");
		assertEquals(p + "a", typeService.findById(a.getId()).getCode());
		assertEquals(b.getId(), typeService.findByCode(p + "b").getId());
		assertTrue(typeService.isCodeExist(p + "a"));
		assertFalse(typeService.isCodeExist(p + "z"));
		// Counts the dicts x and y saved under a.
		assertEquals(2, typeService.getChildrenCount(a.getId()));
		Specification<DictType> spec = (r, q, cb) -> cb.like(r.get("code"), p + "%");
		// Three types match the prefix; with a page size of 2 sorted by code descending, the total
		// is 3 and the first row is c.
		Page<DictType> page = typeService.findByFilter(spec, new PageRequest(0, 2, Sort.Direction.DESC, "code"));
		assertEquals(3, page.getTotalElements());
		assertEquals(c.getId(), page.getContent().get(0).getId());
		assertEquals(a.getId(), typeService.findAll(spec, new Sort("code")).get(0).getId());
		// delete("") affects nothing and returns 0; batchDelete accepts ids with or without single
		// quotes and counts a repeated id once, so "b,'c',b" returns 2.
		assertEquals(0, typeService.delete(""));
		assertEquals(1, typeService.delete(a.getId()));
		assertEquals(2, typeService.batchDelete(b.getId() + ",'" + c.getId() + "'," + b.getId()));
		for (String s : new String[] { "a", "b", "c" }) {
			assertNull(typeService.findByCode(p + s));
		}
		// Deleted types vanish from findByCode, yet isCodeExist still sees their codes, so a
		// deleted type's code stays taken.
		assertTrue(typeService.isCodeExist(p + "a"));
	}

	@Test
	public void dictLookupCacheAndDictUtil() {
		String p = uniq("");
		DictType t = type(uniq("t")), t2 = type(uniq("t"));
		Dict d = dict(t, "字典" + p);
		// The Chinese part becomes its pinyin initials and the suffix p is kept: "字典" plus p gives
		// "zd" plus p.
		assertEquals("zd" + p, d.getCode());
		assertEquals(d.getId(), dictService.findByCode("zd" + p).getId());
		assertEquals(d.getId(), dictService.findByName("字典" + p).getId());
		assertEquals(d.getId(), dictService.findByName("字典" + p, t.getId()).getId());
		assertNull(dictService.findByName("字典" + p, t2.getId()));
		List<Dict> cached = dictService.findByTypeCode(t.getCode());
		// A repeated call returns the same list instance, so results per type code are cached.
		assertSame(cached, dictService.findByTypeCode(t.getCode()));
		Dict e = dict(t, "词" + p);
		// Saving e replaces the cached list: the next call holds both dicts.
		List<Dict> after = dictService.findByTypeCode(t.getCode());
		assertEquals(2, after.size());
		dictService.delete(e.getId());
		// delete also drops the cached list, so a new instance comes back.
		assertNotSame(after, dictService.findByTypeCode(t.getCode()));
		assertNull(dictService.findByCode(e.getCode()));
		// batchDelete skips the unknown id "nope" and counts only d.
		assertEquals(1, dictService.batchDelete(d.getId() + ",nope"));
		assertNull(dictService.findByName("字典" + p));
		// getDict creates a missing dict under type-org; later calls with the same code return it
		// whatever name they pass, and a blank code gives null.
		Dict made = DictUtil.getDict("u" + p, "自动", null);
		assertEquals("type-org", made.getType().getCode());
		assertEquals(made.getId(), DictUtil.getDict("u" + p, "x", null).getId());
		assertNull(DictUtil.getDict(" ", "x", null));
		assertEquals(made.getId(), DictUtil.getByTypeId(made.getId()).getId());
		// An empty id makes getByTypeId fall back to the dict with code "other".
		assertEquals(DictUtil.getDict("other", "其它", null).getId(), DictUtil.getByTypeId("").getId());
		DictType dt = DictUtil.getDictType("u" + p, "n", null);
		assertEquals(dt.getId(), DictUtil.getDictType("u" + p, "m", null).getId());
	}

	@Test
	public void codeFromPinyinTakesSuffixOnClash() {
		String p = uniq("");
		DictType t = type(uniq("t"));
		Dict a = dict(t, "机构" + p), b = dict(t, "机构" + p), c = dict(t, "机构" + p);
		assertEquals("jg" + p, a.getCode());
		assertEquals("jg" + p + "-1", b.getCode());
		assertEquals("jg" + p + "-2", c.getCode());
		dictService.delete(a.getId());
		// The suffix keeps counting after a is deleted: the fourth dict gets -3 rather than the
		// plain code.
		assertEquals("jg" + p + "-3", dict(t, "机构" + p).getCode());
	}
}
