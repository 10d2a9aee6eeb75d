/*
 * Maps a timetable event JSON object onto SCFEvent. Scalar fields go through the inherited
 * null-safe helper. Start and end dates are parsed as UTC and set only when parsing yields a
 * value. Student sets, lecturers and locations are bound by a separate default Gson. The location
 * array is then flattened by createLocations and createBuildings into display strings, with "-"
 * standing for nothing to show.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.framework.timetable.SCFLocation;
import com.velsazo.framework.timetable.SCFRoom;
import com.velsazo.framework.utils.SCFDateTime;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

public class SCFEventDeserializer extends SCFDeserializer implements JsonDeserializer<SCFEvent>{
    @Override
    public SCFEvent deserialize(JsonElement root, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        JsonObject jsonObject = root.getAsJsonObject();
        Gson     gson = new Gson();
        SCFEvent evt = new SCFEvent();

        evt.setId((Integer) getValueFromJsonObjectCheckForNull(jsonObject, "id", Integer.class));
        // A missing start_date reaches the parser as "", and only a non-null parse result is
        // stored, so the event's start date stays unset otherwise; the end date below works the
        // same way.
        DateTime stDate = SCFDateTime.parseDateTimeInUTC((String)getValueFromJsonObjectCheckForNull(jsonObject, "start_date", String.class));
        if (stDate!=null)
            evt.setStartDate(stDate);
        DateTime enDate = SCFDateTime.parseDateTimeInUTC((String)getValueFromJsonObjectCheckForNull(jsonObject, "end_date", String.class));
        if (enDate!=null)
            evt.setEndDate(enDate);
        evt.setNameShort((String)getValueFromJsonObjectCheckForNull(jsonObject, "short_name", String.class));
        String nameLong = (String)getValueFromJsonObjectCheckForNull(jsonObject, "long_name", String.class);
        evt.setNameLong(nameLong!=null?nameLong:"");
        evt.setActivityTypeName((String)getValueFromJsonObjectCheckForNull(jsonObject, "type_name", String.class));
        evt.setNotes((String)getValueFromJsonObjectCheckForNull(jsonObject, "notes", String.class));
        evt.setDescription((String)getValueFromJsonObjectCheckForNull(jsonObject, "description", String.class));
        evt.setStatus((String)getValueFromJsonObjectCheckForNull(jsonObject, "status", String.class));
        evt.setHighlighted(Boolean.TRUE.equals(getValueFromJsonObjectCheckForNull(jsonObject, "highlighted", Boolean.class)));
        // Absent student_sets or lecturers arrays yield null String arrays, not empty ones.
        evt.setAttendees(gson.fromJson(jsonObject.getAsJsonArray("student_sets"), String[].class));
        evt.setInvitees(gson.fromJson(jsonObject.getAsJsonArray("lecturers"), String[].class));
        JsonArray jsonLocArray = jsonObject.getAsJsonArray("locations");
        // An empty locations array is treated like a missing one, so the array is null and both
        // display strings become "-".
        SCFLocation[] locArray = (jsonLocArray != null && jsonLocArray.size()>0? gson.fromJson(jsonLocArray, SCFLocation[].class):null);
        evt.setLocationArray(locArray);
        evt.setLocations(this.createLocations(locArray));
        evt.setBuildings(this.createBuildings(locArray));
        return evt;
    }

    /**
     * Joins every room name from every location, in order, with ", "; for example, locations with
     * rooms [A, B] and [C] give "A, B, C". locCount counts rooms across all locations, so the
     * separator goes before every room after the first overall.
     */
    public String createLocations(SCFLocation[] locArray){


        if(locArray!=null &&locArray.length>0){
            String finalRoomStr ="";

            int locCount =0;
            for(SCFLocation loc: locArray){

                SCFRoom[] roomArray = loc.getRooms();

                    for (SCFRoom room : roomArray){
                        if(locCount >=1){
                            finalRoomStr += ", ";
                        }

                        finalRoomStr += room.getName();
                        locCount++;
                    }
            }

            return finalRoomStr;

        }else{

            return "-";

        }
    }

    /**
     * Joins each location's building with ", "; for example, buildings X and Y give "X, Y". Only
     * the first location's building is checked, and if it is null or empty the result is "-" even
     * when later locations name a building.
     */
    public String createBuildings(SCFLocation[] locArray){

        String finalBldgStr ="";
        if(locArray!=null && locArray.length>0){
             int bldgCount = 0;
            if(locArray[0].getBuilding()!=null &&
                    !locArray[0].getBuilding().equals("")){
                for(SCFLocation loc : locArray){
                    if(bldgCount >=1){
                        finalBldgStr += ", ";
                    }
                     finalBldgStr += loc.getBuilding();
                    bldgCount++;
                }

                return finalBldgStr;
            }
        }

        return "-";
    }
}
