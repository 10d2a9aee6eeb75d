/*
 * Maps a calendar event JSON object onto SCFEventCalendar. Plain text fields and the id go through
 * the inherited helper, so missing values become "" or 0 rather than null. Registration data is
 * read only when the allows_registration key is present. Its four date strings are parsed as UTC,
 * and an empty string is stored as a null date. Categories are bound as a String array by a
 * separate default Gson, and date_published stays an unparsed string.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsazo.framework.eventcalendar.SCFEventCalendar;
import com.velsazo.framework.utils.SCFDateTime;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

public class SCFEventCalendarDeserializer extends SCFDeserializer implements JsonDeserializer<SCFEventCalendar>{

    @Override
    public SCFEventCalendar deserialize(JsonElement root, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException{
        Gson gson = new Gson();
        SCFEventCalendar event = new SCFEventCalendar();


        JsonObject jsonObject = root.getAsJsonObject();
        // The cast relies on the helper returning an Integer for Integer.class, either the parsed
        // value or 0 when id is missing.
        int id = (Integer)(getValueFromJsonObjectCheckForNull(jsonObject, "id",Integer.class));
        String title = (String)(getValueFromJsonObjectCheckForNull(jsonObject, "title",String.class));
        String subTitle = (String)(getValueFromJsonObjectCheckForNull(jsonObject, "sub_title",String.class));
        String description = (String)(getValueFromJsonObjectCheckForNull(jsonObject, "description",String.class));
        String imageUrl = (String)(getValueFromJsonObjectCheckForNull(jsonObject, "image_url",String.class));
        String url = (String)(getValueFromJsonObjectCheckForNull(jsonObject, "url",String.class));
        String externalUrl = (String)(getValueFromJsonObjectCheckForNull(jsonObject, "external_url",String.class));
        // JsonObject.has is true even when the value is JSON null, so the block runs in that case
        // too; when the key is absent, no registration setter is called and those fields are left
        // untouched.
        if(jsonObject.has("allows_registration")){

            // A missing Boolean comes back from the helper as "", and Boolean.TRUE.equals turns
            // that into false instead of failing a cast.
            boolean allowsRegistration = Boolean.TRUE.equals(getValueFromJsonObjectCheckForNull(jsonObject, "allows_registration",Boolean.class));
            boolean allowsDeregistration = Boolean.TRUE.equals(getValueFromJsonObjectCheckForNull(jsonObject, "allows_deregistration",Boolean.class));
            String registrationStartDate = (String)(getValueFromJsonObjectCheckForNull(jsonObject, "registration_start_date",String.class));
            String registrationEndDate = (String)(getValueFromJsonObjectCheckForNull(jsonObject, "registration_end_date",String.class));
            boolean isRegistered = Boolean.TRUE.equals(getValueFromJsonObjectCheckForNull(jsonObject, "is_registered",Boolean.class));
            String eventStartDate = (String)(getValueFromJsonObjectCheckForNull(jsonObject, "event_start_date",String.class));
            String eventEndDate = (String)(getValueFromJsonObjectCheckForNull(jsonObject, "event_end_date",String.class));
            // An empty string here means the helper found no value, so the date is stored as null;
            // any other text goes to the UTC parser.
            if(!registrationStartDate.equals("")) {
                DateTime regStartDate = SCFDateTime.parseDateTimeInUTC(registrationStartDate);
                event.setRegistrationStartDate(new DateTime(regStartDate));
            }else{
                event.setRegistrationStartDate(null);
            }

             if(!registrationEndDate.equals("")){
                 DateTime regEndDate = SCFDateTime.parseDateTimeInUTC(registrationEndDate);
                 event.setRegistrationEndDate(new DateTime(regEndDate));
             }else{
                 event.setRegistrationEndDate(null);
             }

             if(!eventStartDate.equals("")){
                 DateTime evntStartDate = SCFDateTime.parseDateTimeInUTC(eventStartDate);
                 event.setEventStartDate(new DateTime(evntStartDate));
             }else{
                 event.setEventStartDate(null);
             }

             if(!eventEndDate.equals("")){
                 DateTime evntEndDate = SCFDateTime.parseDateTimeInUTC(eventEndDate);
                 event.setEventEndDate(new DateTime(evntEndDate));
             }else{
                 event.setEventEndDate(null);
             }
             event.setRegistrationAllowed(allowsRegistration);
             event.setDeRegistrationAllowed(allowsDeregistration);
             event.setRegistered(isRegistered);

        }

        // The published date is kept as raw text, unlike the registration and event dates above.
        String datePublished = (String)(getValueFromJsonObjectCheckForNull(jsonObject, "date_published",String.class));
        String author = (String)(getValueFromJsonObjectCheckForNull(jsonObject, "author",String.class));
        // getAsJsonArray gives null when categories is absent, and Gson then returns a null array,
        // so the category can be null.
        String[] categories =gson.fromJson(jsonObject.getAsJsonArray("categories"),String[].class);

        event.setId(id);
        event.setTitle(title);
        event.setSubTitle(subTitle);
        event.setDescription(description);
        event.setImageUrl(imageUrl);
        event.setUrl(url);
        event.setExternalUrl(externalUrl);
        event.setDatePublished(datePublished);
        event.setAuthor(author);
        event.setCategory(categories);


        return event;
    }
}
