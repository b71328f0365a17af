/*
 * Builds the root and dispatcher Spring contexts once per JVM and exposes a MockMvc, the root
 * context and a JdbcTemplate to subclasses through static fields. Later subclasses reuse the same
 * contexts and in-memory database.
 */
package com.evtetec.template;

import javax.servlet.ServletContextEvent;

import org.junit.BeforeClass;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Boots the program's own Spring XML once (root context through ContextLoaderListener, as web.xml
 * does, and the dispatcher's context) on an in-memory H2 database.
 */
public abstract class WebTestSupport {

	protected static WebApplicationContext root;
	protected static MockMvc mvc;
	protected static JdbcTemplate jdbc;

	@BeforeClass
	public static void boot() {
		// @BeforeClass runs for every test class, but the fields are static, so only the first
		// call builds the contexts.
		if (root != null) {
			return;
		}
		// Set before the root context is created, so lookups made while it loads see these values.
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while the JVM runs, and
		// NON_KEYWORDS=VALUE lets VALUE be used as an identifier.
		System.setProperty("jdbc.url", "jdbc:h2:mem:template;MODE=MySQL;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1");
		System.setProperty("store.path", System.getProperty("java.io.tmpdir"));
		MockServletContext servletContext = new MockServletContext();
		servletContext.setContextPath("/template");
		servletContext.addInitParameter(ContextLoader.CONFIG_LOCATION_PARAM, "classpath:spring/applicationContext.xml");
		new ContextLoaderListener().contextInitialized(new ServletContextEvent(servletContext));
		root = ContextLoader.getCurrentWebApplicationContext();
		XmlWebApplicationContext dispatcher = new XmlWebApplicationContext();
		// The dispatcher context is a child of the root context, so the web beans can resolve the
		// root's service and data beans.
		dispatcher.setParent(root);
		dispatcher.setServletContext(servletContext);
		dispatcher.setConfigLocation("classpath:spring/spring-mvc.xml");
		dispatcher.refresh();
		mvc = MockMvcBuilders.webAppContextSetup(dispatcher).build();
		// Uses the same DataSource as the application, so tests can seed or inspect the data it
		// reads.
		jdbc = new JdbcTemplate(root.getBean(javax.sql.DataSource.class));
	}
}
