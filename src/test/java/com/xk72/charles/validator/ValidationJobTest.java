package com.xk72.charles.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.gui.NoCharlesFrameException;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.MapTool;
import com.xk72.charles.tools.MapTool$MapConfiguration;
import com.xk72.charles.tools.MapTool$MapConfiguration$MapMapping;
import com.xk72.charles.tools.ProxyFixture;
import com.xk72.net.Location;
import com.xk72.proxy.http.HttpFields;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.ValidationService;

/**
 * A valid and an invalid page sent to the markup validator (the stand-in, reached through Map
 * Remote), and the messages that come back.
 */
class ValidationJobTest {

	private static Transaction page(String path, String html) throws Exception {
		Transaction t = new Transaction();
		t.setURL(new URL("http://example.com" + path));
		t.setMethod("GET");
		HttpFields header = new HttpFields();
		header.setFirstLine("HTTP/1.1 200 OK");
		header.addField("Content-Type", "text/html; charset=UTF-8");
		t.setResponseHeader(header);
		t.setResponseBody(html.getBytes(StandardCharsets.UTF_8));
		t.setStatus(80);
		return t;
	}

	@Test
	@SuppressWarnings("unchecked")
	void validAndInvalidPages() throws Exception {
		ValidationService service = new ValidationService(0);
		MapTool map = ProxyFixture.context().getTool(MapTool.class);
		MapTool$MapConfiguration config = (MapTool$MapConfiguration) map.getToolConfiguration();
		config.getMappings().add(new MapTool$MapConfiguration$MapMapping(new Location("http", "validator.w3.org", -1, "/*"), Location.parseURL("http://127.0.0.1:" + service.getPort() + "/")));
		map.activate(true);
		try {
			ValidationJob job = new ValidationJob(new ModelNode[] { page("/valid", "<p>fine</p>"), page("/invalid", "<p>\n<b>bad</p>") });
			try {
				job.openValidationSession();
			} catch (NoCharlesFrameException headless) {
				// Without the window the job runs here, as the window's background task would.
				job.run();
			}
			Field field = ValidationJob.class.getDeclaredField("transactions");
			field.setAccessible(true);
			List<ValidatorTransaction> results = (List<ValidatorTransaction>) field.get(job);
			for (int i = 0; i < 250 && !results.stream().allMatch(ValidatorTransaction::isComplete); i++) {
				Thread.sleep(20);
			}

			ValidatorTransaction valid = results.get(0);
			assertFalse(valid.isFailed(), String.valueOf(valid.getException()));
			assertTrue(valid.isValid());
			assertTrue(valid.getErrors().isEmpty());

			ValidatorTransaction invalid = results.get(1);
			assertFalse(invalid.isValid());
			assertEquals(1, invalid.getErrorCount());
			ValidatorMessage message = invalid.getErrors().get(0);
			assertEquals(2, message.getLine());
			assertTrue(message.getMessage().contains("\"b\""), message.getMessage());
		} finally {
			map.activate(false);
			config.getMappings().clear();
			service.stop();
		}
	}

}
