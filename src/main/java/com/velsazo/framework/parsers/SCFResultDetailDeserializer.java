/*
 * Converts a result-statistics JSON object into SCFResultDetail using only direct Gson calls,
 * without the SCFDeserializer helper. mean, top20 and total_participants fall back to zero when
 * they are absent or null. The distribution object becomes a list of string key/value pairs.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsazo.framework.results.SCFResultDetail;
import com.velsazo.framework.timetable.SCFKeyValue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class SCFResultDetailDeserializer implements JsonDeserializer<SCFResultDetail>
{
	@Override
	public SCFResultDetail deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		JsonObject jsonObject = json.getAsJsonObject();
		Gson gson = new Gson();
		SCFResultDetail resultDetail = new SCFResultDetail();
		
		// The Float from Gson is unboxed into a primitive, and the 0 branch gives 0.0 when the key
		// is missing or holds JSON null.
		float mean = jsonObject.has("mean") && !jsonObject.get("mean").isJsonNull() ? gson.fromJson(jsonObject.get("mean"), Float.class) : 0;
		float top20 = jsonObject.has("top20") && !jsonObject.get("top20").isJsonNull() ? gson.fromJson(jsonObject.get("top20"), Float.class) : 0;
		int totalParticipants = jsonObject.has("total_participants") && !jsonObject.get("total_participants").isJsonNull() ? gson.fromJson(jsonObject.get("total_participants"), Integer.class) : 0;
		ArrayList<SCFKeyValue> keyvalues = new ArrayList<SCFKeyValue>();
		
		resultDetail.setMean(mean);
		resultDetail.setTop20(top20);
		resultDetail.setTotalParticipants(totalParticipants);
		
		// Only key presence is tested, and setDistribution is called only inside this branch, so
		// without a distribution key the detail keeps whatever distribution it was constructed
		// with.
		if (jsonObject.has("distribution"))
		{
			JsonObject distributionGrades = jsonObject.getAsJsonObject("distribution");
			
			for (Map.Entry<String, JsonElement> distribitionEntry : distributionGrades.entrySet())
			{
				SCFKeyValue kv = new SCFKeyValue();
				
				kv.setKey(distribitionEntry.getKey());
				// Pairs follow the JSON object's entry order, and each value is converted to text,
				// so {"6": 12} yields the pair ("6", "12").
				kv.setValue(distribitionEntry.getValue().getAsString());
				
				keyvalues.add(kv);
			}
			
			resultDetail.setDistribution(keyvalues);
		}
		
		return resultDetail;
	}
}
