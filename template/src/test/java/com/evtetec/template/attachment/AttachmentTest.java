/*
 * Drives the attachment endpoints through MockMvc and checks the results in the attachment info
 * table, the blob table and the files on disk. Every upload goes through upload(), which sets the
 * user.id system property around the request, and the first test checks that this value lands in
 * USER_ID. with() sets a system property and restores it afterwards, and tests nest it to switch
 * the storage type, store path or versioning for one call. Downloads are read through streamed().
 * Each test uses its own data ids, so no test reads another's rows.
 */
package com.evtetec.template.attachment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;
import org.springframework.util.StreamUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.template.WebTestSupport;

/** Upload, progress, download, zip download, list and delete of attachments. */
public class AttachmentTest extends WebTestSupport {

	/**
	 * Tests append their endpoint paths straight onto this base, so those paths carry no leading
	 * slash.
	 */
	private static final String URL = "/horizon/template/formdata/";
	/**
	 * ONE is shorter than TWO, and the size-limit test relies on it: a limit of TWO.length - 1
	 * refuses TWO, while a limit of ONE.length (13 bytes) still accepts ONE.
	 */
	private static final byte[] ONE = "A7 first file".getBytes(StandardCharsets.UTF_8);
	private static final byte[] TWO = "A7 second file, a little longer".getBytes(StandardCharsets.UTF_8);

	@BeforeClass
	public static void user() {
		// The list test expects this NAME, "A7 Uploader", as the name on each attachment uploaded
		// as A7_U.
		jdbc.update("INSERT INTO TO_HORIZON_USER (ID, NAME) VALUES ('A7_U', 'A7 Uploader')");
	}

	/** Runs body with the system property key set to value, then restores it. */
	private static <T> T with(String key, String value, Callable<T> body) throws Exception {
		// System.setProperty throws on a null value, so when the property was absent before, it is
		// cleared in finally rather than set back.
		String old = System.getProperty(key);
		System.setProperty(key, value);
		// Restoring in finally keeps a property from leaking into later tests even when the body
		// fails an assertion or throws.
		try {
			return body.call();
		} finally {
			if (old == null) {
				System.clearProperty(key);
			} else {
				System.setProperty(key, old);
			}
		}
	}

	/** Uploads the files as user A7_U to dataId; extra holds further parameters (name, value, ...). */
	private static JSONArray upload(String dataId, MockMultipartFile[] files, String... extra) throws Exception {
		// Because user.id is a global property, a nested upload on another thread also sets it, to
		// the same A7_U, so the two uploads never see different users.
		return with("user.id", "A7_U", () -> {
			MockMultipartHttpServletRequestBuilder b = multipart(URL + "uploadfile.wf");
			for (MockMultipartFile f : files) {
				b.file(f);
			}
			b.param("dataId", dataId);
			// extra is read as name/value pairs. For example,
			// "checkFileSize","true","maxSize","30" adds two parameters. An odd count throws on
			// the last name.
			for (int i = 0; i < extra.length; i += 2) {
				b.param(extra[i], extra[i + 1]);
			}
			// The answer is a JSON array with one status object per uploaded part, in upload
			// order, which is why tests index it by position.
			return JSON.parseArray(mvc.perform(b).andReturn().getResponse().getContentAsString());
		});
	}

	/**
	 * The part name is the form field. Part F7_ATT is stored with FIELD_NAME ATT, and uploads
	 * under F7_VER are listed by field VER.
	 */
	private static MockMultipartFile file(String part, String name, byte[] content) {
		return new MockMultipartFile(part, name, "application/octet-stream", content);
	}

	private static MockHttpServletResponse call(String path) throws Exception {
		return mvc.perform(get(URL + path)).andReturn().getResponse();
	}

	/** The streamed file: the handler writes its JSON after closing the stream, which a servlet container drops. */
	private static byte[] streamed(MockHttpServletResponse r) {
		// Only the leading Content-Length bytes of the body are kept. For ONE that is 13 bytes. A
		// missing header makes parseInt throw and so fails the test.
		return Arrays.copyOf(r.getContentAsByteArray(), Integer.parseInt(r.getHeader("Content-Length")));
	}

	private static JSONArray list(String dataId, String field, String fullFileName) throws Exception {
		// Values are appended without URL encoding, so they must be URL-safe; the ids and file
		// names used here are. fullFileName is added only when given, and it switches the answer
		// from the latest versions to the older ones.
		return JSON.parseArray(call("attachments/list.wf?formDataId=" + dataId + "&fieldName=" + field
				+ (fullFileName == null ? "" : "&fullFileName=" + fullFileName)).getContentAsString());
	}

	@Test
	public void uploadStoresFilesOnDiskLinkedToTheDataId() throws Exception {
		// Two parts under the same part name are both stored, each with its own record.
		JSONArray res = upload("A7_D1", new MockMultipartFile[] {file("F7_ATT", "one.txt", ONE), file("F7_ATT", "two.bin", TWO)});
		assertEquals(2, res.size());
		for (int i = 0; i < 2; i++) {
			JSONObject s = res.getJSONObject(i);
			assertEquals("success", s.getString("state"));
			// The returned fileId is the primary key of the info row.
			Map<String, Object> row = jdbc.queryForMap("SELECT * FROM TA_HORIZON_INFO WHERE ID=?", s.getString("fileId"));
			assertEquals("A7_D1", row.get("OBJECT_ID"));
			assertEquals("ATT", row.get("FIELD_NAME"));
			assertEquals("A7_U", row.get("USER_ID"));
			assertEquals(s.getString("fileName"), row.get("FILE_NAME"));
			// The file on disk is found by joining SAVE_PATH with SAVE_NAME, a dot and EXTENTION.
			assertTrue(new File((String) row.get("SAVE_PATH"), row.get("SAVE_NAME") + "." + row.get("EXTENTION")).isFile());
		}
		// The returned fileName drops the extension: "one.txt" comes back as "one", which the loop
		// above also matched against FILE_NAME.
		assertEquals("one", res.getJSONObject(0).getString("fileName"));
	}

	@Test
	public void uploadSavesToTheDatabaseWithSaveType1AndDownloadGivesTheBytes() throws Exception {
		// With file.saveType 1, the bytes go into TA_HORIZON_BLOB keyed by the file id. The inner
		// with() for user.id nests inside the outer one, and both are restored.
		JSONArray res = with("file.saveType", "1", () -> upload("A7_D2", new MockMultipartFile[] {file("F7_DOC", "db.txt", TWO)}));
		String id = res.getJSONObject(0).getString("fileId");
		byte[] blob = jdbc.queryForObject("SELECT BLOB_CONTENT FROM TA_HORIZON_BLOB WHERE OBJECT_ID=?", byte[].class, id);
		assertArrayEquals(TWO, blob);
		MockHttpServletResponse r = call("downloadfile.wf?fileId=" + id);
		assertArrayEquals(TWO, streamed(r));
		// The download name keeps the extension, unlike the fileName returned by the upload.
		assertEquals("attachment;filename=\"db.txt\"", r.getHeader("Content-disposition"));
	}

	@Test
	public void uploadOverMaxSizeIsRefusedOnlyWhenChecked() throws Exception {
		MockMultipartFile big = file("F7_BIG", "big.txt", TWO);
		// With checking on and a limit one byte below TWO's size, the part is refused and no info
		// row is written.
		JSONArray res = upload("A7_D3", new MockMultipartFile[] {big}, "checkFileSize", "true", "maxSize", String.valueOf(TWO.length - 1));
		assertEquals("checkSizeError", res.getJSONObject(0).getString("state"));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM TA_HORIZON_INFO WHERE OBJECT_ID='A7_D3'", Integer.class).intValue());
		// With checking off, the same file passes even against a limit of 1 byte, so maxSize only
		// counts when checkFileSize is true.
		res = upload("A7_D3", new MockMultipartFile[] {big}, "checkFileSize", "false", "maxSize", "1");
		assertEquals("success", res.getJSONObject(0).getString("state"));
		// a file accepted before the one over the limit is stored with its record
		res = upload("A7_D3B", new MockMultipartFile[] {file("F7_BIG", "small.txt", ONE), big}, "checkFileSize", "true", "maxSize", String.valueOf(ONE.length));
		// The limit equals ONE.length, so a file exactly at the limit is accepted while TWO, the
		// larger one, is refused.
		assertEquals("checkSizeError", res.getJSONObject(1).getString("state"));
		assertEquals("A7_D3B", jdbc.queryForObject("SELECT OBJECT_ID FROM TA_HORIZON_INFO WHERE ID=?", String.class, res.getJSONObject(0).getString("fileId")));
	}

	@Test
	public void twoUploadsAtOnceEachGetOnlyTheirOwnResults() throws Exception {
		// This task only starts from inside transferTo, so the second upload runs while the first
		// request is still being handled.
		FutureTask<JSONArray> other = new FutureTask<>(() -> upload("A7_D9B", new MockMultipartFile[] {file("F7_RACE", "other.txt", TWO)}));
		// The handler triggers this override when it writes the part to disk. That is the point
		// where the other upload gets in.
		MockMultipartFile slow = new MockMultipartFile("F7_RACE", "first.txt", "application/octet-stream", ONE) {
			@Override
			public void transferTo(File dest) throws IOException {
				super.transferTo(dest);
				new Thread(other).start(); // a second user's upload runs while this one writes its file
				try {
					// Waiting here keeps the first request open until the second finishes. A
					// failure of the second upload is rethrown as an IOException and fails the
					// first.
					other.get();
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		};
		JSONArray res = upload("A7_D9A", new MockMultipartFile[] {slow});
		// Each response must hold exactly its own file, so the results of one request are not
		// mixed into a concurrent one.
		assertEquals(1, res.size());
		assertEquals("first", res.getJSONObject(0).getString("fileName"));
		assertEquals(1, other.get().size());
	}

	@Test
	public void progressAnswersTheSessionsUploadAsJson() throws Exception {
		// a plain multipart body, so that the program's multipart resolver parses it and reports progress
		String bd = "A7bound";
		// The parts are separated by CRLF and the boundary, and the final --A7bound-- closes the
		// body. The body is all ASCII, so body.length() equals its byte count.
		String body = "--" + bd + "\r\nContent-Disposition: form-data; name=\"dataId\"\r\n\r\nA7_D4\r\n--" + bd
				+ "\r\nContent-Disposition: form-data; name=\"F7_PROG\"; filename=\"p.txt\"\r\nContent-Type: text/plain\r\n\r\nA7 progress\r\n--"
				+ bd + "--\r\n";
		// Both requests share this session, and progress.wf reads the upload's progress from it.
		MockHttpSession session = new MockHttpSession();
		String up = with("user.id", "A7_U", () -> mvc.perform(post(URL + "uploadfile.wf").session(session)
				.contentType("multipart/form-data; boundary=" + bd).content(body)).andReturn().getResponse().getContentAsString());
		assertEquals("success", JSON.parseArray(up).getJSONObject(0).getString("state"));
		JSONObject p = JSON.parseObject(mvc.perform(get(URL + "progress.wf").session(session)).andReturn().getResponse().getContentAsString());
		// Once the upload has finished, contentLength and bytesRead both equal the full body size.
		assertEquals(body.length(), p.getLongValue("contentLength"));
		assertEquals(body.length(), p.getLongValue("bytesRead"));
	}

	@Test
	public void downloadNamesTheVersionAndMultipleDownloadZipsTheFiles() throws Exception {
		JSONArray res = upload("A7_D5", new MockMultipartFile[] {file("F7_ZIP", "a.txt", ONE), file("F7_ZIP", "b.bin", TWO)});
		String a = res.getJSONObject(0).getString("fileId"), b = res.getJSONObject(1).getString("fileId");
		// version=2 puts "(V2)" before the extension in the download name. The header shows it
		// percent-encoded as a%28V2%29.txt, while the bytes stay those of the file.
		MockHttpServletResponse r = call("downloadfile.wf?fileId=" + a + "&version=2");
		assertArrayEquals(ONE, streamed(r));
		assertEquals("attachment;filename=\"a%28V2%29.txt\"", r.getHeader("Content-disposition"));

		// File ids are separated by semicolons, a trailing one included, and formId names the zip
		// file.
		r = call("downloadMultiplefile.wf?fileId=" + a + ";" + b + ";&formId=A7_F5");
		assertEquals("attachment;filename=\"A7_F5.zip\"", r.getHeader("Content-disposition"));
		Map<String, byte[]> entries = new HashMap<>();
		try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(streamed(r)))) {
			// Entries are collected by name, and each entry carries its original file name with
			// its extension.
			for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
				entries.put(e.getName(), StreamUtils.copyToByteArray(zin));
			}
		}
		assertEquals(2, entries.size());
		assertArrayEquals(ONE, entries.get("a.txt"));
		assertArrayEquals(TWO, entries.get("b.bin"));
		// After the response, no file named after the formId is left in the store directory.
		assertEquals(0, new File(System.getProperty("store.path")).list((dir, name) -> name.startsWith("A7_F5")).length);
	}

	@Test
	public void pathDownloadServesOnlyFilesUnderTheStorePath() throws Exception {
		// The outside file sits next to the store directory and its name starts with the
		// directory's name. A check that only compared path prefixes would take it for inside, yet
		// it must still be refused.
		File store = Files.createTempDirectory("a7store").toFile();
		File inside = new File(store, "in.txt");
		File outside = new File(store.getParentFile(), store.getName() + "-out.txt");
		Files.write(inside.toPath(), ONE);
		Files.write(outside.toPath(), TWO);
		try {
			with("store.path", store.getPath(), () -> {
				// The path parameter is resolved under store.path, so /in.txt is the file inside
				// the temporary store.
				MockHttpServletResponse r = call("downloadfile.wf?path=/in.txt");
				// This header is written as Content-Disposition with a space after the semicolon,
				// unlike the fileId downloads.
				assertEquals("attachment; filename=\"in.txt\"", r.getHeader("Content-Disposition"));
				// Only the first ONE.length bytes of the body are compared.
				assertArrayEquals(ONE, Arrays.copyOf(r.getContentAsByteArray(), ONE.length));
				// "/../" climbs out of the store root to the sibling file. The answer is a JSON
				// error with the handler's not-found message instead of the file.
				JSONObject refused = JSON.parseObject(call("downloadfile.wf?path=/../" + outside.getName()).getContentAsString());
				assertEquals("error", refused.getString("state"));
				assertEquals("异常信息：附件文件不存在。", refused.getString("message"));
				return null;
			});
		} finally {
			// The files are deleted before the directory, because File.delete fails on a directory
			// that still holds files.
			inside.delete();
			outside.delete();
			store.delete();
		}
	}

	@Test
	public void listGivesTheLatestVersionAndFullFileNameTheOlderOnes() throws Exception {
		// The older row has FILE_NAME doc and EXTENTION txt, matching doc.txt, and an earlier save
		// time, so the upload below becomes version 2 of the same file.
		jdbc.update("INSERT INTO TA_HORIZON_INFO (ID, OBJECT_ID, FIELD_NAME, USER_ID, SAVE_TIME, FILE_NAME, EXTENTION, SAVE_TYPE)"
				+ " VALUES ('A7_OLD6', 'A7_D6', 'VER', 'A7_U', '2000-01-01 00:00:00', 'doc', 'txt', '1')");
		String latest = upload("A7_D6", new MockMultipartFile[] {file("F7_VER", "doc.txt", ONE), file("F7_VER", "other.txt", TWO)})
				.getJSONObject(0).getString("fileId");
		// Without fullFileName, the list gives one entry per file name at its latest version:
		// doc.txt as version 2 plus other.txt, so 2 entries from 3 rows.
		JSONArray all = list("A7_D6", "VER", null);
		assertEquals(2, all.size());
		for (int i = 0; i < 2; i++) {
			JSONObject s = all.getJSONObject(i);
			// name is the uploader's NAME from TO_HORIZON_USER.
			assertEquals("A7 Uploader", s.getString("name"));
			if ("doc.txt".equals(s.getString("fullFileName"))) {
				assertEquals(latest, s.getString("id"));
				assertEquals(2, s.getIntValue("version"));
			}
		}
		// With fullFileName, the list gives only the older versions of that file, here the
		// inserted row as version 1.
		JSONArray older = list("A7_D6", "VER", "doc.txt");
		assertEquals(1, older.size());
		assertEquals("A7_OLD6", older.getJSONObject(0).getString("id"));
		assertEquals(1, older.getJSONObject(0).getIntValue("version"));
	}

	@Test
	public void deleteRemovesTheFileAndEveryVersionWhenVersionsAreOn() throws Exception {
		// Two older rows plus the upload below give three versions of doc.txt under A7_D7.
		String sql = "INSERT INTO TA_HORIZON_INFO (ID, OBJECT_ID, FIELD_NAME, USER_ID, SAVE_TIME, FILE_NAME, EXTENTION, SAVE_TYPE)"
				+ " VALUES (?, 'A7_D7', 'DEL', 'A7_U', ?, 'doc', 'txt', '1')";
		jdbc.update(sql, "A7_DEL1", "2000-01-01 00:00:00");
		jdbc.update(sql, "A7_DEL2", "2000-01-02 00:00:00");
		String id = upload("A7_D7", new MockMultipartFile[] {file("F7_DEL", "doc.txt", ONE)}).getJSONObject(0).getString("fileId");
		String count = "SELECT COUNT(*) FROM TA_HORIZON_INFO WHERE OBJECT_ID='A7_D7'";

		// With versions off, only the given row is deleted: 3 rows become 2.
		JSONObject s = JSON.parseObject(call("deletefile.wf?fileId=A7_DEL1").getContentAsString());
		assertEquals("success", s.getString("state"));
		assertEquals(2, jdbc.queryForObject(count, Integer.class).intValue());

		// With attachment.version true, deleting the newest file also removes its remaining older
		// version: 2 rows become 0.
		s = with("attachment.version", "true", () -> JSON.parseObject(call("deletefile.wf?fileId=" + id).getContentAsString()));
		assertEquals("success", s.getString("state"));
		assertEquals(0, jdbc.queryForObject(count, Integer.class).intValue());

		// An empty fileId is answered with an error that names the parameter.
		s = JSON.parseObject(call("deletefile.wf?fileId=").getContentAsString());
		assertEquals("error", s.getString("state"));
		assertEquals("参数:fileId is null or empty", s.getString("message"));
	}
}
