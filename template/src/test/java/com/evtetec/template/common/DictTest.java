/*
 * Tests the dictionary endpoints and the FreeMarker dictTag directive against rows upserted in
 * rows(). Items form a tree through PARENT_ID. System dictionaries give their active children in
 * ORDER_NO order, static items are found by their parent's id or value, and a variable dictionary
 * runs its DICT_SQL filtered on a connField column. dictInfo() and relation() wrap the two GET
 * endpoints, and column() pulls one key from each row in order so tests can check ordering.
 */
package com.evtetec.template.common;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.evtetec.template.WebTestSupport;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import freemarker.template.Configuration;
import freemarker.template.Template;

public class DictTest extends WebTestSupport {

	/**
	 * This dictionary id is not inserted here; the secret-level test reads the items the database
	 * already holds under it.
	 */
	private static final String SECRET = "HZ5a9ccda36df7a47e52c68878fcf9c3";
	private static final String COLORS = "N8DICTCOLORS00000000000000000000";
	private static final String RED = "N8DICTRED00000000000000000000000";

	/**
	 * MERGE ... KEY(ID) upserts, so running the class again leaves one row per id.
	 */
	private static void item(String id, String parent, int active, int order, String name, String value, String type, String sql) {
		jdbc.update("MERGE INTO TS_HORIZON_DICTIONARY (ID, PARENT_ID, ACTIVE, ORDER_NO, DICT_NAME, DICT_VALUE, DICT_TYPE, DICT_SQL) KEY(ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				id, parent, active, order, name, value, type, sql);
	}

	@BeforeClass
	public static void rows() {
		item("N8_SYS", null, 1, 0, "Sizes", "N8_SIZES", "system", null);
		item("N8_SYS_L", "N8_SYS", 1, 2, "Large", "L", "system", null);
		item("N8_SYS_S", "N8_SYS", 1, 1, "Small", "S", "system", null);
		// This item is inactive, so it is left out of Sizes despite its ORDER_NO.
		item("N8_SYS_X", "N8_SYS", 0, 3, "Gone", "X", "system", null);
		item(COLORS, null, 1, 0, "Colours", "N8_COLORS", "static", null);
		item(RED, COLORS, 1, 0, "Red", "N8_RED", "static", null);
		item("N8_RED_D", RED, 1, 2, "Dark red", "N8_DARK", "static", null);
		item("N8_RED_L", RED, 1, 1, "Light red", "N8_LIGHT", "static", null);
		// The SQL returns every dictionary row with PARENT_ID aliased as COUNTRY. The relation
		// test keeps only rows whose COUNTRY matches its param.
		item("N8_CITY", null, 1, 0, "Cities", "N8_CITIES", "variable",
				"SELECT ID, DICT_NAME, DICT_VALUE, PARENT_ID AS COUNTRY FROM TS_HORIZON_DICTIONARY ORDER BY ORDER_NO");
		// N8_FR and N8_DE have no rows of their own; they only serve as COUNTRY values for the
		// variable dictionary's filter.
		item("N8_C_1", "N8_FR", 1, 0, "Paris", "PAR", "static", null);
		item("N8_C_2", "N8_FR", 1, 1, "Lyon", "LYS", "static", null);
		item("N8_C_3", "N8_DE", 1, 0, "Berlin", "BER", "static", null);
	}

	private JSONArray dictInfo(String dictId) throws Exception {
		return JSON.parseArray(mvc.perform(get("/dict/getDictInfo.wf").param("dictId", dictId)).andReturn().getResponse().getContentAsString());
	}

	private String relation(String param, String type, String dictId, String connField) throws Exception {
		return mvc.perform(get("/dict/getRelationData.wf").param("param", param).param("type", type).param("dictId", dictId)
				.param("connField", connField)).andReturn().getResponse().getContentAsString();
	}

	private static List<String> column(JSONArray rows, String key) {
		List<String> values = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			values.add(rows.getJSONObject(i).getString(key));
		}
		return values;
	}

	@Test
	public void systemDictionaryGivesItsActiveChildrenInOrder() throws Exception {
		// Small (ORDER_NO 1) comes before Large (ORDER_NO 2), and the inactive Gone is absent.
		assertEquals(Arrays.asList("Small", "Large"), column(dictInfo("N8_SYS"), "dict_name"));
	}

	@Test
	public void secretLevelItemsAboveTheUsersLevelAreLeftOut() throws Exception {
		jdbc.update("INSERT INTO TO_HORIZON_USER (ID, NAME) SELECT 'admin', 'Administrator' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM TO_HORIZON_USER WHERE ID = 'admin')");
		// Admin's level is saved so finally can restore it; a null SECRET_LEVEL would throw when
		// unboxed to int.
		int level = jdbc.queryForObject("SELECT SECRET_LEVEL FROM TO_HORIZON_USER WHERE ID = 'admin'", Integer.class);
		try {
			jdbc.update("UPDATE TO_HORIZON_USER SET SECRET_LEVEL = 1 WHERE ID = 'admin'");
			// Changing admin's level changes the answer, so items whose value is above the level
			// are dropped: level 1 gives values 0 and 1, level 3 gives 0 to 3.
			assertEquals(Arrays.asList("0", "1"), column(dictInfo(SECRET), "dict_value"));
			jdbc.update("UPDATE TO_HORIZON_USER SET SECRET_LEVEL = 3 WHERE ID = 'admin'");
			assertEquals(Arrays.asList("0", "1", "2", "3"), column(dictInfo(SECRET), "dict_value"));
		} finally {
			jdbc.update("UPDATE TO_HORIZON_USER SET SECRET_LEVEL = ? WHERE ID = 'admin'", level);
		}
	}

	@Test
	public void platformDictionaryComesThroughTheDictionaryApiIntoTheDictDirective() throws Exception {
		// The root row has no value, and its children are ordered by ORDER_NO, so Apple (1) comes
		// before Pear (2).
		jdbc.update("MERGE INTO TO_HORIZON_PLATFORM_DICT (ID, PARENT_ID, DICT_CODE, DICT_NAME, DICT_VALUE, ORDER_NO) KEY(ID) VALUES "
				+ "('N8_PD', NULL, 'N8_PD_CODE', 'Fruit', NULL, 0), ('N8_PD_1', 'N8_PD', 'N8_PD_1', 'Pear', 'N8_PEAR', 2), ('N8_PD_2', 'N8_PD', 'N8_PD_2', 'Apple', 'N8_APPLE', 1)");
		// src names the platform root. The item whose value equals def prints "selected" in
		// ${i.selected}, while the others print nothing there.
		Template template = new Template("n8dict", "<@dictTag src=\"N8_PD\" var=\"d\" type=\"25\" def=\"N8_PEAR\">"
				+ "<#list d as i>${i.name}=${i.value}${i.selected};</#list></@dictTag>", root.getBean("freemarker", Configuration.class));
		StringWriter out = new StringWriter();
		template.process(Collections.emptyMap(), out);
		assertEquals("Apple=N8_APPLE;Pear=N8_PEARselected;", out.toString());
		// getDictInfo serves the same platform dictionary in the same order.
		assertEquals(Arrays.asList("Apple", "Pear"), column(dictInfo("N8_PD"), "dict_name"));
	}

	@Test
	public void staticRelationFindsChildrenByIdOrByValue() throws Exception {
		// Type 29 looks up the children of the item with this id. They are compared as a set
		// because no order is asserted.
		JSONArray byId = JSON.parseArray(relation(RED, "29", "", ""));
		assertEquals(new HashSet<>(Arrays.asList("N8_RED_D", "N8_RED_L")), new HashSet<>(column(byId, "value")));
		// Type 28 looks up the children of the item with this value, in ORDER_NO order: Light red
		// (1), then Dark red (2).
		JSONArray byValue = JSON.parseArray(relation("N8_RED", "28", "", ""));
		assertEquals(Arrays.asList("N8_LIGHT", "N8_DARK"), column(byValue, "value"));
		assertEquals(Arrays.asList("Light red", "Dark red"), column(byValue, "name"));
	}

	@Test
	public void variableRelationFiltersTheDictionarySqlByConnField() throws Exception {
		// With dictId and connField set, N8_CITY's SQL is run and only rows whose COUNTRY is N8_FR
		// are kept: Paris (0), then Lyon (1), without Berlin.
		JSONArray cities = JSON.parseArray(relation("N8_FR", "28", "N8_CITY", "COUNTRY"));
		assertEquals(Arrays.asList("Paris", "Lyon"), column(cities, "name"));
		assertEquals(Arrays.asList("PAR", "LYS"), column(cities, "value"));
	}
}
