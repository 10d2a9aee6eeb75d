/*
 * Maps one news article object to SCFNews. Scalar fields come through the inherited null-checking
 * helper; the highlighted flag is turned into a Boolean; the categories array is read into a
 * String[] with a plain Gson. The publish date is stored as the raw string, not parsed into a
 * Date.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsazo.framework.news.SCFNews;

import java.lang.reflect.Type;

/**
 * News deserializer to parse JSON to Java objects
 */
public class SCFNewsDeserializer extends SCFDeserializer implements JsonDeserializer<SCFNews> {

    @Override
    public SCFNews deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A plain Gson is enough here because it only reads a String[]; a new one is created for
        // every article.
        Gson gson = new Gson();

        SCFNews feedPost = new SCFNews();

        JsonObject jsonObject = json.getAsJsonObject();

        int articleId = (Integer) this.getValueFromJsonObjectCheckForNull(jsonObject, "id", Integer.class);
        String title = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "title", String.class);
        String subTitle = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "sub_title", String.class);
        String description = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "description", String.class);
        String imageUrl = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "image_url", String.class);
        String datePublished = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "date_published", String.class);
        String author = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "author", String.class);
        // The helper's value is turned into text and parsed again: parseBoolean returns true only
        // for "true" in any letter case, so a helper value of false, or any other text, gives
        // false.
        Boolean highlited = Boolean.parseBoolean((this.getValueFromJsonObjectCheckForNull(jsonObject, "highlighted", Boolean.class).toString()));
        // When "categories" is absent, getAsJsonArray returns null and Gson's fromJson returns
        // null for a null element, so the article's category array is null rather than empty.
        JsonArray categories = jsonObject.getAsJsonArray("categories");
        String[] categoryArr = gson.fromJson(categories, String[].class);

        feedPost.setId(articleId);
        feedPost.setTitle(title);
        feedPost.setSubTitle(subTitle);
        feedPost.setDescription(description);
        feedPost.setImageUrl(imageUrl);
        feedPost.setDatePublished(datePublished);
        feedPost.setAuthor(author);
        feedPost.setHighlighted(highlited);
        feedPost.setCategory(categoryArr);

        return feedPost;
    }
}
