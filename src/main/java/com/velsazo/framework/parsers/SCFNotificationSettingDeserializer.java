/*
 * Turns a JSON object into an SCFNotificationSetting for Gson: deserialize reads the id, type_id,
 * name and enabled keys through the helper inherited from SCFDeserializer and copies each value
 * onto a fresh setting, with no further checks or conversion.
 */
package com.velsazo.framework.parsers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsazo.framework.notifications.SCFNotificationSetting;

import java.lang.reflect.Type;

public class SCFNotificationSettingDeserializer extends SCFDeserializer implements JsonDeserializer<SCFNotificationSetting>
{
	
	@Override
	public SCFNotificationSetting deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		
		SCFNotificationSetting setting = new SCFNotificationSetting();
		
		// getAsJsonObject throws if the element is not a JSON object, so a bare array or primitive
		// fails here before any field is read.
		JsonObject jsonObject = json.getAsJsonObject();
		
		Integer id = (Integer) this.getValueFromJsonObjectCheckForNull(jsonObject, "id", Integer.class);
		Integer typeId = (Integer) this.getValueFromJsonObjectCheckForNull(jsonObject, "type_id", Integer.class);
		String name = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "name", String.class);
		Boolean enabled = (Boolean) this.getValueFromJsonObjectCheckForNull(jsonObject, "enabled", Boolean.class);
		
		setting.setId(id);
		setting.setTypeId(typeId);
		setting.setName(name);
		setting.setEnabled(enabled);
		
		return setting;
	}
}
