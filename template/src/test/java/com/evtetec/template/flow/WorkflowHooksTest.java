/*
 * Drives the workflow hooks in two ways: as HTTP calls to /workflow/open.wf and
 * /workflow/submit.wf through MockMvc, and as direct calls on the FlowFormOperateServiceImpl and
 * FlowSubmitFormOperateServiceImpl beans from the root context. The first @Before call inserts the
 * W9 table, form, layout, field rows, two data rows and a user, so all tests share one set of
 * metadata. The tests check the opened step page and the row a submit writes. They also check that
 * a step closes for a user below the row's secret level, that JSP and track forms are skipped, and
 * which SQL is built with history on. System properties that steer the code are set around a
 * single call and cleared in a finally block.
 */
package com.evtetec.template.flow;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.evtetec.template.WebTestSupport;
import com.evtetec.template.common.service.impl.FlowFormOperateServiceImpl;
import com.evtetec.template.form.service.impl.FlowSubmitFormOperateServiceImpl;
import com.evtetec.wf.bean.WorkParaBean;
import com.evtetec.workflow.support.model.FlowForm;
import com.evtetec.workflow.support.model.FlowNode;
import com.evtetec.workflow.support.model.FlowResult;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.ui.ExtendedModelMap;

/**
 * The workflow hooks, called as the engine calls them (through the engine stand-in's URLs, or the beans).
 * Form ids carry no "_": the loader takes the form id of "W_{formId}" as its second "_" part.
 */
public class WorkflowHooksTest extends WebTestSupport {

	private static final String FORM = "W9FORM1";
	private static boolean loaded;

	@Before
	public void rows() {
		if (loaded) {
			return;
		}
		loaded = true;
		jdbc.execute("CREATE TABLE IF NOT EXISTS W9_DOC (ID VARCHAR(64) PRIMARY KEY, TITLE VARCHAR(200), SECRET VARCHAR(10), CREATOR VARCHAR(64))");
		jdbc.update("INSERT INTO TF_HORIZON_TABLE (ID, TABLENAME) VALUES ('W9_T', 'W9_DOC')");
		jdbc.update("INSERT INTO TF_HORIZON_FORM (ID, TABLEID, FORM_NAME, USEHTML, JSSCRIPT) VALUES (?, 'W9_T', 'W9 form', 1, 'var w9Script=1;')", FORM);
		jdbc.update("INSERT INTO TF_HORIZON_FORM_HTML (FORMID, DATA_TYPE, HTMLCODE) VALUES (?, 'HTML', ?)", FORM,
				"<p>Title [W9_DOC.TITLE] Secret [W9_DOC.SECRET]</p>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		// Pairs of column name and INPUTTYPE code; each field id is "W9_T_" plus the column, and
		// FIELD_ORDER follows the array index, 0 to 3.
		String[][] fields = { { "ID", "1" }, { "TITLE", "1" }, { "SECRET", "36" }, { "CREATOR", "1" } };
		for (int i = 0; i < fields.length; i++) {
			String id = "W9_T_" + fields[i][0];
			jdbc.update("INSERT INTO TF_HORIZON_TABLE_FIELD (ID, TABLEID, FIELDNAME, FIELD_NAME, INPUTTYPE, FIELD_ORDER) VALUES (?, 'W9_T', ?, ?, ?, ?)",
					id, fields[i][0], fields[i][0], Integer.valueOf(fields[i][1]), i);
			jdbc.update("INSERT INTO TFR_HORIZON_FIELD_FORM (FIELDID, TABLEID, FORMID, MAP_MODE) VALUES (?, 'W9_T', ?, '0010000000')", id, FORM);
		}
		// W9_D2 has SECRET '2', above the level 1 of user W9_U1, which the closing test relies on;
		// W9_D1 has '0'.
		jdbc.update("INSERT INTO W9_DOC (ID, TITLE, SECRET) VALUES ('W9_D1', 'First W9 doc', '0'), ('W9_D2', 'Secret W9 doc', '2')");
		jdbc.update("INSERT INTO TO_HORIZON_USER (ID, NAME, SECRET_LEVEL) VALUES ('W9_U1', 'W9 user', 1)");
	}

	@Test
	public void openingAStepShowsTheFormBodyWithTheRowsValuesScriptsAndHistory() throws Exception {
		// A history entry for W9_D1 on this form; the opened page is expected to show its text.
		jdbc.update("INSERT INTO TF_HORIZON_FIELD_HISTORY (ID, DATA_ID, FORM_ID, HISTORY, MODIFIED) VALUES ('W9_H1', 'W9_D1', ?, 'W9 earlier title', '2020-01-01 00:00:00')", FORM);
		// The dataId is expected back both as the WORKFLOW_DATA hidden field and as the form's ID
		// field. The layout's TITLE placeholder becomes a text input holding the stored title, and
		// the form's JSSCRIPT is written inside a script tag.
		mvc.perform(get("/workflow/open.wf").param("formId", FORM).param("dataId", "W9_D1").param("workId", "W9_WK1").param("trackId", "W9_TR1"))
				.andExpect(content().string(containsString("name=\"" + FORM + "_WORKFLOW_DATA\" value=\"W9_D1\"")))
				.andExpect(content().string(containsString("name=\"" + FORM + "_ID\" value=\"W9_D1\"")))
				.andExpect(content().string(containsString("<p>Title <input type=\"text\" name=\"" + FORM + "_TITLE\" value=\"First W9 doc\"")))
				.andExpect(content().string(containsString("<p>isSecretLevel: true</p>")))
				.andExpect(content().string(containsString("W9 earlier title")))
				.andExpect(content().string(containsString("<script>var w9Script=1;")));
	}

	@Test
	public void submitSavesTheStepsRowUnderTheWorkflowDataId() throws Exception {
		// No FORM_ID is posted, only WORKFLOW_DATA, so the expected JSON reports W9_D3 as the
		// saved id; CREATOR is not posted either, yet the row is expected to hold the USER_ID
		// value.
		mvc.perform(post("/workflow/submit.wf").param("FORMID", FORM).param(FORM + "_TABLENAME", "W9_DOC")
				.param(FORM + "_WORKFLOW_DATA", "W9_D3").param(FORM + "_TITLE", "Submitted W9 doc").param(FORM + "_SECRET", "1")
				.param("USER_ID", "W9_U1"))
				.andExpect(content().string("{\"result\":true,\"" + FORM + "_ID\":\"W9_D3\"}"));
		assertEquals(Arrays.asList("Submitted W9 doc", "1", "W9_U1"), jdbc.queryForObject(
				"SELECT TITLE, SECRET, CREATOR FROM W9_DOC WHERE ID='W9_D3'", (rs, i) -> Arrays.asList(rs.getString(1), rs.getString(2), rs.getString(3))));
	}

	@Test
	public void aUserBelowTheRowsSecretLevelGetsTheStepClosed() throws Exception {
		// Signs in as W9_U1 with secret level 1, while W9_D2 has level 2; the property is cleared
		// in finally so the other tests run with no user.id.
		System.setProperty("user.id", "W9_U1");
		try {
			mvc.perform(get("/workflow/open.wf").param("formId", FORM).param("dataId", "W9_D2").param("workId", "W9_WK2").param("trackId", "W9_TR2"))
					.andExpect(content().string(containsString("<p id=\"flowMsg\">您没有权限查看此流程的信息</p>")))
					.andExpect(content().string(not(containsString("Secret W9 doc"))));
		} finally {
			System.clearProperty("user.id");
		}
		// The close is expected to be recorded with the request's trackId and the signed-in user,
		// joined here into one string by the SQL || operator.
		assertEquals("W9_TR2 W9_U1", jdbc.queryForObject("SELECT TRACK_ID || ' ' || USER_ID FROM TW_HORIZON_FLOW_CLOSE WHERE WORK_ID='W9_WK2'", String.class));
	}

	@Test
	public void jspFormsAndTheFlowTrackAreNotRendered() {
		// One form has type JSP and the other has the id FlowTrack; the hook is expected to return
		// true and put nothing into the model for either.
		FlowForm jsp = new FlowForm();
		jsp.setFormId(FORM);
		jsp.setFormType("JSP");
		FlowForm track = new FlowForm();
		track.setFormId("FlowTrack");
		FlowResult result = new FlowResult();
		result.setFlowNode(new FlowNode());
		result.setHasForm("true");
		result.setFlowForms(Arrays.asList(jsp, track));
		ExtendedModelMap model = new ExtendedModelMap();
		assertTrue(root.getBean(FlowFormOperateServiceImpl.class).afterOpenExecute(model, result));
		assertTrue(model.isEmpty());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void withHistoryOnTheHistorySqlJoinsTheFormsSqlOfTheSameDatabase() {
		// The request is built by hand so that beforeSubmitFormExecute can be called directly and
		// the SQL it leaves in the WorkParaBean read back.
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/workflow/submit.wf");
		request.addParameter("FORMID", FORM);
		request.addParameter(FORM + "_TABLENAME", "W9_DOC");
		request.addParameter(FORM + "_ID", "W9_D1");
		request.addParameter(FORM + "_WORKFLOW_DATA", "W9_D1");
		request.addParameter(FORM + "_TITLE", "Changed W9 doc");
		request.addParameter("USER_ID", "W9_U1");
		// HISTORY is a JSON array of entries with formId and history text; the entry for FORM
		// should end up as a TF_HORIZON_FIELD_HISTORY row.
		request.addParameter("HISTORY", "[{\"formId\":\"" + FORM + "\",\"history\":\"W9 title changed\"}]");
		WorkParaBean bean = new WorkParaBean();
		// form.history turns history on for this one call only.
		System.setProperty("form.history", "true");
		try {
			assertTrue(root.getBean(FlowSubmitFormOperateServiceImpl.class).beforeSubmitFormExecute(request, bean));
		} finally {
			System.clearProperty("form.history");
		}
		// innerForm maps a database name to SQL statements; the single key "default" means the
		// UPDATE and the history INSERT are grouped under one database.
		Map<String, Map<String, List<Object>>> innerForm = (Map<String, Map<String, List<Object>>>) bean.getOtherPara("innerForm");
		assertEquals(1, innerForm.size());
		Map<String, List<Object>> sqls = innerForm.get("default");
		assertTrue(sqls.keySet().toString(), sqls.keySet().stream().anyMatch(s -> s.startsWith("UPDATE W9_DOC SET")));
		// Each SQL key maps to a list of parameter rows; in the history INSERT row, positions 5, 6
		// and 8 hold the data id, the form id and the history text.
		List<Object> history = (List<Object>) sqls.get(sqls.keySet().stream().filter(s -> s.startsWith("INSERT INTO TF_HORIZON_FIELD_HISTORY")).findFirst().get());
		List<Object> row = (List<Object>) history.get(0);
		assertEquals(Arrays.asList("W9_D1", FORM, "W9 title changed"), Arrays.asList(row.get(5), row.get(6), row.get(8)));
		// The saved row's id is also passed on in the bean under the form id plus "_ID".
		assertEquals("W9_D1", bean.getOtherPara(FORM + "_ID"));
	}

	@Test
	public void withoutWorkflowDataNoIdIsPassedOnAndTheRowGetsANewId() throws Exception {
		// Neither WORKFLOW_DATA nor FORM_ID is posted, so the JSON carries only the result, and
		// the row, found by its title, is expected to have a 32-character id.
		mvc.perform(post("/workflow/submit.wf").param("FORMID", FORM).param(FORM + "_TABLENAME", "W9_DOC")
				.param(FORM + "_TITLE", "W9 doc without flow data").param("USER_ID", "W9_U1"))
				.andExpect(content().string("{\"result\":true}"));
		assertEquals(32, jdbc.queryForObject("SELECT ID FROM W9_DOC WHERE TITLE='W9 doc without flow data'", String.class).length());
	}
}
