/*
 * Covers opinion deletion, the opinionTag and signTag FreeMarker directives, and the getSign
 * endpoint. rows() makes sure an admin user exists, keeps its signature picture and password in
 * the static admin map, sets test values, and upserts opinion and phrase rows. restore() writes
 * the kept values back once the class has finished. getSign answers for admin, so the signature
 * values set here are the ones it returns.
 */
package com.evtetec.template.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.template.WebTestSupport;

import java.io.StringWriter;
import java.util.Collections;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import freemarker.template.Configuration;
import freemarker.template.Template;

public class OpinionSignTest extends WebTestSupport {

	private static Map<String, Object> admin;

	@BeforeClass
	public static void rows() {
		jdbc.update("INSERT INTO TO_HORIZON_USER (ID, NAME) SELECT 'admin', 'Administrator' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM TO_HORIZON_USER WHERE ID = 'admin')");
		// Read before the update below, so restore() can put back the values admin had.
		admin = jdbc.queryForMap("SELECT SIGN_PIC, SIGN_PASSWORD FROM TO_HORIZON_USER WHERE ID = 'admin'");
		jdbc.update("UPDATE TO_HORIZON_USER SET SIGN_PIC = 'sign/N8_admin.png', SIGN_PASSWORD = 'N8_secret' WHERE ID = 'admin'");
		String insert = "MERGE INTO TZ_OA_OPINION_EXTEND (ID, DATA_ID, COLUMN_NAME, OPINION_TEXT, USER_ID, USER_NAME, SAVE_TIME) KEY(ID) VALUES (?, ?, ?, ?, ?, ?, ?)";
		// This row exists only for the delete test. It sits under column REMARK, so the AUDIT
		// directive never shows it.
		jdbc.update(insert, "N8_OP_DEL", "N8_DATA", "REMARK", "remove me", "admin", "Administrator", "2024-01-01 09:00:00");
		// N8_OP_2 is inserted first but has the later save time. The directive prints Checked
		// before Agreed, so opinions are ordered by save time.
		jdbc.update(insert, "N8_OP_2", "N8_DATA", "AUDIT", "Agreed", "admin", "Administrator", "2024-01-02 10:00:00");
		jdbc.update(insert, "N8_OP_1", "N8_DATA", "AUDIT", "Checked", "admin", "Administrator", "2024-01-01 10:00:00");
		// One phrase belongs to admin and one to another user; only admin's appears in the
		// directive's output.
		jdbc.update("MERGE INTO TF_HORIZON_OPINION (ID, COMMENTS, USERID) KEY(ID) VALUES ('N8_PH_1', 'N8 read', 'admin'), ('N8_PH_2', 'N8 other', 'N8_someone')");
	}

	@AfterClass
	public static void restore() {
		jdbc.update("UPDATE TO_HORIZON_USER SET SIGN_PIC = ?, SIGN_PASSWORD = ? WHERE ID = 'admin'", admin.get("SIGN_PIC"), admin.get("SIGN_PASSWORD"));
	}

	private String answer(String url, String name, String value) throws Exception {
		return mvc.perform(get(url).param(name, value)).andReturn().getResponse().getContentAsString();
	}

	@Test
	public void deleteOpinionAnswersTrueForAStoredOpinionAndFalseForNone() throws Exception {
		// The endpoint answers plain true or false. Deleting the same id again finds nothing and
		// answers false.
		assertEquals("true", answer("/opinion/deleteOpinion.wf", "opinionId", "N8_OP_DEL"));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM TZ_OA_OPINION_EXTEND WHERE ID = 'N8_OP_DEL'", Integer.class));
		assertEquals("false", answer("/opinion/deleteOpinion.wf", "opinionId", "N8_OP_DEL"));
	}

	@Test
	public void directivesShowTheRecordsOpinionsThePhrasesAndTheSigners() throws Exception {
		// The phrase list is filtered to comments starting with N8, so other rows in the phrase
		// table cannot change the output. signTag's def is a JSON array of signers written with
		// &quot;, and each signer is printed with the stored picture.
		Template template = new Template("n8opinion", "<@opinionTag dataId=\"N8_DATA\" field=\"AUDIT\" userId=\"admin\" var=\"o\">"
				+ "<#list o as m><#list m.opinion as x>${x.opinionText}/${x.userSignPic};</#list>|<#list m.custorm as c><#if c.comments?starts_with('N8')>${c.comments};</#if></#list></#list>"
				+ "</@opinionTag>|<@signTag var=\"s\" def=\"[{&quot;id&quot;:&quot;admin&quot;,&quot;name&quot;:&quot;Administrator&quot;}]\">"
				+ "<#list s as x>${x.name}:${x.pic}</#list></@signTag>", root.getBean("freemarker", Configuration.class));
		StringWriter out = new StringWriter();
		template.process(Collections.emptyMap(), out);
		assertEquals("Checked/sign/N8_admin.png;Agreed/sign/N8_admin.png;|N8 read;|Administrator:sign/N8_admin.png", out.toString());
	}

	@Test
	public void getSignAnswersTheSignedInUsersSignature() throws Exception {
		// Without form.signPassword set, an empty password is enough.
		JSONObject sign = JSON.parseObject(answer("/sign/getSign.wf", "password", ""));
		assertEquals("success", sign.getString("status"));
		JSONObject user = sign.getJSONObject("sign");
		assertEquals("admin", user.getString("id"));
		assertEquals("Administrator", user.getString("name"));
		assertEquals("sign/N8_admin.png", user.getString("pic"));
		// datetime is formatted as yyyy-MM-dd HH:mm:ss.
		assertTrue(user.getString("datetime").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
	}

	@Test
	public void withSignPasswordOnGetSignChecksThePassword() throws Exception {
		// Set directly and cleared in finally, which leaves the property absent afterwards
		// whatever it was before.
		System.setProperty("form.signPassword", "true");
		try {
			// With the check on, an empty password answers status password, a wrong one answers
			// error, and the stored N8_secret answers success.
			assertEquals("password", JSON.parseObject(answer("/sign/getSign.wf", "password", "")).getString("status"));
			assertEquals("error", JSON.parseObject(answer("/sign/getSign.wf", "password", "wrong")).getString("status"));
			JSONObject sign = JSON.parseObject(answer("/sign/getSign.wf", "password", "N8_secret"));
			assertEquals("success", sign.getString("status"));
			assertEquals("admin", sign.getJSONObject("sign").getString("id"));
		} finally {
			System.clearProperty("form.signPassword");
		}
	}
}
