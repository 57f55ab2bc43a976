/*
 * Holds one Jackson ObjectMapper, reused on every call, that turns objects into JSON text;
 * NotificationSender builds its signature body with it.
 */
package de.is2.upad.comhelper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.stereotype.Component;

@Component
public class JsonHelper {

	private final ObjectMapper mapper = new ObjectMapper();

	public String object2String(Object object) throws JsonProcessingException {
		return mapper.writeValueAsString(object);
	}
}
