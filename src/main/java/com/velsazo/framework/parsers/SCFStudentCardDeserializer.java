/*
 * Assembles a StudentCard from a student JSON object. Scalar personal and study fields come
 * through the inherited SCFDeserializer helper. barcode and photo are mapped by plain Gson only
 * when present and non-null. The study_programme and internship arrays are mapped into typed
 * lists. The card-level barcode is then copied onto each study programme before everything is set
 * on the card.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velsazo.framework.user.StudentBarcode;
import com.velsazo.framework.user.StudentCard;
import com.velsazo.framework.user.StudentCardInternship;
import com.velsazo.framework.user.StudentCardPhoto;
import com.velsazo.framework.user.StudentCardStudyProgramme;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SCFStudentCardDeserializer extends SCFDeserializer implements JsonDeserializer<StudentCard>
{
	
	@Override
	public StudentCard deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		StudentCard studentCard = new StudentCard();
		JsonObject jsonObject = json.getAsJsonObject();
		
		String givenName = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "given_name", String.class);
		String surName = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "surname", String.class);
		String collegeYear = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "college_year", String.class);
		String dateOfBirth = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "date_of_birth", String.class);
		String studentNumber = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "studentnumber", String.class);
		String endDate = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "end_date_study", String.class);
		String location = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "location", String.class);
		String faculty = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "faculty", String.class);
		String learningTrack = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "learning_track", String.class);
		String level = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "level", String.class);
		String advisor = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "academic_advisor", String.class);
		String telephoneNumber = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "telephone_number", String.class);
		String emailAddress = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "email_address", String.class);
		String address = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "address", String.class);
		String postalCode = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "postal_code", String.class);
		String city = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "city", String.class);
		StudentBarcode barcode = (jsonObject.has("barcode") && !jsonObject.get("barcode").isJsonNull()) ? new Gson().fromJson(jsonObject.get("barcode"), StudentBarcode.class) : null;
		
		StudentCardPhoto studentCardPhoto = (jsonObject.has("photo") && !jsonObject.get("photo").isJsonNull()) ? new Gson().fromJson(jsonObject.get("photo"), StudentCardPhoto.class) : null;
		
		ArrayList<StudentCardStudyProgramme> studyProgrammeArray = new ArrayList<StudentCardStudyProgramme>();
		ArrayList<StudentCardInternship> internshipArray = new ArrayList<StudentCardInternship>();
		
		// Both lists share one try block. A malformed study_programme therefore skips the
		// internship parse as well, and both keep their empty starting lists. A malformed
		// internship after a good study_programme leaves only the internships empty.
		try
		{
			// The anonymous TypeToken subclass keeps the generic element type available at
			// runtime, so Gson builds StudentCardStudyProgramme objects rather than untyped maps.
			studyProgrammeArray = new Gson().fromJson(jsonObject.get("study_programme"), new TypeToken<List<StudentCardStudyProgramme>>()
			{
			}.getType());
			internshipArray = new Gson().fromJson(jsonObject.get("internship"), new TypeToken<List<StudentCardInternship>>()
			{
			}.getType());
		}
		catch (JsonSyntaxException e)
		{
			// No need to do anything with that here.
		}
		
		// Gson returns null when the key is missing or holds JSON null, so the list is replaced
		// with an empty one before the loop; internshipArray has no such replacement and can be
		// stored as null.
		if (studyProgrammeArray == null)
		{
			studyProgrammeArray = new ArrayList<StudentCardStudyProgramme>();
		}
		
		// Every programme receives the same barcode reference, which is null when the card has no
		// barcode.
		for (StudentCardStudyProgramme scsp : studyProgrammeArray)
		{
			scsp.setBarcode(barcode);
		}
		
		studentCard.setStudyprogramme(studyProgrammeArray);
		studentCard.setInternship(internshipArray);
		studentCard.setGivenName(givenName);
		studentCard.setSurname(surName);
		studentCard.setCollegeYear(collegeYear);
		studentCard.setDateOfBirth(dateOfBirth);
		studentCard.setStudentNumber(studentNumber);
		studentCard.setPhoto(studentCardPhoto);
		studentCard.setTelephoneNumber(telephoneNumber);
		studentCard.setEmail(emailAddress);
		studentCard.setAddress(address);
		studentCard.setPostalCode(postalCode);
		studentCard.setResidence(city);
		
		return studentCard;
	}
}
