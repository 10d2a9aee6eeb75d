/*
 * Builds an SCFStaffmember from a staff JSON object. Names, contact fields and notes come through
 * the inherited SCFDeserializer helper. status is mapped whole by a plain Gson into
 * SCFStaffmemberStatus. The top-level notes value is only used when no status object is produced.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsazo.framework.staffmembers.SCFStaffmember;
import com.velsazo.framework.staffmembers.SCFStaffmemberStatus;

import java.lang.reflect.Type;

public class SCFStaffmemberDeserializer extends SCFDeserializer implements JsonDeserializer<SCFStaffmember>
{
	
	@Override
	public SCFStaffmember deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		
		SCFStaffmember staffmember = new SCFStaffmember();
		JsonObject jsonObject = json.getAsJsonObject();
		Gson gson = new Gson();

		String firstname = (String) getValueFromJsonObjectCheckForNull(jsonObject, "first_name", String.class);
		String lastname = (String) getValueFromJsonObjectCheckForNull(jsonObject, "last_name", String.class);
		// The display name joins the two parts with one space, and Java concatenation prints a
		// null part as the text "null", so a missing last name would give "Ann null".
		String name = firstname + " " + lastname;
		String abbreviation = (String) getValueFromJsonObjectCheckForNull(jsonObject, "abbreviation", String.class);
		String academy = (String) getValueFromJsonObjectCheckForNull(jsonObject, "academy", String.class);
		// Gson returns null here when the status key is missing or holds JSON null, which triggers
		// the fallback below.
		SCFStaffmemberStatus status = gson.fromJson(jsonObject.get("status"), SCFStaffmemberStatus.class);
		String phone = (String) getValueFromJsonObjectCheckForNull(jsonObject, "phone", String.class);
		String email = (String) getValueFromJsonObjectCheckForNull(jsonObject, "email", String.class);
		String notes = (String) getValueFromJsonObjectCheckForNull(jsonObject, "notes", String.class);
		
		staffmember.setName(name);
		staffmember.setAbbreviation(abbreviation);
		staffmember.setAcademy(academy);
		
		// When status is null, a fresh status carrying only the top-level notes is used, so the
		// staff member always gets a status object; notes is ignored when a status object was
		// read.
		if (status == null)
		{
			status = new SCFStaffmemberStatus();
			status.setNotes(notes);
		}
		
		staffmember.setStatus(status);
		staffmember.setPhone(phone);
		staffmember.setEmail(email);
		
		return staffmember;
	
	}
}
