/*
 * Checks the serial number endpoints. A rule in TF_HORIZON_NUMBER_FORMAT has a style whose *
 * becomes a zero-padded counter, numbers are handed out from cached batches of ten, and the
 * highest reserved number is recorded in TF_HORIZON_NUMBER_MAX. rule() upserts a rule, next() asks
 * manualnumber.wf for a number and requires success, and maxNo() reads the recorded maximum. One
 * test writes into AutoNumberServiceImpl's static cache to make a batch look stale, and another
 * locks the maximum's row from a second connection.
 */
package com.evtetec.template.common;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.template.WebTestSupport;
import com.evtetec.template.common.service.impl.AutoNumberServiceImpl;
import com.evtetec.utils.DateUtil;

import java.sql.Connection;

import org.junit.Test;

public class AutoNumberTest extends WebTestSupport {

	/**
	 * {Year} in a style resolves to this value, as the expected numbers show.
	 */
	private static final String YEAR = DateUtil.getYear();

	private void rule(String id, String style, int length) {
		// H2's MERGE ... KEY(ID) inserts or replaces by ID, so rerunning a test keeps one rule
		// row. SERIAL_NO and SERIAL_NAME are both set to the id.
		jdbc.update("MERGE INTO TF_HORIZON_NUMBER_FORMAT (ID, SERIAL_NO, SERIAL_NAME, SERIAL_STYLE, SERIALLENGTH) KEY(ID) VALUES (?, ?, ?, ?, ?)",
				id, id, id, style, length);
	}

	private JSONObject call(String url, String id) throws Exception {
		return JSON.parseObject(mvc.perform(get(url).param("serialnoid", id)).andReturn().getResponse().getContentAsString());
	}

	private String next(String id) throws Exception {
		JSONObject answer = call("/horizon/template/formdata/manualnumber.wf", id);
		assertEquals("success", answer.getString("state"));
		return answer.getString("result");
	}

	private int maxNo(String id) {
		return jdbc.queryForObject("SELECT MAXNO FROM TF_HORIZON_NUMBER_MAX WHERE SERIALNO = ?", Integer.class, id);
	}

	@Test
	public void successiveNumbersComeFromBatchesOfTenAndTheEleventhStartsANewBatch() throws Exception {
		rule("N8_HT", "HT{Year}-*", 4);
		for (int i = 1; i <= 10; i++) {
			// SERIALLENGTH 4 pads the counter, so 1 becomes 0001. The first call reserves 1 to 10
			// and records 10. When the tenth number is handed out, the next batch is recorded and
			// the maximum becomes 20; the eleventh number comes from that batch and leaves it at
			// 20.
			assertEquals(String.format("HT%s-%04d", YEAR, i), next("N8_HT"));
			assertEquals(i < 10 ? 10 : 20, maxNo("N8_HT"));
		}
		assertEquals("HT" + YEAR + "-0011", next("N8_HT"));
		assertEquals(20, maxNo("N8_HT"));
	}

	@Test
	public void resetDropsTheCacheAndTheNextBatchContinuesAfterTheRecordedMaximum() throws Exception {
		// {year}{month}{day} resolve to two digits each, matching the yyMMdd prefix below.
		rule("N8_RESET", "R{year}{month}{day}*", 3);
		String prefix = "R" + DateUtil.formatDateTime(DateUtil.getNowDate(), "yyMMdd");
		assertEquals(prefix + "001", next("N8_RESET"));
		assertEquals(prefix + "002", next("N8_RESET"));
		assertEquals("success", call("/horizon/template/formdata/resetnumber.wf", "N8_RESET").getString("state"));
		// Reset drops the cached batch, so counting resumes after the recorded maximum of 10: 003
		// to 010 are never handed out, the next number is 011, and 20 is recorded.
		assertEquals(prefix + "011", next("N8_RESET"));
		assertEquals(20, maxNo("N8_RESET"));
	}

	@Test
	public void aBatchCachedUnderAnotherResolvedStyleIsDiscarded() throws Exception {
		rule("N8_STYLE", "S{Year}*", 2);
		assertEquals("S" + YEAR + "01", next("N8_STYLE"));
		// as after a change of year: the cached batch was resolved for last year
		AutoNumberServiceImpl.serialNosMap.put("N8_STYLE_rule", "S" + (Integer.parseInt(YEAR) - 1));
		// The cached prefix no longer matches the style resolved now, so the batch is dropped. A
		// new batch starts after the recorded 10, giving 11 and then 12.
		assertEquals("S" + YEAR + "11", next("N8_STYLE"));
		assertEquals("S" + YEAR + "12", next("N8_STYLE"));
	}

	@Test
	public void aBatchWhoseMaximumIsNotRecordedIsNotHandedOut() throws Exception {
		rule("N8_LOCK", "L*", 3);
		assertEquals("L001", next("N8_LOCK"));
		call("/horizon/template/formdata/resetnumber.wf", "N8_LOCK");
		// another connection holds the maximum's row, so recording the next batch fails
		try (Connection other = jdbc.getDataSource().getConnection()) {
			// The uncommitted update holds the maximum's row until rollback, so the service cannot
			// record a new batch and answers error.
			other.setAutoCommit(false);
			other.createStatement().executeUpdate("UPDATE TF_HORIZON_NUMBER_MAX SET MAXNO = MAXNO WHERE SERIALNO = 'N8_LOCK'");
			assertEquals("error", call("/horizon/template/formdata/manualnumber.wf", "N8_LOCK").getString("state"));
			other.rollback();
			other.setAutoCommit(true);
		}
		// The failed call handed out nothing and recorded nothing: the next number is 011 and the
		// maximum is 20.
		assertEquals("L011", next("N8_LOCK"));
		assertEquals(20, maxNo("N8_LOCK"));
	}

	@Test
	public void anUnknownRuleOrOneWithoutSerialAnswersError() throws Exception {
		// A style without * has no place for the counter, so it answers error just like an unknown
		// rule id.
		rule("N8_NOSTAR", "HT{Year}", 4);
		assertEquals("error", call("/horizon/template/formdata/manualnumber.wf", "N8_MISSING").getString("state"));
		assertEquals("error", call("/horizon/template/formdata/manualnumber.wf", "N8_NOSTAR").getString("state"));
	}
}
