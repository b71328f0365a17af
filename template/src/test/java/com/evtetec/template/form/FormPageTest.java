/*
 * Renders form pages through MockMvc under the /template context path and checks the returned HTML
 * as text. The @BeforeClass method builds one set of F4 metadata for the whole class: business
 * tables and rows, form definitions, layouts, buttons, events, dictionaries, users, departments
 * and fields of many input types. The field and html helpers insert the field rows and layouts.
 * Each test runs signed in as F4_U1, because @Before copies the USER pairs into system properties
 * and @After puts back whatever was there before. Tests that change other shared settings restore
 * them in finally.
 */
package com.evtetec.template.form;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evtetec.core.HorizonCore;
import com.evtetec.template.WebTestSupport;
import com.evtetec.template.exception.HorizonFormException;
import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormField;
import com.evtetec.template.form.service.IFormEventExecuteService;
import com.evtetec.utils.DESEDE;
import com.evtetec.utils.DateUtil;

/** Form pages (new and edit, print, template path) on a form with a field of each main input type. */
public class FormPageTest extends WebTestSupport {

	/**
	 * Pairs of system property name and value for the signed-in user F4_U1 in department F4_D3;
	 * signIn walks them two at a time.
	 */
	private static final String[] USER = { "user.id", "F4_U1", "user.userName", "F4 Alice", "user.loginName", "f4alice",
			"user.deptId", "F4_D3", "user.deptName", "F4 Team" };
	/**
	 * Holds the value each property had before signIn, or null when it was unset, so that signOut
	 * can clear or restore it.
	 */
	private final Map<String, String> saved = new HashMap<>();

	/** Named in TS_HORIZON_EVENT: QueryOpen renames the form, DefaultValueReplace extends the title default. */
	public static class OpenEvent implements IFormEventExecuteService {
		/**
		 * Runs before the page is built; the new name is what the new-form page shows in its title
		 * tag.
		 */
		public boolean queryOpenFormEvent(Form form) {
			form.setFormName("F4 opened by event");
			return true;
		}
		public boolean onSubmitFormEvent(Map<String, String[]> paraMap) { return true; }
		public boolean querySaveFormEvent(Map<String, Map<String, List<Object>>> dataMap, Map<String, String[]> paraMap) { return true; }
		public boolean defaultValueReplaceFormEvent(List<FormField> fields) {
			for (FormField f : fields) {
				if (f.getField().equals("TITLE")) {
					// "Hello F4" becomes "Hello F4 (event)", the value the new-form page is
					// expected to show; fields other than TITLE keep their defaults.
					f.setDefaultvalue(f.getDefaultvalue() + " (event)");
				}
			}
			return true;
		}
	}

	/**
	 * Runs once per class, since the rows below use fixed ids and plain CREATE TABLE statements.
	 */
	@BeforeClass
	public static void rows() {
		// The third TF_HORIZON_TABLE column names each table's database, all "default" here; the
		// F4_DEFS table is never created, and the F4_DEFS form is opened only without a dataId.
		// F4_U1 may see only button F4_B1, and TO_HORIZON_USER_OWNER links F4_U1 to F4_U2. The
		// departments chain from F4_D3 to F4_D2 to F4_D1, and F4_ROW2 has SECRET 3, above F4_U1's
		// level 1.
		jdbc.batchUpdate(
			"CREATE TABLE F4_BIZ (ID VARCHAR(64) PRIMARY KEY, TITLE VARCHAR(200), KIND VARCHAR(100), COLOR VARCHAR(100), TAGS VARCHAR(200),"
				+ " OWNER VARCHAR(200), DEPT VARCHAR(200), SERIALNO VARCHAR(50), BODY VARCHAR(4000), SIGNS VARCHAR(4000), REL_ID VARCHAR(64),"
				+ " CREATED VARCHAR(20), SECRET INT, NOTE VARCHAR(400))",
			"CREATE TABLE F4_REL (ID VARCHAR(64) PRIMARY KEY, REL_NAME VARCHAR(200))",
			"CREATE TABLE F4_ITEM (ID VARCHAR(64) PRIMARY KEY, PARENTID VARCHAR(64), ITEM_NAME VARCHAR(200), QTY INT)",
			"INSERT INTO TF_HORIZON_TABLE VALUES ('F4_T_BIZ','F4_BIZ','default'),('F4_T_REL','F4_REL','default'),"
				+ "('F4_T_ITEM','F4_ITEM','default'),('F4_T_DEFS','F4_DEFS','default')",
			"INSERT INTO TF_HORIZON_FORM (ID, TABLEID, FORM_NAME, USEHTML, ISSAVELOCAL, OPENPATH, JSSCRIPT) VALUES"
				+ " ('F4_FORM','F4_T_BIZ','F4 main',1,0,NULL,'var f4Script=1;'),('F4_SUBFORM','F4_T_ITEM','F4 items',0,0,NULL,NULL),"
				+ " ('F4_DEFS','F4_T_DEFS','F4 defaults',0,0,'F4_TPL',NULL),('F4_CACHE','F4_T_BIZ','F4 cached',1,1,NULL,NULL),"
				+ " ('F4_PLAIN','F4_T_BIZ','F4 plain',1,0,NULL,NULL),('F4_BADEV','F4_T_BIZ','F4 bad event',1,0,NULL,NULL)",
			"INSERT INTO TF_HORIZON_TEMPLATE VALUES ('F4_TPL','/|apppath|/horizon/template/form/print.wf?mode=f4')",
			"INSERT INTO TFR_HORIZON_FORM_TABLE VALUES ('F4_FT1','F4_FORM','F4_REL','REL_ID','F4_T_REL')",
			"INSERT INTO TF_HORIZON_FORM_BUTTON (ID, FORMID, BUTTON_NAME, FUNC, SCRIPT, BUTTON_ORDER) VALUES"
				+ " ('F4_B1','F4_FORM','F4 Save','f4Save()','function f4Save(){}',1),('F4_B2','F4_FORM','F4 Remove','f4Remove()',NULL,2)",
			"INSERT INTO TO_HORIZON_RESOURCE_AUTH VALUES ('F4_U1','F4_B1','VISIT','FORMBUTTON')",
			"INSERT INTO TS_HORIZON_EVENT (ID, OBJID, EVENTCODE, EVENTTYPE) VALUES ('F4_E1','F4_FORM','" + OpenEvent.class.getName()
				+ "','QueryOpen'),('F4_E2','F4_FORM','" + OpenEvent.class.getName() + "','DefaultValueReplace'),"
				+ "('F4_E3','F4_BADEV','no.such.F4Event','QueryOpen')",
			"INSERT INTO TS_HORIZON_DICTIONARY (ID, PARENT_ID, ORDER_NO, DICT_NAME, DICT_VALUE, DICT_TYPE) VALUES"
				+ " ('F4_DICT',NULL,0,'F4 kinds','F4Kinds','system'),('F4_DI1','F4_DICT',1,'Alpha','f4a','system'),"
				+ " ('F4_DI2','F4_DICT',2,'Beta','f4b','system')",
			"INSERT INTO TO_HORIZON_PLATFORM_DICT (ID, PARENT_ID, DICT_CODE, DICT_NAME, DICT_VALUE, ORDER_NO) VALUES"
				+ " ('F4_PDICT',NULL,'F4COLORS','Colors',NULL,0),('F4_PD1','F4_PDICT',NULL,'Red','f4r',1),('F4_PD2','F4_PDICT',NULL,'Green','f4g',2)",
			"INSERT INTO TO_HORIZON_USER (ID, NAME, SECRET_LEVEL, LOGIN_NAME, DEPT_ID, TELEPHONE) VALUES"
				+ " ('F4_U1','F4 Alice',1,'f4alice','F4_D3','555-0101'),('F4_U2','F4 Bob',0,'f4bob','F4_D2',NULL)",
			"INSERT INTO TO_HORIZON_USER_OWNER VALUES ('F4_U1','F4_U2')",
			"INSERT INTO TO_HORIZON_DEPT VALUES ('F4_D1','F4 Group',NULL),('F4_D2','F4 Unit','F4_D1'),('F4_D3','F4 Team','F4_D2')",
			"INSERT INTO TO_HORIZON_ROLE VALUES ('F4_R1','F4_ROLE')",
			"INSERT INTO TO_HORIZON_USER_ROLE VALUES ('F4_U1','F4_R1')",
			"INSERT INTO TF_HORIZON_NUMBER_FORMAT (ID, SERIAL_STYLE, SERIALLENGTH) VALUES ('F4_NUM','F4NO-{Year}-*',3)",
			"INSERT INTO F4_REL VALUES ('F4_REL1','Related F4 value')",
			"INSERT INTO F4_BIZ VALUES ('F4_ROW1','Stored title','Alpha','f4r','Beta','U_F4_U2','D_F4_D2','F4NO-OLD-007','<b>bold</b>',"
				+ "'[{\"id\":\"F4_U2\",\"name\":\"F4 Bob\",\"datetime\":\"2024-01-02 10:00:00\",\"ip\":\"1.2.3.4\"}]','F4_REL1','2024-01-01',0,'"
				+ DESEDE.encryptIt("classified F4") + "'),"
				+ " ('F4_ROW2','Top secret row',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,3,NULL)",
			"INSERT INTO F4_ITEM VALUES ('F4_I1','F4_ROW1','Bolt',5),('F4_I2','F4_ROW1','Nut',7)",
			"INSERT INTO TA_HORIZON_INFO (ID, OBJECT_ID, FIELD_NAME, USER_ID, SAVE_TIME, FILE_NAME, EXTENTION) VALUES"
				+ " ('F4_A1','F4_ROW1','FILES','F4_U1','2024-01-01 09:00:00','report','pdf')",
			"INSERT INTO TZ_OA_OPINION_EXTEND (ID, DATA_ID, COLUMN_NAME, OPINION_TEXT, USER_ID, USER_NAME, SAVE_TIME) VALUES"
				+ " ('F4_O1','F4_ROW1','OPINION','Agreed F4','F4_U2','F4 Bob','2024-01-03 08:00:00')",
			"INSERT INTO TF_HORIZON_OPINION VALUES ('F4_P1','Looks good F4','F4_U1')");
		// id, table, column, input type, default, dict, select type, real, encrypted, number rule, data type, map mode, forms
		field("F4_F_ID", "F4_T_BIZ", "ID", 1, "", null, 0, 1, 0, null, 0, "0010000000", "F4_FORM");
		// TITLE is mapped to three forms, so one field row serves F4_FORM, F4_CACHE and F4_PLAIN.
		field("F4_F_TITLE", "F4_T_BIZ", "TITLE", 1, "Hello F4", null, 0, 1, 0, null, 0, "0010000000", "F4_FORM", "F4_CACHE", "F4_PLAIN");
		// A select over dictionary F4_DICT, whose items are Alpha and Beta; "Beta" is preselected
		// on a new form.
		field("F4_F_KIND", "F4_T_BIZ", "KIND", 2, "Beta", "F4_DICT", 0, 1, 0, null, 0, "0010000000", "F4_FORM");
		// Radio buttons from the platform dictionary F4_PDICT, with value f4g checked by default.
		field("F4_F_COLOR", "F4_T_BIZ", "COLOR", 26, "f4g", "F4_PDICT", 0, 1, 0, null, 0, "0010000000", "F4_FORM");
		// Checkboxes with select type 1; the default "Alpha;Beta" is expected to leave both boxes
		// checked.
		field("F4_F_TAGS", "F4_T_BIZ", "TAGS", 9, "Alpha;Beta", "F4_DICT", 1, 1, 0, null, 0, "0010000000", "F4_FORM");
		// |USERID| is expected to become "U_" plus the user id, U_F4_U1, with the user's name
		// shown beside it.
		field("F4_F_OWNER", "F4_T_BIZ", "OWNER", 30, "|USERID|", null, 0, 1, 0, null, 0, "0010000000", "F4_FORM");
		field("F4_F_DEPT", "F4_T_BIZ", "DEPT", 32, "|DEPTID|", null, 0, 1, 0, null, 0, "0010000000", "F4_FORM");
		// Numbered by rule F4_NUM, with style "F4NO-{Year}-*" and length 3, so a new form should
		// hold F4NO-, four digits, a dash and three digits, as the regex in the new-form test
		// checks.
		field("F4_F_SERIAL", "F4_T_BIZ", "SERIALNO", 13, "", null, 0, 1, 0, "F4_NUM", 0, "0010000000", "F4_FORM");
		field("F4_F_BODY", "F4_T_BIZ", "BODY", 4, "", null, 0, 1, 0, null, 0, "0010000000", "F4_FORM");
		field("F4_F_SIGNS", "F4_T_BIZ", "SIGNS", 10, "", null, 0, 1, 0, null, 0, "0010000000", "F4_FORM");
		// Not a real column (ISREALFIELD 0): the edit page reads opinions from
		// TZ_OA_OPINION_EXTEND by data id and column name, and offers phrases from
		// TF_HORIZON_OPINION.
		field("F4_F_OPIN", "F4_T_BIZ", "OPINION", 11, "", null, 0, 0, 0, null, 0, "0010000000", "F4_FORM");
		// Also not a real column; attachments come from TA_HORIZON_INFO rows whose OBJECT_ID is
		// the data id and whose FIELD_NAME is FILES.
		field("F4_F_FILES", "F4_T_BIZ", "FILES", 37, "", null, 0, 0, 0, null, 0, "0010000000", "F4_FORM");
		// The default names the subform, whose rows are F4_ITEM rows with PARENTID equal to the
		// main row's id; inputs are named by form, column and row index, as in
		// F4_SUBFORM_ITEM_NAME_0.
		field("F4_F_ITEMS", "F4_T_BIZ", "ITEMS", 16, "F4_SUBFORM", null, 0, 0, 0, null, 0, "0010000000", "F4_FORM");
		// Map mode "1000000000" renders only a hidden input, as fieldAuthAndSecretLevel checks.
		field("F4_F_RELID", "F4_T_BIZ", "REL_ID", 1, "", null, 0, 1, 0, null, 0, "1000000000", "F4_FORM");
		// Map mode "0100000000" shows the value in a span rather than an input; on a new form,
		// |DATE| is expected to give the current date.
		field("F4_F_CREATED", "F4_T_BIZ", "CREATED", 1, "|DATE|", null, 0, 1, 0, null, 0, "0100000000", "F4_FORM");
		// The secret-level field, whose options stop at the signed-in user's level.
		field("F4_F_SECRET", "F4_T_BIZ", "SECRET", 36, "0", null, 0, 1, 0, null, 1, "0010000000", "F4_FORM");
		// ENCRYPTFLAG 1: the stored NOTE was written with DESEDE.encryptIt, and the edit page must
		// show the plain text.
		field("F4_F_NOTE", "F4_T_BIZ", "NOTE", 1, "", null, 0, 1, 1, null, 0, "0010000000", "F4_FORM");
		// Fields of the related table F4_REL, joined through TFR_HORIZON_FORM_TABLE by REL_ID;
		// their inputs are named by table id, as in F4_T_REL_REL_NAME.
		field("F4_F_RELPK", "F4_T_REL", "ID", 1, "", null, 0, 1, 0, null, 0, "0010000000", "F4_FORM");
		field("F4_F_RELNAME", "F4_T_REL", "REL_NAME", 1, "", null, 0, 1, 0, null, 0, "0010000000", "F4_FORM");
		field("F4_F_IID", "F4_T_ITEM", "ID", 1, "", null, 0, 1, 0, null, 0, "0010000000", "F4_SUBFORM");
		// The new-form test expects no "PARENTID" text anywhere on the page.
		field("F4_F_IPID", "F4_T_ITEM", "PARENTID", 1, "", null, 0, 1, 0, null, 0, "0010000000", "F4_SUBFORM");
		field("F4_F_INAME", "F4_T_ITEM", "ITEM_NAME", 1, "new item", null, 0, 1, 0, null, 0, "0010000000", "F4_SUBFORM");
		field("F4_F_IQTY", "F4_T_ITEM", "QTY", 20, "", null, 0, 1, 0, null, 1, "0010000000", "F4_SUBFORM");
		// One text field per token, with column Dn for index n;
		// defaultValuesAreReplacedFromTheSignedInUser expects the results in the same order.
		String[] defs = { "|USERID|", "|USERNAME|", "|USERLOGIN|", "|DEPTNAME|", "|DEPTID|", "|OWNERID|", "|ALLUSERID|",
				"|UNITNAME|", "|UNITID|", "|DATE|", "|TELEPHONE|", "|TENANTCODE|", "plain F4" };
		for (int i = 0; i < defs.length; i++) {
			field("F4_F_D" + i, "F4_T_DEFS", "D" + i, 1, defs[i], null, 0, 1, 0, null, 0, "0010000000", "F4_DEFS");
		}
		// Placeholders use the real table name, so the related field appears as [F4_REL.REL_NAME]
		// while its input is named by table id.
		html("F4_FORM", "<h1>F4 MAIN</h1><table><tr><td>[F4_BIZ.ID][F4_BIZ.TITLE]</td><td>[F4_BIZ.KIND]</td><td>[F4_BIZ.COLOR]</td>"
				+ "<td>[F4_BIZ.TAGS]</td><td>[F4_BIZ.OWNER]</td><td>[F4_BIZ.DEPT]</td><td>[F4_BIZ.SERIALNO]</td><td>[F4_BIZ.BODY]</td>"
				+ "<td>[F4_BIZ.SIGNS]</td><td>[F4_BIZ.OPINION]</td><td>[F4_BIZ.FILES]</td><td>[F4_BIZ.ITEMS]</td><td>[F4_BIZ.REL_ID]</td>"
				+ "<td>[F4_BIZ.CREATED]</td><td>[F4_BIZ.SECRET]</td><td>[F4_BIZ.NOTE]</td><td>[F4_REL.REL_NAME]</td></tr></table>");
		html("F4_CACHE", "<p>F4 CACHED</p>[F4_BIZ.TITLE]");
		html("F4_PLAIN", "<p>F4 PLAIN V1</p>[F4_BIZ.TITLE]");
	}

	/**
	 * Inserts one TF_HORIZON_TABLE_FIELD row, labelled with the column plus " label", and one
	 * TFR_HORIZON_FIELD_FORM row for each form given; with no forms, the field is on no form.
	 */
	private static void field(String id, String table, String column, int type, String def, String dict, int select, int real,
			int encrypt, String rule, int dataType, String mapMode, String... forms) {
		jdbc.update("INSERT INTO TF_HORIZON_TABLE_FIELD (ID, TABLEID, FIELDNAME, FIELD_NAME, DATATYPE, INPUTTYPE, DICTID, SELECTTYPE,"
				+ " DEFAULTVALUE, ISREALFIELD, ENCRYPTFLAG, DOCCODERULE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
				id, table, column, column + " label", dataType, type, dict, select, def, real, encrypt, rule);
		for (String form : forms) {
			jdbc.update("INSERT INTO TFR_HORIZON_FIELD_FORM VALUES (?,?,?,?)", id, table, form, mapMode);
		}
	}

	private static void html(String formId, String html) {
		// MERGE keyed on FORMID and DATA_TYPE replaces a stored layout, which the cache test uses
		// to change F4_PLAIN; layouts are stored as UTF-8 bytes.
		jdbc.update("MERGE INTO TF_HORIZON_FORM_HTML KEY(FORMID, DATA_TYPE) VALUES (?,'HTML',?)", formId,
				html.getBytes(StandardCharsets.UTF_8));
	}

	@Before
	public void signIn() {
		// Steps by two because USER holds name and value pairs.
		for (int i = 0; i < USER.length; i += 2) {
			saved.put(USER[i], System.getProperty(USER[i]));
			System.setProperty(USER[i], USER[i + 1]);
		}
	}

	@After
	public void signOut() {
		for (Map.Entry<String, String> e : saved.entrySet()) {
			// null means the property was unset before signIn, and System.setProperty does not
			// accept a null value, so the property is cleared instead.
			if (e.getValue() == null) {
				System.clearProperty(e.getKey());
			} else {
				System.setProperty(e.getKey(), e.getValue());
			}
		}
	}

	private String page(String url) throws Exception {
		// The URL carries the context path too, so links in the page start with /template.
		return mvc.perform(get("/template" + url).contextPath("/template")).andReturn().getResponse().getContentAsString();
	}

	private static void has(String page, String... parts) {
		for (String part : parts) {
			// The message carries the whole page, to show what was rendered instead.
			assertTrue("missing " + part + " in " + page, page.contains(part));
		}
	}

	@Test
	public void newShowsDefaultsOptionsNamesAndANewNumber() throws Exception {
		String p = page("/horizon/template/form/default.wf?formId=F4_FORM");
		// Without a dataId the page is a new form, with an empty ID and the defaults. It is also
		// expected to show the event's title and name, the dictionary options, user and department
		// names, a blank first subform row, the permitted button and the scripts.
		has(p, "<title>F4 opened by event</title>", "<h1>F4 MAIN</h1>",
				"action=\"/template/horizon/template/formdata/save.wf\"", "name=\"FORMID\" value=\"F4_FORM\"",
				"name=\"F4_FORM_TABLENAME\" value=\"F4_BIZ\"", "name=\"F4_FORM_ID\" value=\"\"", "name=\"USER_ID\" value=\"F4_U1\"",
				"name=\"F4_FORM_TITLE\" value=\"Hello F4 (event)\"",
				"<option value=\"Beta\" selected>Beta</option>", "<option value=\"Alpha\" >Alpha</option>",
				"type=\"radio\" name=\"F4_FORM_COLOR\" value=\"f4g\" checked", "type=\"radio\" name=\"F4_FORM_COLOR\" value=\"f4r\" ",
				"type=\"checkbox\" name=\"F4_FORM_TAGS\" value=\"Alpha\" checked", "type=\"checkbox\" name=\"F4_FORM_TAGS\" value=\"Beta\" checked",
				"name=\"F4_FORM_OWNER\" value=\"U_F4_U1\"", "<span>F4 Alice</span>", "name=\"F4_FORM_DEPT\" value=\"D_F4_D3\"",
				"<span>F4 Team</span>", "<textarea name=\"F4_FORM_BODY\"", "name=\"F4_FORM_OPINION\" list=\"F4_FORM_OPINION_PHRASES\"",
				"<option value=\"Looks good F4\"/>", "name=\"F4_FORM_FILES_ID\" value=\"\"",
				"name=\"F4_SUBFORM_ITEM_NAME_0\" value=\"new item\"", "name=\"F4_SUBFORM_ID_0\" value=\"\"",
				"<span id=\"F4_FORM_CREATED\">" + DateUtil.getYearMonthDay() + "</span>", "name=\"F4_T_REL_REL_NAME\" value=\"\"",
				"\"role_code\": \"F4_ROLE;\"", "<button type=\"submit\" id=\"F4_B1\" onclick=\"f4Save()\">F4 Save</button>",
				"function f4Save(){}", "var f4Script=1;");
		// F4_U1 holds VISIT auth for F4_B1 only, so F4_B2 is left out.
		assertFalse(p.contains("F4 Remove"));
		assertFalse(p.contains("PARENTID"));
		assertTrue(p, Pattern.compile("name=\"F4_FORM_SERIALNO\" value=\"F4NO-\\d{4}-\\d{3}\"").matcher(p).find());
	}

	@Test
	public void editShowsStoredRelatedSubRowsAttachmentsAndOpinions() throws Exception {
		// With a dataId, F4_ROW1 fills the controls. The body is HTML-escaped inside the textarea,
		// signatures and opinions show a name and a time, and the file links to downloadfile.wf by
		// attachment id. The two F4_ITEM rows fill indexes 0 and 1.
		String p = page("/horizon/template/form/default.wf?formId=F4_FORM&dataId=F4_ROW1");
		has(p, "name=\"F4_FORM_ID\" value=\"F4_ROW1\"", "name=\"F4_FORM_TITLE\" value=\"Stored title\"",
				"<option value=\"Alpha\" selected>Alpha</option>", "value=\"f4r\" checked", "value=\"Beta\" checked",
				"name=\"F4_FORM_OWNER\" value=\"U_F4_U2\"", "<span>F4 Bob</span>", "<span>F4 Unit</span>",
				"name=\"F4_FORM_SERIALNO\" value=\"F4NO-OLD-007\"", "&lt;b&gt;bold&lt;/b&gt;</textarea>",
				"<span>F4 Bob 2024-01-02 10:00:00</span>", "<div>Agreed F4 - F4 Bob 2024-01-03 08:00:00</div>",
				"downloadfile.wf?fileId=F4_A1\">report.pdf</a>", "name=\"F4_FORM_FILES_ID\" value=\"F4_A1\"",
				"name=\"F4_SUBFORM_ITEM_NAME_0\" value=\"Bolt\"", "name=\"F4_SUBFORM_QTY_0\" value=\"5\"", "name=\"F4_SUBFORM_ID_0\" value=\"F4_I1\"",
				"name=\"F4_SUBFORM_ITEM_NAME_1\" value=\"Nut\"", "name=\"F4_SUBFORM_ID_1\" value=\"F4_I2\"",
				"type=\"hidden\" name=\"F4_FORM_REL_ID\" value=\"F4_REL1\"", "name=\"F4_T_REL_REL_NAME\" value=\"Related F4 value\"",
				"name=\"F4_FORM_NOTE\" value=\"classified F4\"", "<span id=\"F4_FORM_CREATED\">2024-01-01</span>",
				"name=\"F4_T_REL_ID\" value=\"F4_REL1\"");
		// the save joins repeated values, so the ID goes once although the layout holds [F4_BIZ.ID]
		assertEquals(2, p.split("name=\"F4_FORM_ID\"").length);
	}

	@Test
	public void editJoinsARelatedTableInAnotherDatabaseLinkedOrNot() throws Exception {
		// F4_XREL is registered under database "other". F4_ROW3 has no REL_ID, F4_ROW4 points at
		// F4_XR1, and F4_ROW5 points at F4_XR9, which does not exist.
		jdbc.batchUpdate("CREATE TABLE F4_XREL (ID VARCHAR(64) PRIMARY KEY, XNAME VARCHAR(200))",
				"INSERT INTO F4_XREL VALUES ('F4_XR1','Far F4 value')", "INSERT INTO TF_HORIZON_TABLE VALUES ('F4_T_XREL','F4_XREL','other')",
				"INSERT INTO TF_HORIZON_FORM (ID, TABLEID, FORM_NAME) VALUES ('F4_XDB','F4_T_BIZ','F4 other db')",
				"INSERT INTO TFR_HORIZON_FORM_TABLE VALUES ('F4_FT2','F4_XDB','F4_XREL','REL_ID','F4_T_XREL')",
				"INSERT INTO TFR_HORIZON_FIELD_FORM VALUES ('F4_F_TITLE','F4_T_BIZ','F4_XDB','0010000000'),('F4_F_RELID','F4_T_BIZ','F4_XDB','0010000000')",
				"INSERT INTO F4_BIZ (ID, TITLE, REL_ID) VALUES ('F4_ROW3','Unlinked F4',NULL),('F4_ROW4','Linked F4','F4_XR1'),"
						+ " ('F4_ROW5','Dangling F4','F4_XR9')");
		// Added after the batch, since the field must map onto the new F4_XDB form.
		field("F4_F_XNAME", "F4_T_XREL", "XNAME", 1, "", null, 0, 1, 0, null, 0, "0010000000", "F4_XDB");
		has(page("/horizon/template/form/default.wf?formId=F4_XDB&dataId=F4_ROW4"), "value=\"Linked F4\"", "value=\"Far F4 value\"");
		// With no matching related row, the related field is expected to render empty, and the
		// page still shows the main row.
		has(page("/horizon/template/form/default.wf?formId=F4_XDB&dataId=F4_ROW3"), "value=\"Unlinked F4\"", "name=\"F4_T_XREL_XNAME\" value=\"\"");
		has(page("/horizon/template/form/default.wf?formId=F4_XDB&dataId=F4_ROW5"), "value=\"Dangling F4\"", "name=\"F4_T_XREL_XNAME\" value=\"\"");
	}

	@Test
	public void printShowsTheFormReadOnly() throws Exception {
		// Print mode shows values in spans and divs. The body's HTML is written as markup, and the
		// select shows its chosen label, "Alpha " with a trailing space.
		String p = page("/horizon/template/form/print.wf?formId=F4_FORM&dataId=F4_ROW1");
		has(p, "<h1>F4 MAIN</h1>", "<span id=\"F4_FORM_TITLE\">Stored title</span>", "<span id=\"F4_FORM_KIND\">Alpha </span>",
				"<span id=\"F4_FORM_OWNER\">F4 Bob</span>", "<div id=\"F4_FORM_BODY\"><b>bold</b></div>",
				"<span id=\"F4_SUBFORM_ITEM_NAME_1\">Nut</span>", "<div>Agreed F4 - F4 Bob");
		// No form tag and no editable control may be left on the print page.
		for (String edit : new String[] { "<form", "<input type=\"text\"", "<textarea", "<select", "<button" }) {
			assertFalse(edit, p.contains(edit));
		}
	}

	@Test
	public void forwardsToTheTemplatePathWithTheFormId() throws Exception {
		// F4_FORM has no OPENPATH, so it forwards to default.wf. F4_DEFS names template F4_TPL,
		// whose path is expected without its /|apppath| part and with formId appended after "&",
		// since the path already has a query.
		mvc.perform(get("/horizon/template/form/getFormTemplatePath.wf?formId=F4_FORM"))
				.andExpect(forwardedUrl("/horizon/template/form/default.wf?formId=F4_FORM"));
		mvc.perform(get("/horizon/template/form/getFormTemplatePath.wf?formId=F4_DEFS"))
				.andExpect(forwardedUrl("/horizon/template/form/print.wf?mode=f4&formId=F4_DEFS"));
	}

	@Test
	public void unknownFormAndUnknownEventClassGiveTheCodesErrors() throws Exception {
		// An unknown form id gives code 0002, and an event row naming a class that does not exist
		// gives 000404.
		assertEquals("0002", formError("/horizon/template/form/default.wf?formId=F4_NONE"));
		assertEquals("000404", formError("/horizon/template/form/default.wf?formId=F4_BADEV"));
	}

	/**
	 * MockMvc wraps what the controller throws, so the HorizonFormException is the cause;
	 * errorCode is declared on HorizonException and is read by reflection.
	 */
	private String formError(String url) throws Exception {
		try {
			page(url);
		} catch (Exception e) {
			HorizonFormException h = (HorizonFormException) e.getCause();
			java.lang.reflect.Field code = com.evtetec.exception.HorizonException.class.getDeclaredField("errorCode");
			code.setAccessible(true);
			return (String) code.get(h);
		}
		// fail throws, so the return below only satisfies the compiler.
		fail("no error");
		return null;
	}

	@Test
	public void defaultValuesAreReplacedFromTheSignedInUser() throws Exception {
		String p = page("/horizon/template/form/default.wf?formId=F4_DEFS");
		// In defs order: |USERID| and |DEPTID| get U_ and D_ prefixes, and |OWNERID| gives F4_U2
		// from the owner link. |ALLUSERID| joins both ids with a comma, |UNITNAME| and |UNITID|
		// give F4_D3's parent F4_D2, and |TENANTCODE| gives "default".
		String[] want = { "U_F4_U1", "F4 Alice", "f4alice", "F4 Team", "D_F4_D3", "F4_U2", "F4_U1,F4_U2", "F4 Unit", "F4_D2",
				DateUtil.getYearMonthDay(), "555-0101", "default", "plain F4" };
		for (int i = 0; i < want.length; i++) {
			// F4_DEFS has USEHTML 0, so the generated layout puts each label in a th and its input
			// in the next td.
			has(p, "<th>D" + i + " label</th><td><input type=\"text\" name=\"F4_DEFS_D" + i + "\" value=\"" + want[i] + "\"");
		}
	}

	@Test
	public void unlistedInputTypeAndDollarInFormIdStillRender() throws Exception {
		// F4_ODD sets TITLE's input type to 45 in TF_HORIZON_FORM_FIELD, a code no other field
		// here uses, and F4$D has a dollar sign in its id; both must still render a text input
		// named after the form id.
		jdbc.batchUpdate("INSERT INTO TF_HORIZON_FORM (ID, TABLEID, FORM_NAME, USEHTML) VALUES ('F4_ODD','F4_T_BIZ','F4 odd',1),('F4$D','F4_T_BIZ','F4 $',1)",
				"INSERT INTO TFR_HORIZON_FIELD_FORM VALUES ('F4_F_TITLE','F4_T_BIZ','F4_ODD','0010000000'),('F4_F_TITLE','F4_T_BIZ','F4$D','0010000000')",
				"INSERT INTO TF_HORIZON_FORM_FIELD (FORMID, FIELDID, INPUTTYPE) VALUES ('F4_ODD','F4_F_TITLE',45)");
		html("F4_ODD", "<p>F4 ODD</p>[F4_BIZ.TITLE]");
		html("F4$D", "<p>F4 DOLLAR</p>[F4_BIZ.TITLE]");
		has(page("/horizon/template/form/default.wf?formId=F4_ODD"), "<p>F4 ODD</p><input type=\"text\" name=\"F4_ODD_TITLE\"");
		has(page("/horizon/template/form/default.wf?formId=F4$D"), "<p>F4 DOLLAR</p><input type=\"text\" name=\"F4$D_TITLE\" value=\"Hello F4\"");
	}

	@Test
	public void concurrentPagesEachShowTheirOwnBody() throws Exception {
		// Two threads render F4_FORM and F4_CACHE alternately, 20 of each. Even indexes in pages
		// are F4_FORM and odd ones are F4_CACHE, so each body must match its own form.
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			List<Future<String>> pages = new ArrayList<>();
			for (int i = 0; i < 20; i++) {
				pages.add(pool.submit(() -> page("/horizon/template/form/default.wf?formId=F4_FORM")));
				pages.add(pool.submit(() -> page("/horizon/template/form/default.wf?formId=F4_CACHE")));
			}
			for (int i = 0; i < pages.size(); i++) {
				has(pages.get(i).get(), i % 2 == 0 ? "<h1>F4 MAIN</h1>" : "<p>F4 CACHED</p>");
			}
		} finally {
			pool.shutdown();
		}
	}

	@Test
	public void unitDefaultsOfATopLevelDepartmentAreTheDepartment() throws Exception {
		// F4_D1 has no parent, so D7 and D8 (|UNITNAME|, |UNITID|) are expected to give F4_D1
		// itself; signOut restores user.deptId afterwards.
		System.setProperty("user.deptId", "F4_D1");
		String p = page("/horizon/template/form/default.wf?formId=F4_DEFS");
		has(p, "name=\"F4_DEFS_D7\" value=\"F4 Group\"", "name=\"F4_DEFS_D8\" value=\"F4_D1\"");
	}

	@Test
	public void fieldAuthAndSecretLevel() throws Exception {
		String p = page("/horizon/template/form/default.wf?formId=F4_FORM");
		// map mode hide: a hidden input only; secret levels above the user's (1) are left out
		has(p, "<input type=\"hidden\" name=\"F4_FORM_REL_ID\" value=\"\"/>", ">Internal<");
		assertFalse(p.contains(">Secret<"));
		// F4_ROW2 has SECRET 3, so the page is expected to show the secretLevel element instead of
		// the row: neither its title nor the title input appears.
		String secret = page("/horizon/template/form/default.wf?formId=F4_FORM&dataId=F4_ROW2");
		has(secret, "id=\"secretLevel\"");
		assertFalse(secret.contains("Top secret row"));
		assertFalse(secret.contains("F4_FORM_TITLE"));
	}

	@Test
	public void cachedFormsAreCopiesAndProductModeCachesTemplates() throws Exception {
		// F4_CACHE has ISSAVELOCAL 1; print and edit must each get their own controls, so the
		// read-only spans of the print page never reach the edit page.
		has(page("/horizon/template/form/print.wf?formId=F4_CACHE"), "F4 CACHED", "<span id=\"F4_CACHE_TITLE\">Hello F4</span>");
		has(page("/horizon/template/form/default.wf?formId=F4_CACHE"), "F4 CACHED", "<input type=\"text\" name=\"F4_CACHE_TITLE\"");
		// run.mode is saved here and put back in finally.
		String mode = System.getProperty("run.mode");
		try {
			// Before product mode is set, a changed layout shows on the very next page.
			html("F4_PLAIN", "<p>F4 PLAIN V2</p>[F4_BIZ.TITLE]");
			has(page("/horizon/template/form/default.wf?formId=F4_PLAIN"), "F4 PLAIN V2");
			// In product mode the page built from V2 is kept: the V3 layout written below shows
			// only once develop mode is set again.
			System.setProperty("run.mode", "product");
			has(page("/horizon/template/form/default.wf?formId=F4_PLAIN"), "F4 PLAIN V2");
			has(page("/horizon/template/form/default.wf?formId=F4_CACHE"), "F4 CACHED");
			html("F4_PLAIN", "<p>F4 PLAIN V3</p>[F4_BIZ.TITLE]");
			has(page("/horizon/template/form/default.wf?formId=F4_PLAIN"), "F4 PLAIN V2", "name=\"F4_PLAIN_TITLE\"");
			System.setProperty("run.mode", "develop");
			has(page("/horizon/template/form/default.wf?formId=F4_PLAIN"), "F4 PLAIN V3");
		} finally {
			if (mode == null) {
				System.clearProperty("run.mode");
			} else {
				System.setProperty("run.mode", mode);
			}
		}
	}

	@Test
	public void graphicFormWritesItsBackgroundAndPlacesItsFields() throws Exception {
		// 5000 bytes from a seeded Random, so each run stores the same picture; BACKPIC holds them
		// as hex text in ASCII bytes.
		byte[] pic = new byte[5000];
		new Random(4).nextBytes(pic);
		StringBuilder hex = new StringBuilder();
		for (byte b : pic) {
			hex.append(String.format("%02x", b));
		}
		jdbc.update("INSERT INTO TF_HORIZON_FORM_GRAPHICS (ID, TABLEID, FLOWFORMNAME, TABLENAME, WIDTH, HEIGHT, BACKPIC)"
				+ " VALUES ('F4_GRAPH','F4_T_BIZ','F4 graphic','F4_BIZ','800','600',?)", hex.toString().getBytes(StandardCharsets.US_ASCII));
		jdbc.update("INSERT INTO TFR_HORIZON_FIELD_FORM VALUES ('F4_F_TITLE','F4_T_BIZ','F4_GRAPH','0010000000'),"
				+ "('F4_F_KIND','F4_T_BIZ','F4_GRAPH','0010000000')");
		// Places TITLE at top 10, left 20, width 100 and height 30, as the expected style shows;
		// KIND is mapped but not placed, and renders as a hidden input.
		jdbc.update("INSERT INTO TF_HORIZON_FORM_GRAPHICS_DIV VALUES ('F4_GRAPH','F4_F_TITLE','10','20','100','30')");
		// Opening the page writes the decoded picture under PROJECT_PATH and stores its relative
		// path, starting with "graphic/", in SERVERPATH; the file must match the original bytes.
		String p = page("/horizon/template/form/default.wf?formId=F4_GRAPH");
		String path = jdbc.queryForObject("SELECT SERVERPATH FROM TF_HORIZON_FORM_GRAPHICS WHERE ID='F4_GRAPH'", String.class);
		assertTrue(path.startsWith("graphic/"));
		assertArrayEquals(pic, Files.readAllBytes(new File(HorizonCore.PROJECT_PATH.value() + path).toPath()));
		has(p, "<img src=\"/template/" + path + "\"", "left:20px;top:10px;width:100px;height:30px\"><input type=\"text\" name=\"F4_GRAPH_TITLE\"",
				"<input type=\"hidden\" name=\"F4_GRAPH_KIND\"");
	}
}
