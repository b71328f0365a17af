/* Stand-in for the platform's save-name generator bean com.evtetec.file.service.FileNameGenerator (the platform is not here). */
package com.evtetec.file.service;

import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class FileNameGenerator {

	public String generateFileName(String prefix) {
		return prefix + UUID.randomUUID().toString().replace("-", "");
	}
}
