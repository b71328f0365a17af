/*
 * Integration tests that drive the /horizon/view endpoints through the inherited mvc and check the
 * answers against rows seeded with the inherited jdbc. The seeding runs once per class, so every
 * test reads the same fixture; the tests that change data use their own tables or their own view.
 * Each helper turns key/value pairs into request parameters and reads back JSON ids, option values
 * or the cells of an exported sheet. Most tests run once plainly and once with the "service"
 * parameter set to DT, and expect the same rows from both.
 */
package com.evtetec.template.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.template.WebTestSupport;
import com.evtetec.template.util.ExportExcelUtil;

/** Views over the business table V6_EMP, in both services, and the rules they rest on. */
public class ViewTest extends WebTestSupport {

	/**
	 * Bean name sent as the "service" parameter to pick the datatables variant; leaving the
	 * parameter out, or sending "" or "viewServiceImpl", gives the other service in these tests.
	 */
	private static final String DT = "viewDatatablesServiceImpl";
	/**
	 * Compared as exact text, so spacing and key order in the answer for a blank or unknown viewId
	 * must match.
	 */
	private static final String EMPTY = "{\"result\":\"error\", \"message\":\"emptyView\"}";

	/**
	 * Runs once before every test in the class, so any test that mutates these rows affects the
	 * tests that follow it.
	 */
	@BeforeClass
	public static void rows() {
		jdbc.execute("CREATE TABLE V6_EMP (ID VARCHAR(20) PRIMARY KEY, NAME VARCHAR(50), DEPT VARCHAR(50), HIRED VARCHAR(19), CITY VARCHAR(50), DELFLAG VARCHAR(1))");
		// Six employees shaped for the edge cases: E4 has an empty CITY, E5 an empty DEPT and E6
		// has DELFLAG '1', so a flag of "0" yields five rows and a flag of "1" yields E6 alone.
		jdbc.execute("INSERT INTO V6_EMP VALUES ('V6_E1','Alice','Sales','2020-01-15 09:00:00','Paris','0'),"
				+ "('V6_E2','Bob','Sales','2021-03-01 09:00:00','Lyon','0'),('V6_E3','Carol','IT','2019-07-20 09:00:00','Paris','0'),"
				+ "('V6_E4','Dave','IT','2022-11-11 09:00:00','','0'),('V6_E5','Eve','','2023-02-02 09:00:00','Nice','0'),"
				+ "('V6_E6','Zed','IT','2024-01-01 09:00:00','Paris','1')");
		jdbc.execute("CREATE TABLE V6_NOTE (ID VARCHAR(20) PRIMARY KEY, NOTE VARCHAR(50), TAG VARCHAR(10))");
		// Tag '$1' and the quoted tag "it's" check that values are used literally, both for regex
		// replacement and for SQL quoting.
		jdbc.execute("INSERT INTO V6_NOTE VALUES ('V6_N1','first note','a'),('V6_N2','second note','a'),('V6_N3','third','b'),"
				+ "('V6_N4','fourth','$1'),('V6_N5','it''s fifth','it''s')");
		jdbc.execute("INSERT INTO TF_HORIZON_TABLE (ID,TABLENAME) VALUES ('V6_TBL','V6_EMP')");
		// Input types for three of V6_EMP's columns; per the search test, DEPT is then matched
		// exactly, HIRED as a range, and NAME with LIKE.
		jdbc.execute("INSERT INTO TF_HORIZON_TABLE_FIELD (ID,TABLEID,FIELDNAME,INPUTTYPE,SELECTTYPE) VALUES "
				+ "('V6_TF1','V6_TBL','NAME',1,0),('V6_TF2','V6_TBL','DEPT',9,0),('V6_TF3','V6_TBL','HIRED',3,0)");
		// The redirect test expects |apppath| to become "/template" and the viewId to be appended
		// after the existing "?x=1".
		jdbc.execute("INSERT INTO TF_HORIZON_TEMPLATE (ID,TEMPLATE_PATH) VALUES ('V6_TPL','/|apppath|/views/list.html?x=1')");
		// V1 filters on the request value |flag| and groups by E.DEPT; V2 carries the group tree;
		// V3 needs |V6_tag| and a user id of admin, so its rows appear only for that user; V4 is
		// reserved for the cache test, which renames it.
		jdbc.execute("INSERT INTO TF_HORIZON_VIEW (ID,FILENAME,VIEW_NAME,VIEW_FROM,VIEW_WHERE,VIEW_ORDER,VIEW_CHECKBOX,ENABLEQUERY,GROUPTYPE,GROUPFIELD,CHECKTYPE) VALUES "
				+ "('V6_V1','V6_TPL','Employees','V6_EMP E','E.DELFLAG = ''|flag|''','E.ID','|E.ID|',1,1,'E.DEPT','1'),"
				+ "('V6_V2','V6_TPL','Tree','V6_EMP E','E.DELFLAG = ''0''','E.ID','|E.ID|',1,0,NULL,'0'),"
				+ "('V6_V3',NULL,'Notes','V6_NOTE N','N.TAG = ''|V6_tag|'' AND ''|userId|'' = ''admin''','N.ID',NULL,1,0,NULL,'0'),"
				+ "('V6_V4',NULL,'Cached','V6_EMP E',NULL,NULL,'|E.ID|',0,0,NULL,'1')");
		// V5 puts a placeholder into each of FROM, WHERE, GROUP/HAVING and ORDER BY, so binding
		// order across all four clauses can be checked.
		jdbc.execute("INSERT INTO TF_HORIZON_VIEW (ID,VIEW_NAME,VIEW_FROM,VIEW_WHERE,VIEW_GROUP,VIEW_ORDER,ENABLEQUERY,CHECKTYPE) VALUES ('V6_V5','Params',"
				+ "'(SELECT * FROM V6_NOTE WHERE TAG <> ''|skip|'') N','N.NOTE LIKE ''%|word|%''','N.ID, N.NOTE, N.TAG HAVING N.TAG <> ''|hide|''',"
				+ "'CASE WHEN N.TAG = ''|top|'' THEN 0 ELSE 1 END, N.ID',1,'0')");
		// DISPLAY 1 hides a column (V1's E.ID is not visible and is left out of Excel unless asked
		// for); the alias HIREDATE is the name used by search and sort parameters.
		jdbc.execute("INSERT INTO TF_HORIZON_VIEW_FIELD (VIEWID,FIELD_ORDER,FIELDNAME,FIELD_NAME,ASNAME,ISSIMPLESEARCH,ISADVANCEDSEARCH,DISPLAY) VALUES "
				+ "('V6_V1',1,'E.ID','Id',NULL,0,0,1),('V6_V1',2,'E.NAME','Name',NULL,1,1,0),('V6_V1',3,'E.DEPT','Dept',NULL,1,1,0),"
				+ "('V6_V1',4,'E.HIRED','Hired','HIREDATE',0,1,0),('V6_V2',1,'E.ID','Id',NULL,0,0,0),('V6_V2',2,'E.DEPT','Dept',NULL,0,0,0),"
				+ "('V6_V2',3,'E.CITY','City',NULL,0,0,0),('V6_V3',1,'N.ID','Id',NULL,0,0,0),('V6_V3',2,'N.NOTE','Note',NULL,0,1,0),"
				+ "('V6_V4',1,'E.ID','Id',NULL,0,0,0),('V6_V5',1,'N.ID','Id',NULL,0,0,0),('V6_V5',2,'N.NOTE','Note',NULL,1,0,0)");
		jdbc.execute("INSERT INTO TF_HORIZON_VIEW_BUTTON (ID,VIEWID,BUTTON_ORDER) VALUES ('V6_B1','V6_V1',1),('V6_B2','V6_V1',2),('V6_B21','V6_V2',1),"
				+ "('V6_B41','V6_V4',1),('V6_B42','V6_V4',2)");
		// Only V6_B1 shows on V1: the FORMBUTTON grant on V6_B2 does not count as a view button,
		// and V6_B21 on V2 has no grant at all.
		jdbc.execute("INSERT INTO TO_HORIZON_RESOURCE_AUTH (USER_ID,RESOURCE_ID,AUTH_CODE,GROUP_CODE) VALUES "
				+ "('admin','V6_B1','VISIT','VIEWBUTTON'),('admin','V6_B2','VISIT','FORMBUTTON'),('admin','V6_B41','VISIT','VIEWBUTTON')");
		// V6_G2 is a child of V6_G1; an empty PARENT_GROUPID makes V6_G1 and V6_G3 top-level
		// groups; V6_G2 sorts its values in DESC order.
		jdbc.execute("INSERT INTO TF_HORIZON_VIEW_GROUP (ID,VIEWID,QUERY_NAME,QUERY_GROUP,PARENT_GROUPID,DEFAULTORDER) VALUES "
				+ "('V6_G1','V6_V2','By dept','E.DEPT','','ASC'),('V6_G2','V6_V2','By city','E.CITY','V6_G1','DESC'),"
				+ "('V6_G3','V6_V2','By name','E.NAME','',NULL)");
		// FLAG defaults to '0', so a soft delete is seen as the flag changing while the row stays.
		jdbc.execute("CREATE TABLE V6_DEL_A (ID VARCHAR(20) PRIMARY KEY, FLAG VARCHAR(1) DEFAULT '0')");
		jdbc.execute("CREATE TABLE V6_DEL_B (ID VARCHAR(20) PRIMARY KEY, A_ID VARCHAR(20), FLAG VARCHAR(1) DEFAULT '0')");
	}

	/**
	 * Takes key/value pairs, so kv must have an even length or the last pair throws
	 * ArrayIndexOutOfBoundsException; returns the body as text.
	 */
	private static String call(MockHttpServletRequestBuilder req, String... kv) throws Exception {
		for (int i = 0; i < kv.length; i += 2) {
			req.param(kv[i], kv[i + 1]);
		}
		return mvc.perform(req).andReturn().getResponse().getContentAsString();
	}

	/** The ids of the rows getViewDataInfo answers. */
	private static List<String> ids(String... kv) throws Exception {
		return ids(JSON.parseObject(call(post("/horizon/view/getViewDataInfo.wf"), kv)), "id");
	}

	/**
	 * Reads the "data" array of an answer; also reused for button lists by wrapping them under
	 * "data".
	 */
	private static List<String> ids(JSONObject answer, String key) {
		List<String> ids = new ArrayList<>();
		for (Object row : answer.getJSONArray("data")) {
			ids.add(((JSONObject) row).getString(key));
		}
		return ids;
	}

	/**
	 * The endpoint must answer a bare JSON array; key picks which field is collected from each
	 * element.
	 */
	private static List<String> options(String path, String key, String... kv) throws Exception {
		List<String> values = new ArrayList<>();
		for (Object o : JSON.parseArray(call(get("/horizon/view/" + path), kv))) {
			values.add(((JSONObject) o).getString(key));
		}
		return values;
	}

	/**
	 * Reads the first sheet of the returned xls with POI, with the header as row 0; every cell is
	 * read as a string, so a numeric cell would throw.
	 */
	private static List<List<String>> excel(String... kv) throws Exception {
		MockHttpServletRequestBuilder req = get("/horizon/view/viewExportExcel.wf");
		for (int i = 0; i < kv.length; i += 2) {
			req.param(kv[i], kv[i + 1]);
		}
		byte[] xls = mvc.perform(req).andReturn().getResponse().getContentAsByteArray();
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		List<List<String>> rows = new ArrayList<>();
		for (Row row : sheet) {
			List<String> cells = new ArrayList<>();
			for (Cell cell : row) {
				cells.add(cell.getStringCellValue());
			}
			rows.add(cells);
		}
		return rows;
	}

	/**
	 * Arrays.asList gives a fixed-size list, but List.equals still compares it element by element
	 * with the ArrayLists the helpers build.
	 */
	@SafeVarargs
	private static <T> List<T> list(T... values) {
		return Arrays.asList(values);
	}

	@Test
	public void viewInfoCutsButtonsToTheUsersGrants() throws Exception {
		JSONObject view = JSON.parseObject(call(get("/horizon/view/getViewInfo.wf"), "viewId", "V6_V1"));
		assertEquals(list("V6_B1"), ids(new JSONObject().fluentPut("data", view.getJSONArray("viewButtons")), "id"));
		// Index 3 is the HIRED field, whose input type 3 comes from TF_HORIZON_TABLE_FIELD rather
		// than from the view.
		assertEquals(3, view.getJSONArray("viewFields").getJSONObject(3).getIntValue("fieldInputType"));
		JSONObject dt = JSON.parseObject(call(get("/horizon/view/getViewInfo.wf"), "viewId", "V6_V1", "service", DT));
		assertEquals(1, dt.getJSONArray("buttons").size());
		assertTrue(dt.getBooleanValue("isHaveCheckBox"));
		JSONArray columns = dt.getJSONArray("columns");
		assertFalse(columns.getJSONObject(0).getBooleanValue("bVisible"));
		JSONObject hired = columns.getJSONObject(3);
		// mDataProp is the lower-cased alias, and the visible HIRED column carries the same
		// dataType of 3.
		assertEquals("hiredate|Hired|true|3", hired.getString("mDataProp") + "|" + hired.getString("sTitle") + "|"
				+ hired.getBoolean("bVisible") + "|" + hired.getInteger("dataType"));
		// no granted button: none shown
		assertTrue(JSON.parseObject(call(get("/horizon/view/getViewInfo.wf"), "viewId", "V6_V2")).getJSONArray("viewButtons").isEmpty());
		dt = JSON.parseObject(call(get("/horizon/view/getViewInfo.wf"), "viewId", "V6_V2", "service", DT));
		assertFalse(dt.getBooleanValue("isHaveCheckBox"));
		// One entry for each of V2's three TF_HORIZON_VIEW_GROUP rows.
		assertEquals(3, dt.getJSONArray("multipleGroupField").size());
		for (String service : list("", DT)) {
			assertEquals(EMPTY, call(get("/horizon/view/getViewInfo.wf"), "viewId", "", "service", service));
			assertEquals(EMPTY, call(get("/horizon/view/getViewInfo.wf"), "viewId", "V6_NONE", "service", service));
		}
	}

	@Test
	public void viewDataPagesTheRowsWithParamsSubstituted() throws Exception {
		// pageStart is one-based in pages: page 2 at 2 rows per page, over E1..E5 ordered by E.ID,
		// gives E3 and E4; the checkbox value resolves |E.ID|.
		JSONObject page = JSON.parseObject(call(post("/horizon/view/getViewDataInfo.wf"), "viewId", "V6_V1", "flag", "0", "pageStart", "2", "lineNum", "2"));
		assertEquals(list("V6_E3", "V6_E4"), ids(page, "id"));
		assertEquals(list("V6_E3", "V6_E4"), ids(page, "checkbox"));
		assertEquals(5, page.getIntValue("total"));
		// A lineNum of -1 returns every matching row without paging.
		assertEquals(list("V6_E1", "V6_E2", "V6_E3", "V6_E4", "V6_E5"), ids("viewId", "V6_V1", "flag", "0", "pageStart", "1", "lineNum", "-1"));
		assertEquals(list("V6_E6"), ids("viewId", "V6_V1", "flag", "1", "pageStart", "1", "lineNum", "-1"));
		// Here iDisplayStart is a zero-based row offset, so 2 also lands on E3; sEcho is echoed
		// back as given.
		JSONObject dt = JSON.parseObject(call(post("/horizon/view/getViewDataInfo.wf"), "service", DT, "viewId", "V6_V1", "flag", "0",
				"sEcho", "7", "iDisplayStart", "2", "iDisplayLength", "2"));
		assertEquals("7|5|5", dt.getString("sEcho") + "|" + dt.getIntValue("recordsTotal") + "|" + dt.getIntValue("recordsFiltered"));
		assertEquals(list("V6_E3", "V6_E4"), ids(dt, "id"));
	}

	@Test
	public void searchIsLikeBetweenForDatesAndEqualsForSingleChoice() throws Exception {
		String[] v1 = { "viewId", "V6_V1", "flag", "0", "pageStart", "1", "lineNum", "-1" };
		// "ar" is matched with LIKE across the simple-search fields NAME and DEPT; only "Carol"
		// contains it.
		assertEquals(list("V6_E3"), ids(join(v1, "simpleSearch", "ar")));
		// Sales gives E1 and E2; the range keeps 2021-03-01 and drops 2020-01-15, leaving E2.
		assertEquals(list("V6_E2"), ids(join(v1, "DEPT", "Sales", "HIREDATE", "2021-01-01~2024-01-01")));
		// "Sal" finds nothing because DEPT is compared with equality, not LIKE.
		assertEquals(list(), ids(join(v1, "DEPT", "Sal")));
		assertEquals(list("V6_E1"), ids(join(v1, "NAME", "li")));
		// a range with its start only, with or without the "~": from the start on
		assertEquals(list("V6_E4", "V6_E5"), ids(join(v1, "HIREDATE", "2022-01-01~")));
		// A bare date without "~" acts as a start: only 2023-02-02 is on or after 2023-01-01.
		assertEquals(list("V6_E5"), ids(join(v1, "HIREDATE", "2023-01-01")));
		String[] dt = { "service", DT, "viewId", "V6_V1", "flag", "0", "iDisplayStart", "0", "iDisplayLength", "10", "sColumns", "id,name,dept,hiredate" };
		assertEquals(list("V6_E3"), ids(join(dt, "sSearch", "ar")));
		// sSearch_n indexes sColumns from 0, so 2 is dept and 3 is hiredate: IT plus the range
		// keeps E4 (2022-11-11) and drops E3 (2019).
		assertEquals(list("V6_E4"), ids(join(dt, "sSearch_2", "IT", "sSearch_3", "2021-01-01~2024-01-01")));
		// a column with no TF_HORIZON_TABLE_FIELD row is searched with LIKE
		assertEquals(list("V6_N2"), ids("viewId", "V6_V3", "V6_tag", "a", "pageStart", "1", "lineNum", "10", "NOTE", "sec"));
	}

	@Test
	public void systemAndSessionCodesAreReplaced() throws Exception {
		// V6_tag comes from the session here rather than from a request parameter.
		MockHttpServletRequestBuilder req = post("/horizon/view/getViewDataInfo.wf").sessionAttr("V6_tag", "a");
		JSONObject answer = JSON.parseObject(call(req, "viewId", "V6_V3", "pageStart", "1", "lineNum", "10"));
		assertEquals(list("V6_N1", "V6_N2"), ids(answer, "id"));
		// Without a tag from either source the condition matches no note.
		assertEquals(list(), ids("viewId", "V6_V3", "pageStart", "1", "lineNum", "10"));
		// a "$" in a session value is taken as it is
		answer = JSON.parseObject(call(post("/horizon/view/getViewDataInfo.wf").sessionAttr("V6_tag", "$1"), "viewId", "V6_V3", "pageStart", "1", "lineNum", "10"));
		// Only the note tagged '$1' matches, so a "$" is not read as a regex group reference
		// during substitution.
		assertEquals(list("V6_N4"), ids(answer, "id"));
	}

	@Test
	public void requestValuesAreBoundAsSqlParameters() throws Exception {
		// from, where, group and order each take their value, in order with the search's and the paging's, a quote included
		String[] v5 = { "viewId", "V6_V5", "skip", "b", "word", "", "hide", "a", "top", "it's" };
		// skip=b drops N3 in the subquery, an empty word makes LIKE '%%' keep all notes, hide=a
		// drops N1 and N2 in HAVING, and top=it's sorts N5 before N4; one row per page leaves N5,
		// out of a total of 2.
		JSONObject page = JSON.parseObject(call(post("/horizon/view/getViewDataInfo.wf"), join(v5, "pageStart", "1", "lineNum", "1")));
		assertEquals(list("V6_N5"), ids(page, "id"));
		assertEquals(2, page.getIntValue("total"));
		// Of the two remaining notes only "fourth" contains "ou".
		assertEquals(list("V6_N4"), ids(join(v5, "service", DT, "iDisplayStart", "0", "iDisplayLength", "10", "sColumns", "id,note", "sSearch", "ou")));
		// The export takes the whole request as JSON in "param"; the quote in "it's" would end an
		// SQL literal if it were spliced into the text.
		String param = "{\"viewId\":\"V6_V5\",\"skip\":\"b\",\"word\":\"\",\"hide\":\"a\",\"top\":\"it's\",\"pageStart\":\"1\",\"iDisplayStart\":\"0\"}";
		for (String service : list("viewServiceImpl", DT)) {
			assertEquals(list(list("Id", "Note"), list("V6_N5", "it's fifth"), list("V6_N4", "fourth")), excel("service", service, "param", param));
			assertEquals(list("it's fifth"), options("getViewSingleGroupOptions.wf", "note", "viewId", "V6_V3", "fieldName", "N.NOTE", "V6_tag", "it's", "service", service));
			assertEquals(list("it's fifth"), options("getViewMultipleGroupOptions.wf", "text", "viewId", "V6_V3", "groupId", "", "fieldName", "N.NOTE",
					"dataType", "folder", "text", "", "V6_tag", "it's", "service", service));
		}
	}

	@Test
	public void groupFiltersSelectTheGroupsRows() throws Exception {
		String[] v1 = { "viewId", "V6_V1", "flag", "0", "pageStart", "1", "lineNum", "-1" };
		// The group parameter is the field name without its alias prefix, plus "_group".
		assertEquals(list("V6_E3", "V6_E4"), ids(join(v1, "DEPT_group", "IT")));
		// The marker selects rows whose DEPT is empty, here E5.
		assertEquals(list("V6_E5"), ids(join(v1, "DEPT_group", "VIEW_GROUP_VALUE_EMPTY")));
		String[] dt = { "service", DT, "viewId", "V6_V1", "flag", "0", "iDisplayStart", "0", "iDisplayLength", "10" };
		// The datatables service expects the full field name "E.DEPT" before "_group".
		assertEquals(list("V6_E3", "V6_E4"), ids(join(dt, "E.DEPT_group", "IT")));
		String[] v2 = { "viewId", "V6_V2", "pageStart", "1", "lineNum", "10" };
		assertEquals(list("V6_E2"), ids(join(v2, "DEPT_group", "Sales", "CITY_group", "Lyon")));
		// An empty CITY is selected by the marker: E4.
		assertEquals(list("V6_E4"), ids(join(v2, "CITY_group", "VIEW_GROUP_VALUE_EMPTY")));
		// Fields and values are paired by position in two ";"-separated lists.
		assertEquals(list("V6_E2"), ids("service", DT, "viewId", "V6_V2", "iDisplayStart", "0", "iDisplayLength", "10",
				"multipleGroupFields", "E.DEPT;E.CITY", "multipleGroupFieldValues", "Sales;Lyon"));
		// the last group value empty: that group does not filter
		assertEquals(list("V6_E1", "V6_E2"), ids("service", DT, "viewId", "V6_V2", "iDisplayStart", "0", "iDisplayLength", "10",
				"multipleGroupFields", "E.DEPT;E.CITY", "multipleGroupFieldValues", "Sales;"));
	}

	@Test
	public void sortIsLimitedToViewColumns() throws Exception {
		String[] v1 = { "viewId", "V6_V1", "flag", "0", "pageStart", "1", "lineNum", "-1" };
		// Hire dates in descending order: E5 2023, E4 2022, E2 2021, E1 2020, E3 2019.
		assertEquals(list("V6_E5", "V6_E4", "V6_E2", "V6_E1", "V6_E3"), ids(join(v1, "sortColumn", "HIREDATE", "sortType", "desc")));
		// A sort column that is not one of the view's columns is ignored, leaving the default E.ID
		// order, and V6_EMP still exists for later tests.
		assertEquals(list("V6_E1", "V6_E2", "V6_E3", "V6_E4", "V6_E5"),
				ids(join(v1, "sortColumn", "E.CITY; DROP TABLE V6_EMP", "sortType", "desc")));
		// iSortCol_0 indexes sColumns, so 1 is name; descending gives Eve, Dave, Carol, Bob,
		// Alice.
		assertEquals(list("V6_E5", "V6_E4", "V6_E3", "V6_E2", "V6_E1"), ids("service", DT, "viewId", "V6_V1", "flag", "0",
				"iDisplayStart", "0", "iDisplayLength", "10", "sColumns", "id,name,dept,hiredate", "iSortCol_0", "1", "sSortDir_0", "desc"));
	}

	@Test
	public void singleGroupOptionsAreDistinctWithEmptyMarked() throws Exception {
		for (String service : list("", DT)) {
			// Distinct DEPT values for flag 0, with E5's empty value returned as the marker.
			assertEquals(list("IT", "Sales", "VIEW_GROUP_VALUE_EMPTY"),
					options("getViewSingleGroupOptions.wf", "dept", "viewId", "V6_V1", "fieldName", "E.DEPT", "flag", "0", "service", service));
		}
	}

	@Test
	public void multipleGroupOptionsGiveFoldersAndItems() throws Exception {
		String path = "getViewMultipleGroupOptions.wf";
		for (String service : list("", DT)) {
			// two top groups: folders
			assertEquals(list("V6_G1|folder", "V6_G3|folder"), nodes(path, service));
			// a group with a child group: its values open as folders
			assertEquals(list("IT", "Sales", "VIEW_GROUP_VALUE_EMPTY"),
					options(path, "text", "viewId", "V6_V2", "groupId", "V6_G1", "fieldName", "E.DEPT", "dataType", "folder", "text", "By dept", "service", service));
			// one value opened: the child group's values under it, in the child's order
			assertEquals(list("Paris", "Lyon"),
					options(path, "text", "viewId", "V6_V2", "groupId", "V6_G1", "fieldName", "E.DEPT", "dataType", "item", "text", "Sales", "service", service));
		}
	}

	/**
	 * Asks for V2's tree root and renders each node as groupId|type.
	 */
	private static List<String> nodes(String path, String service) throws Exception {
		List<String> nodes = new ArrayList<>();
		for (Object o : JSON.parseArray(call(get("/horizon/view/" + path), "viewId", "V6_V2", "groupId", "", "fieldName", "",
				"dataType", "item", "text", "", "service", service))) {
			nodes.add(((JSONObject) o).getString("groupId") + "|" + ((JSONObject) o).getString("type"));
		}
		return nodes;
	}

	@Test
	public void deleteDataDeletesOrFlagsRowsOfOneOrSeveralTables() throws Exception {
		jdbc.execute("INSERT INTO V6_DEL_A (ID) VALUES ('A1'),('A2'),('A3'),('A4')");
		jdbc.execute("INSERT INTO V6_DEL_B (ID, A_ID) VALUES ('B1','A1'),('B2','A2'),('B3','A4')");
		// With no type the rows are removed: A3 is deleted.
		assertEquals("success", call(get("/horizon/view/deleteData.wf"), "tables", "V6_DEL_A", "conditions", "ID='A3'"));
		// Tables and conditions are paired by position: "real" deletes B1 and then A1.
		assertEquals("success", call(get("/horizon/view/deleteData.wf"), "service", DT, "tables", "V6_DEL_B;V6_DEL_A",
				"conditions", "A_ID='A1';ID='A1'", "type", "real"));
		assertEquals("success", call(get("/horizon/view/deleteData.wf"), "tables", "V6_DEL_A", "conditions", "ID='A2'",
				"type", "soft", "softCondition", "FLAG='1'"));
		// Each table gets the soft condition at the same position: A4 gets flag 1 and B3 gets flag
		// 2.
		assertEquals("success", call(get("/horizon/view/deleteData.wf"), "tables", "V6_DEL_A;V6_DEL_B", "conditions", "ID='A4';A_ID='A4'",
				"type", "soft", "softCondition", "FLAG='1';FLAG='2'"));
		// ID < 'A9' leaves out the row the error test adds, whichever of the two tests runs first.
		assertEquals(list("A2:1", "A4:1"), jdbc.queryForList("SELECT ID||':'||FLAG FROM V6_DEL_A WHERE ID < 'A9' ORDER BY ID", String.class));
		assertEquals(list("B2:0", "B3:2"), jdbc.queryForList("SELECT ID||':'||FLAG FROM V6_DEL_B WHERE ID < 'B9' ORDER BY ID", String.class));
	}

	@Test
	public void deleteDataAnswersErrorAndChangesNothing() throws Exception {
		jdbc.execute("INSERT INTO V6_DEL_A (ID) VALUES ('A9')");
		jdbc.execute("INSERT INTO V6_DEL_B (ID, A_ID) VALUES ('B9','A9')");
		// soft delete over two tables with one soft condition
		assertEquals("error", call(get("/horizon/view/deleteData.wf"), "tables", "V6_DEL_A;V6_DEL_B", "conditions", "ID='A9';A_ID='A9'",
				"type", "soft", "softCondition", "FLAG='1'"));
		// "hard" is not an accepted type and is answered as an error.
		assertEquals("error", call(get("/horizon/view/deleteData.wf"), "tables", "V6_DEL_A", "conditions", "ID='A9'", "type", "hard"));
		// a failing statement rolls the others back
		assertEquals("error", call(get("/horizon/view/deleteData.wf"), "tables", "V6_DEL_A;V6_DEL_NONE", "conditions", "ID='A9';ID='A9'"));
		// A9 and B9 still hold flag 0, so none of the three calls changed anything.
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM V6_DEL_A WHERE ID='A9' AND FLAG='0'", Integer.class));
		assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM V6_DEL_B WHERE ID='B9' AND FLAG='0'", Integer.class));
	}

	@Test
	public void excelHoldsTheShownColumnsAndTheChosenRows() throws Exception {
		String param = "{\"viewId\":\"V6_V1\",\"flag\":\"0\",\"pageStart\":\"1\",\"iDisplayStart\":\"0\"}";
		List<List<String>> rows = excel("param", param);
		// A header plus the five rows with flag 0; the hidden Id column is absent.
		assertEquals(6, rows.size());
		assertEquals(list("Name", "Dept", "Hired"), rows.get(0));
		assertEquals(list("Alice", "Sales", "2020-01-15 09:00:00"), rows.get(1));
		// showHideColumn adds the hidden Id column; dataIds limits the rows to the ";"-separated
		// ids.
		rows = excel("param", param, "showHideColumn", "true", "dataIds", "V6_E2;V6_E4");
		assertEquals(list(list("Id", "Name", "Dept", "Hired"), list("V6_E2", "Bob", "Sales", "2021-03-01 09:00:00"),
				list("V6_E4", "Dave", "IT", "2022-11-11 09:00:00")), rows);
		// the chosen rows of a view whose ID column is hidden, in the shown columns only
		for (String service : list("viewServiceImpl", DT)) {
			assertEquals(list(list("Name", "Dept", "Hired"), list("Bob", "Sales", "2021-03-01 09:00:00"), list("Dave", "IT", "2022-11-11 09:00:00")),
					excel("service", service, "param", param, "dataIds", "V6_E2;V6_E4"));
		}
		// The datatables export applies sSearch from the JSON param: only Carol matches "ar".
		rows = excel("service", DT, "param", "{\"viewId\":\"V6_V1\",\"flag\":\"0\",\"iDisplayStart\":\"0\",\"sColumns\":\"id,name,dept,hiredate\",\"sSearch\":\"ar\"}");
		assertEquals(list(list("Name", "Dept", "Hired"), list("Carol", "IT", "2019-07-20 09:00:00")), rows);
	}

	@Test
	public void eachExcelExportHasItsOwnStyles() throws Exception {
		// a second export runs while the first fills its rows, as two requests at once may
		List<String[]> rows = new AbstractList<String[]>() {
			public String[] get(int i) {
				try {
					ExportExcelUtil.exportExcel(new String[] { "B" }, new ArrayList<String[]>(), "other", new MockHttpServletResponse());
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				return new String[] { "a" };
			}

			public int size() {
				return 1;
			}
		};
		MockHttpServletResponse response = new MockHttpServletResponse();
		ExportExcelUtil.exportExcel(new String[] { "A" }, rows, "one", response);
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
		// The outer file still holds its own row after the inner export, so the two exports did
		// not disturb each other.
		assertEquals("a", sheet.getRow(1).getCell(0).getStringCellValue());
	}

	@Test
	public void templatePathRedirectsWithTheViewId() throws Exception {
		// |apppath| resolves to "/template" and the viewId is appended with "&" because the path
		// already has a query.
		mvc.perform(get("/horizon/view/getViewTemplatePath.wf").param("viewId", "V6_V1"))
				.andExpect(redirectedUrl("/template/views/list.html?x=1&viewId=V6_V1"));
		// The datatables service also accepts the parameter spelled VIEWID.
		mvc.perform(get("/horizon/view/getViewTemplatePath.wf").param("VIEWID", "V6_V2").param("service", DT))
				.andExpect(redirectedUrl("/template/views/list.html?x=1&viewId=V6_V2"));
	}

	@Test
	public void checkedViewIsCachedAndServedAsCopy() throws Exception {
		// V4 has CHECKTYPE '1'; at first only V6_B41 is granted, so one button shows.
		JSONObject view = JSON.parseObject(call(get("/horizon/view/getViewInfo.wf"), "viewId", "V6_V4"));
		assertEquals(1, view.getJSONArray("viewButtons").size());
		// Both database changes come after the first call, so only a fresh read could reflect
		// them.
		jdbc.update("UPDATE TF_HORIZON_VIEW SET VIEW_NAME='Renamed' WHERE ID='V6_V4'");
		jdbc.update("INSERT INTO TO_HORIZON_RESOURCE_AUTH (USER_ID,RESOURCE_ID,AUTH_CODE,GROUP_CODE) VALUES ('admin','V6_B42','VISIT','VIEWBUTTON')");
		view = JSON.parseObject(call(get("/horizon/view/getViewInfo.wf"), "viewId", "V6_V4"));
		// the cached definition, with both buttons: the first call cut a copy only
		assertEquals("Cached", view.getString("viewName"));
		// The old name proves the definition came from the cache; the second button, granted after
		// the first call, shows because the cache still holds both buttons and the filtering by
		// grant acts on a fresh copy each time.
		assertEquals(2, view.getJSONArray("viewButtons").size());
	}

	/**
	 * Arrays.copyOf pads a to the combined length with nulls, and arraycopy then fills the tail
	 * with b.
	 */
	private static String[] join(String[] a, String... b) {
		String[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
