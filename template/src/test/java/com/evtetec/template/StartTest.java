/*
 * Boots the application and checks two parameterless requests: view info with no viewId returns
 * the emptyView error JSON, and the progress endpoint returns an empty JSON object.
 */
package com.evtetec.template;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import org.junit.Test;

public class StartTest extends WebTestSupport {

	@Test
	public void programStartsAndAnswersTheHarmlessMistakes() throws Exception {
		mvc.perform(get("/horizon/view/getViewInfo.wf"))
				.andExpect(content().string("{\"result\":\"error\", \"message\":\"emptyView\"}"));
		mvc.perform(get("/horizon/template/formdata/progress.wf")).andExpect(content().string("{}"));
	}
}
