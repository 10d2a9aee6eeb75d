/*
 * Keeps the app's local data as files in the app's private storage. Each file holds one
 * Java-serialized String, mostly JSON, under a name ending in ".bin". One shared instance is made
 * by setInstanceWithContext and fetched with getInstance. Writes go through writeObject, and reads
 * go through readObject, which turns any failure into an empty string. Survey progress, surveys
 * and a running list of stats events each live in their own file, and flush clears everything
 * except a set of spared names.
 */
package com.velsazo.framework.storage;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsazo.framework.R;
import com.velsazo.framework.analytics.SCFAnalyticsInterface;
import com.velsazo.framework.config.SCFConfig;
import com.velsazo.framework.messaging.SCFMessage;
import com.velsazo.framework.parsers.SCFJSONParser;
import com.velsazo.framework.survey.SCFSurvey;
import com.velsazo.framework.survey.SCFSurveyHelper;
import com.velsazo.framework.survey.SCFSurveyProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SCFFileLocalStorage
{
    /**
     * These are base names only. Callers add extension when reading or writing, and
     * deleteFileWithFileName adds it too, so these names are passed to it bare.
     */
    public static final String FILE_NAME_SURVEY_PROGRESS = "survey_progress";
    public static final String FILE_NAME_STATS = "stats";

    public final String TAG = this.getClass().getSimpleName();
    /**
     * Appended to every name this class writes. flush uses it to tell this class's files from
     * other files in the same directory.
     */
    private final String extension = ".bin";

    private final Context context;
    private final Resources resources;

    private SCFAnalyticsInterface velsaZoAnalyticsListener;

    /**
     * The constructor is protected, so instances come from setInstanceWithContext. The Resources
     * are taken once here and used to look up the file names kept as resource strings.
     */
    protected SCFFileLocalStorage(Context context)
    {
        this.context = context;
        this.resources = context.getResources();
    }

    private static SCFFileLocalStorage instance;

    /**
     * Only the first call creates the instance; later calls return it and ignore their context.
     * Until the first call, getInstance returns null.
     */
    public static SCFFileLocalStorage setInstanceWithContext(Context context)
    {
        if (instance == null)
        {
            instance = new SCFFileLocalStorage(context);
        }

        return instance;
    }

    public static SCFFileLocalStorage getInstance()
    {
        return instance;
    }

    @Nullable
    public SCFConfig getConfig()
    {
        // A missing or unreadable file makes readObject return an empty string, which the check
        // below turns into null before any parsing.
        String data = getData(resources.getString(R.string.terra_resource_config));

        if (data == null || data.isEmpty())
        {
            Log.e(TAG, "!!!unable to return config data: no local stored string");
            return null;
        }

        return SCFJSONParser.getConfigFromJSON(data);
    }

    public SCFMessage getMessage()
    {
        String data = getData(resources.getString(R.string.terra_resource_messages));
        return SCFJSONParser.getMessageFromJSON(data);
    }

    /**
     * Saving the intermediate results of a survey in a local .bin file.
     */
    public void addSurveyProgress(SCFSurveyProgress surveyProgress)
    {
        Log.v(TAG, "Starting! question_id = " + surveyProgress.getCurrentQuestionId() + " with value = " + surveyProgress.getCurrentQuestionValue());

        // The whole saved list is read from disk, updated in memory and written back whole, so
        // each call costs one full read and one full write.
        ArrayList<SCFSurveyProgress> savedSurveyProgress = getSurveyProgress();

        if (!savedSurveyProgress.isEmpty())
        {
            /**
             * Look for the previous saved entry
             */
            boolean isPreviousSaved = false;
            for (SCFSurveyProgress item : savedSurveyProgress)
            {
                Log.v(TAG, "Checking saved progress, question_id = " + item.getCurrentQuestionId() + " with value = " + item.getCurrentQuestionValue());

                // If we've found it, replace it and break, since the list was modified
                if (surveyProgress.getSurveyId() == item.getSurveyId() && surveyProgress.getCurrentQuestionId() == item.getCurrentQuestionId())
                {
                    Log.v(TAG, "Overwritten value for question_id " + surveyProgress.getCurrentQuestionId());
                    // Adding before removing moves the replaced entry to the end of the list. The
                    // list is changed inside a for-each loop, so the break is required: another
                    // iteration would throw ConcurrentModificationException.
                    savedSurveyProgress.add(surveyProgress);
                    savedSurveyProgress.remove(item);
                    isPreviousSaved = true;
                    break;
                }
            }

            // If we're here, and we haven't found any, add it
            if (!isPreviousSaved)
            {
                Log.v(TAG, "Did not find progress, Added value for question_id " + surveyProgress.getCurrentQuestionId());
                savedSurveyProgress.add(surveyProgress);
            }

        } else
        {
            Log.v(TAG, "Saved progress was empty, Added value for question_id " + surveyProgress.getCurrentQuestionId());
            savedSurveyProgress.add(surveyProgress);
        }

        // Writes the merged list back. An answer for a survey and question pair that is already
        // saved replaces the old entry instead of being added a second time.
        setSurveyProgress(savedSurveyProgress);

        Log.v(TAG, "SurveyProgress is now: ");
        for (SCFSurveyProgress item : savedSurveyProgress)
        {
            Log.v(TAG, "Reading progress on disk! question_id = " + item.getCurrentQuestionId() + " with value = " + item.getCurrentQuestionValue());
        }
    }

    /**
     * Set the survey progress
     */
    public void setSurveyProgress(ArrayList<SCFSurveyProgress> surveyProgresses)
    {
        // Gson turns the list into a JSON array string, and the file is replaced rather than
        // appended to.
        String filename = FILE_NAME_SURVEY_PROGRESS + extension;
        Gson gson = new Gson();
        String json = gson.toJson(surveyProgresses);

        writeObject(json, filename);
    }

    /**
     * Remove all survey progresses.
     */
    public void removeSurveyProgress()
    {
        // deleteFileWithFileName adds extension, so this removes the same file that
        // setSurveyProgress writes.
        deleteFileWithFileName(FILE_NAME_SURVEY_PROGRESS);
    }

    /**
     * Returns an array of SCFSurveyProgresses
     */
    public ArrayList<SCFSurveyProgress> getSurveyProgress()
    {
        // When the file is missing, readObject passes an empty string to the parser, which decides
        // what list that yields.
        return SCFJSONParser.getSurveyProgress(readObject(FILE_NAME_SURVEY_PROGRESS + extension));
    }

    /**
     * Get the temporarily saved results
     */
    public SCFSurveyProgress getSurveyProgressForQuestion(int surveyId, int questionId)
    {
        // Quick check if question has been answered
        ArrayList<SCFSurveyProgress> savedSurveyProgress = getSurveyProgress();

        if (!savedSurveyProgress.isEmpty())
        {
            for (SCFSurveyProgress item : savedSurveyProgress)
            {
                if (item.getCurrentQuestionId() == questionId)
                {
                    return item;
                }
            }
            // When no saved entry matches, a new progress for the given survey and question ids is
            // returned. It is not stored until it is passed to addSurveyProgress or
            // setSurveyProgress.
            return new SCFSurveyProgress(surveyId, questionId);
        } else
        {
            return new SCFSurveyProgress(surveyId, questionId);

        }
    }

    public SCFSurveyHelper getSurveyHelper()
    {
        // Create survey helper and add the surveys
        SCFSurveyHelper surveyHelper = new SCFSurveyHelper(this.context);
        // Reads the file that replaceSurveys writes, built from the same resource name plus
        // extension.
        surveyHelper.setSurveys(SCFJSONParser.getSurveyFromJSON(readObject(resources.getString(R.string.terra_resource_surveys) + extension), true));

        return surveyHelper;
    }

    public void deleteSurvey()
    {
        deleteFileWithFileName(resources.getString(R.string.terra_resource_surveys));
    }

    public void setStatsClient(SCFAnalyticsInterface scfAnalyticsInterface)
    {
        // This listener receives limitReached from addEventStatsArray each time the stored event
        // count reaches a multiple of five.
        this.velsaZoAnalyticsListener = scfAnalyticsInterface;
    }

    /**
     * Replace all the local Surveys into storage
     */
    public void replaceSurveys(ArrayList<SCFSurvey> surveys)
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The pattern sets how Date fields in the surveys are written into the JSON, so whatever
        // reads this file back must expect that pattern.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = gsonBuilder.create();
        String json = gson.toJson(surveys);
        String filename = resources.getString(R.string.terra_resource_surveys) + extension;

        writeObject(json, filename);
    }

    /**
     * Collect the stats based on app events
     */
    public void addEventStatsArray(JsonObject data)
    {
        // The stats file is read in full, the event is appended, and the full array is written
        // back.
        JsonArray eventsStatsArray = getStatsArray();
        eventsStatsArray.add(data);

        try
        {
            // "stats" plus extension is the same file that FILE_NAME_STATS names for flushStats
            // and flush. A write failure is only printed, and the count check below still runs on
            // the in-memory array.
            FileOutputStream fileOutput = context.openFileOutput("stats" + extension, Context.MODE_PRIVATE);
            ObjectOutputStream objectStream = new ObjectOutputStream(fileOutput);
            objectStream.writeObject(eventsStatsArray.toString());
            objectStream.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        Log.v("Stats", eventsStatsArray.size() + " is size, so module 5 is: " + (eventsStatsArray.size() % 5));

        // This fires on every fifth stored event, at sizes 5, 10, 15 and so on. After flushStats
        // deletes the file, counting starts again from one.
        if (eventsStatsArray.size() % 5 == 0)
        {
            velsaZoAnalyticsListener.limitReached();
        }
    }

    public JsonArray getStatsArray()
    {
        JsonArray array;
        FileInputStream fileInput = null;
        try
        {
            // Any exception here, including a missing file, leaves the caller with a fresh empty
            // array.
            fileInput = context.openFileInput("stats" + extension);
            ObjectInputStream objectStream = new ObjectInputStream(fileInput);
            String json = (String)objectStream.readObject();

            array = new Gson().fromJson(json, JsonArray.class);

        } catch (Exception e)
        {
            array = new JsonArray();
        } finally
        {
            closeQuietly(fileInput);
        }

        return array;
    }

    /**
     * Removes the stats and starts fresh
     */
    public void flushStats()
    {
        // Deletes the stats file, so the next addEventStatsArray starts from an empty array.
        deleteFileWithFileName(FILE_NAME_STATS);
    }

    public String getData(String name)
    {
        Log.e("----SCFFileLocalStorage", "getData: filename=" + name + extension);
        return readObject(name + extension);
    }

    public void storeData(String data, String name)
    {
        Log.e("----SCFFileLocalStorage", "storeData: filename=" + name + extension);
        writeObject(data, name + extension);
    }

    public void storeObject(Object object, String name)
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Gson gson = gsonBuilder.create();
        String json = gson.toJson(object);
        writeObject(json, name + extension);
    }

    private boolean deleteFileWithFileName(String fileName)
    {
        // Slashes are stripped to match the name writeObject used, and extension is then added.
        // The method returns false when no such file exists or it cannot be deleted.
        String file = fileName.replace("/", "");
        return this.context.deleteFile(file + extension);
    }

    public void deleteImages()
    {
        // Only entries directly inside the private images directory are deleted. A subdirectory
        // that is not empty stays, because File.delete does not remove its contents.
        for (File tempFile : this.context.getDir("images", Context.MODE_PRIVATE).listFiles())
        {
            Boolean isDeleted = tempFile.delete();

            Log.i(TAG, "Deleting images, image " + tempFile.getPath() + " is deleted? " + isDeleted);
        }
    }

    private void writeObject(String object, String filename)
    {
        try
        {
            // Context.openFileOutput rejects names containing a path separator, so slashes are
            // removed. readObject and deleteFileWithFileName strip them the same way, so all three
            // reach the same file.
            filename = filename.replace("/", "");
            // MODE_PRIVATE overwrites any existing file of that name. A failure is only logged, so
            // callers cannot tell that nothing was saved.
            FileOutputStream fileOutput = context.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream objectStream = new ObjectOutputStream(fileOutput);
            objectStream.writeObject(object);
            objectStream.close();

        } catch (Exception e)
        {
            Log.e(TAG, "Could not write filename: " + filename);
        }
    }

    private String readObject(String filename)
    {
        // Returned whenever reading fails, so an empty string stands for a missing or unreadable
        // file. Callers such as getConfig check for it.
        String object = "";
        FileInputStream fileInput = null;

        try
        {
            filename = filename.replace("/", "");
            Log.i(TAG, "Reading file: " + filename);
            fileInput = context.openFileInput(filename);

            ObjectInputStream objectStream = new ObjectInputStream(fileInput);

            return (String)objectStream.readObject();
        } catch (Exception e)
        {
            Log.e(TAG, "Could not read filename: " + filename + ", returning empty");
            e.printStackTrace();
        } finally
        {
            closeQuietly(fileInput);
        }

        return object;
    }

    /**
     * A close error is logged and swallowed, so it never replaces the value already read or the
     * fallback.
     */
    private void closeQuietly(FileInputStream stream)
    {
        if (stream != null)
        {
            try
            {
                stream.close();
            } catch (Exception e)
            {
                Log.e(TAG, "Could not close input stream");
            }
        }
    }

    /**
     * Flush our storage data: every stored file goes, the user's answers under any name included,
     * but the institution's config, content, dynamic content and messages, the survey progress and
     * the stats, which are spared.
     */
    public void flush()
    {
        String[] spared = {resources.getString(R.string.terra_resource_config), resources.getString(R.string.terra_resource_content),
                resources.getString(R.string.terra_resource_dynamic_content), resources.getString(R.string.terra_resource_messages),
                FILE_NAME_SURVEY_PROGRESS, FILE_NAME_STATS};

        for (String file : context.fileList())
        {
            // Only this storage's files; a spared name also spares the files stored under it with a
            // suffix, such as "content_study_progress" or "dynamic_content_" + page id.
            boolean isSpared = !file.endsWith(extension);
            // For example, "stats.bin" starts with FILE_NAME_STATS and stays, and a name without
            // extension, such as one ending in ".png", stays too. Any other name ending in ".bin"
            // that starts with none of these names is deleted.
            for (String name : spared)
            {
                isSpared |= file.startsWith(name);
            }

            if (!isSpared)
            {
                context.deleteFile(file);
            }
        }
    }
}
