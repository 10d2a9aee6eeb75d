package com.velsazo.framework.messaging;

import android.app.Activity;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFTerraApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFDialogs;

import java.util.Date;
import java.util.HashMap;

/**
 * Shows server messages as dialogs on the given activity, requesting a type again only after 30
 * minutes have passed.
 */
public class SCFMessaging {

  private Activity activity;

  public SCFMessaging(Activity activity) {
    if (this.activity == null) {
      this.activity = activity;
    }
  }

  /**
   * Check if a message request of a certain type is necessary
   *
   * @param type The type of the message used to make a request for, also the key of the stored
   *                     request date
   */
  public void checkForMessageWithType(int type) {
    if (isMessageRequestDateExpired(type)) {
      makeRequestToGetMessageWithType(type);
    }
  }

  /**
   * Check if the last request of the specified type of message has passed the time allowed to make
   * another request
   *
   * @param type The type used to get the date last time retrieved
   * @return A boolean with whether the time to allow the request was passed
   */
  private boolean isMessageRequestDateExpired(int type) {

    Date currentDate = new Date();
    Date requestedDate = SCFPreferencesLocalStorage.getInstance().getMessageRequestDate(type);
    long differenceInMilliseconds = currentDate.getTime() - requestedDate.getTime();
    int minutes = 30;
    // 30 minutes is 1,800,000 ms, well inside int range; a gap of exactly that much already counts
    // as expired.
    return differenceInMilliseconds >= minutes * 60 * 1000;
  }

  /**
   * Make the network operation request for the type of message specified
   *
   * @param type A identifier used to specify the type of message requested from the server
   */
  public void makeRequestToGetMessageWithType(int type) {
    // Request the message with the specified type
    HashMap<String, String> parameters = new HashMap<>();
    parameters.put("type", String.valueOf(type));
    // The request date is stored only on a non-null success, so a failed request leaves the check
    // expired and the next call retries. Always from the server (2): the cache keeps one message
    // for all types.
    SCFTerraApi.getInstance().useSync(false).getRequest("messages", ForceLoad.HARD_FORCE, parameters,
        new SCFInstitutionResponseHandler() {
          @Override
          public void onSuccess(Object... args) {
            // Relies on the handler passing the SCFMessage as the first argument.
            SCFMessage message = (SCFMessage) args[0];
            if (message != null) {
              // Stored under the type the server returned, which is the key
              // isMessageRequestDateExpired later reads.
              SCFPreferencesLocalStorage.getInstance()
                  .storeMessageRequestDate(new Date(), message.getType());

              SCFMessage oldMessage = SCFFileLocalStorage.getInstance().getMessage();

              /*
              Show the new message if it differs from the stored one, otherwise the stored one
               */
              if (oldMessage != null && !message.isEqualToMessage(oldMessage)) {
                SCFDialogs.getInstance().showDialogMessage(activity, message.getTitle(),
                    message.getDescription());
              } else if (oldMessage != null) {
                SCFDialogs.getInstance().showDialogMessage(activity, oldMessage.getTitle(),
                    oldMessage.getDescription());
              } else {
                SCFDialogs.getInstance()
                        .showDialogMessage(activity, message.getTitle(), message.getDescription());
              }

            }
          }

          @Override
          public void onStart() {

          }

          @Override
          public void onComplete() {

          }

          @Override
          public void onFailure(String response, boolean hasCredentialsError) {

          }
        });
  }

}
