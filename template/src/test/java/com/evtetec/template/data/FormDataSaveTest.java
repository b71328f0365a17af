/*
 * Exercises formdata/save.wf on a main form that has a related table, a sub-form shown as a
 * dynamic table, an opinion field, attachment fields and save events. rows() creates the three
 * physical tables and registers their metadata: table records, field records with type, encryption
 * and real-field flags, field-to-form links, the related-table link through RELID, and SaveEvent
 * for both QuerySave and OnSubmit. form() builds the request, save() parses the JSON answer, and
 * the tests then read the rows back directly through jdbc. SaveEvent.submitted is a static value
 * the first test reads after a save and the veto test resets.
 */
package com.evtetec.template.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.template.WebTestSupport;
import com.evtetec.template.data.service.IFormQueryDataService;
import com.evtetec.template.exception.HorizonFormException;
import com.evtetec.template.form.service.IFormService;
import com.evtetec.utils.DESEDE;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.util.NestedServletException;

/** formdata/save.wf on a form with a related table, a dynamic sub-table, opinion, attachments and events. */
public class FormDataSaveTest extends WebTestSupport {

	@BeforeClass
	public static void rows() {
		// IF NOT EXISTS lets the class run again against the same database without failing on the
		// tables.
		jdbc.execute("CREATE TABLE IF NOT EXISTS F5_MAIN (ID VARCHAR(32) PRIMARY KEY, TITLE VARCHAR(200), SECRET VARCHAR(200),"
				+ " NUM INT, RELID VARCHAR(32), CREATED VARCHAR(20), CREATOR VARCHAR(64), MODIFIED VARCHAR(20), MODIFICATOR VARCHAR(64))");
		jdbc.execute("CREATE TABLE IF NOT EXISTS F5_REL (ID VARCHAR(32) PRIMARY KEY, NAME VARCHAR(200))");
		jdbc.execute("CREATE TABLE IF NOT EXISTS F5_SUB (ID VARCHAR(32) PRIMARY KEY, PARENTID VARCHAR(32), ITEM VARCHAR(200), QTY INT)");
		for (String[] t : new String[][] { { "F5_TMAIN", "F5_MAIN" }, { "F5_TREL", "F5_REL" }, { "F5_TSUB", "F5_SUB" } }) {
			// The cast passes the id and table name as two separate bind arguments rather than one
			// array argument.
			jdbc.update("INSERT INTO TF_HORIZON_TABLE (ID, TABLENAME) VALUES (?, ?)", (Object[]) t);
		}
		jdbc.update("INSERT INTO TF_HORIZON_FORM (ID, TABLEID, FORM_NAME) VALUES ('F5_FORM', 'F5_TMAIN', 'F5 main')");
		jdbc.update("INSERT INTO TF_HORIZON_FORM (ID, TABLEID, FORM_NAME, ISSUBFORM) VALUES ('F5_SUBFORM', 'F5_TSUB', 'F5 sub', 1)");
		// id, table, field, datatype, inputtype, encrypt, real, default; form
		Object[][] fields = { { "F5_M_ID", "F5_TMAIN", "ID", 0, 1, 0, 1, "", "F5_FORM" },
				{ "F5_M_TITLE", "F5_TMAIN", "TITLE", 0, 1, 0, 1, "", "F5_FORM" },
				{ "F5_M_SECRET", "F5_TMAIN", "SECRET", 0, 1, 1, 1, "", "F5_FORM" },
				{ "F5_M_NUM", "F5_TMAIN", "NUM", 1, 20, 0, 1, "", "F5_FORM" },
				{ "F5_M_RELID", "F5_TMAIN", "RELID", 0, 1, 0, 1, "", "F5_FORM" },
				{ "F5_M_CREATED", "F5_TMAIN", "CREATED", 0, 7, 0, 1, "", "F5_FORM" },
				{ "F5_M_CREATOR", "F5_TMAIN", "CREATOR", 0, 1, 0, 1, "", "F5_FORM" },
				{ "F5_M_MODIFIED", "F5_TMAIN", "MODIFIED", 0, 7, 0, 1, "", "F5_FORM" },
				{ "F5_M_MODIFICATOR", "F5_TMAIN", "MODIFICATOR", 0, 1, 0, 1, "", "F5_FORM" },
				{ "F5_M_OPINION", "F5_TMAIN", "OPINION", 0, 11, 0, 0, "", "F5_FORM" },
				{ "F5_M_FILES", "F5_TMAIN", "FILES", 0, 37, 0, 0, "", "F5_FORM" },
				{ "F5_M_DT", "F5_TMAIN", "DT", 0, 16, 0, 0, "F5_SUBFORM", "F5_FORM" },
				{ "F5_R_ID", "F5_TREL", "ID", 0, 1, 0, 1, "", "F5_FORM" },
				{ "F5_R_NAME", "F5_TREL", "NAME", 0, 1, 0, 1, "", "F5_FORM" },
				{ "F5_S_ID", "F5_TSUB", "ID", 0, 1, 0, 1, "", "F5_SUBFORM" },
				{ "F5_S_PARENTID", "F5_TSUB", "PARENTID", 0, 1, 0, 1, "", "F5_SUBFORM" },
				{ "F5_S_ITEM", "F5_TSUB", "ITEM", 0, 1, 0, 1, "", "F5_SUBFORM" },
				{ "F5_S_QTY", "F5_TSUB", "QTY", 1, 20, 0, 1, "", "F5_SUBFORM" },
				{ "F5_S_FILES", "F5_TSUB", "FILES", 0, 37, 0, 0, "", "F5_SUBFORM" } };
		// The fields with real flag 0 have no column in F5_MAIN: OPINION ends up in
		// TZ_OA_OPINION_EXTEND, FILES links attachment rows, and DT's default value names the
		// sub-form whose rows are saved into F5_SUB.
		for (Object[] f : fields) {
			jdbc.update("INSERT INTO TF_HORIZON_TABLE_FIELD (ID, TABLEID, FIELDNAME, DATATYPE, INPUTTYPE, ENCRYPTFLAG, ISREALFIELD, DEFAULTVALUE)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
			jdbc.update("INSERT INTO TFR_HORIZON_FIELD_FORM (FIELDID, TABLEID, FORMID, MAP_MODE) VALUES (?, ?, ?, '0010000000')", f[0], f[1], f[8]);
		}
		// RELID on the main table holds the id of the related F5_REL row.
		jdbc.update("INSERT INTO TFR_HORIZON_FORM_TABLE (ID, FORMID, RTABLENAME, RFIELDNAME, TABLEID) VALUES ('F5_RT', 'F5_FORM', 'F5_REL', 'RELID', 'F5_TREL')");
		for (String type : new String[] { "QuerySave", "OnSubmit" }) {
			jdbc.update("INSERT INTO TS_HORIZON_EVENT (ID, OBJID, EVENTCODE, EVENTTYPE) VALUES (?, 'F5_FORM', ?, ?)", "F5_EV_" + type,
					SaveEvent.class.getName(), type);
		}
	}

	/**
	 * Main fields are sent as F5_FORM_FIELD, related ones as F5_TREL_FIELD, and sub-form rows as
	 * F5_SUBFORM_FIELD_n, where n is the row index. more holds name/value pairs.
	 */
	private static MockHttpServletRequestBuilder form(String title, String... more) {
		MockHttpServletRequestBuilder req = post("/horizon/template/formdata/save.wf").param("FORMID", "F5_FORM")
				.param("F5_FORM_TABLENAME", "F5_MAIN").param("F5_FORM_TITLE", title);
		for (int i = 0; i < more.length; i += 2) {
			req.param(more[i], more[i + 1]);
		}
		// USER_ID defaults to F5_U1 unless it appears anywhere among the pairs.
		return Arrays.asList(more).contains("USER_ID") ? req : req.param("USER_ID", "F5_U1");
	}

	private static JSONObject save(MockHttpServletRequestBuilder req) throws Exception {
		return JSON.parseObject(mvc.perform(req).andReturn().getResponse().getContentAsString());
	}

	private static void file(String id) {
		// These attachment rows start with no OBJECT_ID, and the save links them through the
		// _FILES_ID parameters.
		jdbc.update("INSERT INTO TA_HORIZON_INFO (ID, FILE_NAME) VALUES (?, 'a.txt')", id);
	}

	private static String one(String sql, Object... args) {
		return jdbc.queryForObject(sql, String.class, args);
	}

	@Test
	public void postInsertsTheRowWithEverythingAttached() throws Exception {
		file("F5_FILE_A");
		file("F5_FILE_B");
		JSONObject r = save(form("F5 first", "F5_FORM_SECRET", "hidden text", "F5_FORM_NUM", "7", "F5_TREL_NAME", "F5 related",
				"F5_FORM_OPINION", "F5 agree", "F5_FORM_FILES_ID", "F5_FILE_A", "F5_SUBFORM_ID_0", "", "F5_SUBFORM_ITEM_0", "pen",
				"F5_SUBFORM_QTY_0", "2", "F5_SUBFORM_FILES_ID_0", "F5_FILE_B", "F5_SUBFORM_ID_1", "", "F5_SUBFORM_ITEM_1", "ink",
				"F5_SUBFORM_QTY_1", "3", "F5_SUBFORM_FILES_ID_1", "", "HISTORY", "[{\"history\":\"F5 title set\"}]"));
		assertEquals(Boolean.TRUE, r.get("result"));
		String id = r.getString("dataId");
		// A new row gets a generated id of 32 characters.
		assertEquals(32, id.length());

		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM F5_MAIN WHERE ID=?", id);
		assertEquals("F5 first", row.get("TITLE"));
		// NUM arrives as the string "7" and comes back from the INT column as 7.
		assertEquals(7, row.get("NUM"));
		assertEquals("F5_U1", row.get("CREATOR"));
		assertEquals("F5_U1", row.get("MODIFICATOR"));
		// CREATED is filled by the save with a 19-character date-time value.
		assertEquals(19, ((String) row.get("CREATED")).length());
		assertNotEquals("hidden text", row.get("SECRET"));
		assertEquals("hidden text", DESEDE.decryptIt((String) row.get("SECRET")));
		assertEquals("F5 related", one("SELECT NAME FROM F5_REL WHERE ID=?", row.get("RELID")));

		// Ordering by ITEM descending puts pen before ink, so get(0) is the pen row, with QTY 2
		// and F5_FILE_B.
		List<Map<String, Object>> subs = jdbc.queryForList("SELECT * FROM F5_SUB WHERE PARENTID=? ORDER BY ITEM DESC", id);
		assertEquals(2, subs.size());
		assertEquals(2, subs.get(0).get("QTY"));
		// The sub-row's attachment is linked to the sub-row's id, while the main attachment is
		// linked to the main row's id.
		assertEquals(subs.get(0).get("ID"), one("SELECT OBJECT_ID FROM TA_HORIZON_INFO WHERE ID='F5_FILE_B'"));
		assertEquals(id, one("SELECT OBJECT_ID FROM TA_HORIZON_INFO WHERE ID='F5_FILE_A'"));
		assertEquals("F5 agree", one("SELECT OPINION_TEXT FROM TZ_OA_OPINION_EXTEND WHERE DATA_ID=? AND COLUMN_NAME='OPINION'", id));
		assertEquals("F5 title set", one("SELECT HISTORY FROM TF_HORIZON_FIELD_HISTORY WHERE DATA_ID=? AND FORM_ID='F5_FORM'", id));
		assertEquals("F5 first", SaveEvent.submitted);

		// read back as the form page does: related table joined, encrypted field decrypted
		Map<String, Object> shown = root.getBean(IFormQueryDataService.class)
				.getFormData(root.getBean(IFormService.class).singleForm("F5_FORM"), id);
		assertEquals("hidden text", shown.get("F5_FORM_SECRET"));
		assertEquals("F5 related", shown.get("F5_TREL_NAME"));
	}

	@Test
	public void postWithTheIdUpdatesAndReplacesTheSubRows() throws Exception {
		String id = save(form("F5 before", "F5_TREL_NAME", "F5 rel before", "F5_FORM_OPINION", "F5 draft", "F5_SUBFORM_ID_0", "",
				"F5_SUBFORM_ITEM_0", "old", "F5_SUBFORM_FILES_ID_0", "", "F5_SUBFORM_ID_1", "", "F5_SUBFORM_ITEM_1", "older",
				"F5_SUBFORM_FILES_ID_1", "")).getString("dataId");
		String relId = one("SELECT RELID FROM F5_MAIN WHERE ID=?", id);
		String created = one("SELECT CREATED FROM F5_MAIN WHERE ID=?", id);

		// The second save carries the ids, CREATED and CREATOR from the first, sets USER_ID to
		// F5_U2 and asks for the opinion to be updated.
		JSONObject r = save(form("F5 after", "F5_FORM_ID", id, "F5_TREL_ID", relId, "F5_TREL_NAME", "F5 rel after",
				"F5_FORM_CREATED", created, "F5_FORM_CREATOR", "F5_U1", "F5_FORM_OPINION", "F5 final",
				"F5_FORM_OPINION_UPDATEOPINION", "UPDATE", "F5_SUBFORM_ID_0", "", "F5_SUBFORM_ITEM_0", "new", "F5_SUBFORM_FILES_ID_0", "", "USER_ID", "F5_U2"));
		assertEquals(Boolean.TRUE, r.get("result"));
		assertEquals(id, r.getString("dataId"));
		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM F5_MAIN WHERE ID=?", id);
		assertEquals("F5 after", row.get("TITLE"));
		// CREATED and CREATOR keep the first save's values, while MODIFICATOR becomes the new
		// user.
		assertEquals(created, row.get("CREATED"));
		assertEquals("F5_U1", row.get("CREATOR"));
		assertEquals("F5_U2", row.get("MODIFICATOR"));
		assertEquals(relId, row.get("RELID"));
		assertEquals("F5 rel after", one("SELECT NAME FROM F5_REL WHERE ID=?", relId));
		// one() uses queryForObject, which throws unless exactly one row matches. So the two old
		// sub rows were replaced and the draft opinion was overwritten, not added to.
		assertEquals("new", one("SELECT ITEM FROM F5_SUB WHERE PARENTID=?", id));
		assertEquals("F5 final", one("SELECT OPINION_TEXT FROM TZ_OA_OPINION_EXTEND WHERE DATA_ID=?", id));
	}

	@Test
	public void blankSubRowsAreSkippedAndRowsNeedNoAttachmentIds() throws Exception {
		// Row 1 has only empty values and is skipped, and row 2 has no FILES_ID parameter at all.
		String id = save(form("F5 gaps", "F5_SUBFORM_ID_0", "", "F5_SUBFORM_ITEM_0", "first", "F5_SUBFORM_FILES_ID_0", "", "F5_SUBFORM_ID_1", "",
				"F5_SUBFORM_ITEM_1", "", "F5_SUBFORM_FILES_ID_1", "", "F5_SUBFORM_ID_2", "", "F5_SUBFORM_ITEM_2", "third")).getString("dataId");
		assertEquals(Arrays.asList("first", "third"), jdbc.queryForList("SELECT ITEM FROM F5_SUB WHERE PARENTID=? ORDER BY ITEM", String.class, id));
	}

	@Test
	public void aTableNameThatIsNotTheFormsIsRefused() throws Exception {
		try {
			// F5_REL is not the table of F5_FORM. The handler's HorizonFormException reaches the
			// test wrapped in NestedServletException.
			save(post("/horizon/template/formdata/save.wf").param("FORMID", "F5_FORM").param("F5_FORM_TABLENAME", "F5_REL")
					.param("F5_FORM_TITLE", "F5 elsewhere").param("USER_ID", "F5_U1"));
			fail("not refused");
		} catch (NestedServletException e) {
			assertTrue(e.getCause() instanceof HorizonFormException);
		}
		// The refused request left no row behind.
		assertTrue(jdbc.queryForList("SELECT ID FROM F5_MAIN WHERE TITLE='F5 elsewhere'").isEmpty());
	}

	@Test
	public void querySaveVetoWritesNothingAndSkipsOnSubmit() throws Exception {
		// Reset so that the null check at the end reflects only this request.
		SaveEvent.submitted = null;
		JSONObject r = save(form("F5 vetoed", "VETO", "1", "F5_TREL_NAME", "F5 rel vetoed", "F5_SUBFORM_ID_0", "", "F5_SUBFORM_ITEM_0", "x",
				"F5_SUBFORM_FILES_ID_0", ""));
		assertFalse(r.getBoolean("result"));
		// A dataId is still returned, and nothing is found under it or under the title, in the
		// related table or in the sub table.
		String id = r.getString("dataId");
		assertTrue(jdbc.queryForList("SELECT ID FROM F5_MAIN WHERE ID=? OR TITLE='F5 vetoed'", id).isEmpty());
		assertTrue(jdbc.queryForList("SELECT ID FROM F5_REL WHERE NAME='F5 rel vetoed'").isEmpty());
		assertTrue(jdbc.queryForList("SELECT ID FROM F5_SUB WHERE PARENTID=?", id).isEmpty());
		assertNull(SaveEvent.submitted);
	}
}
