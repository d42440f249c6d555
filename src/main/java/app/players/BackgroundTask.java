/*
 * Runs one of two jobs, picked by which constructor built it. For a RoundDialog, it builds a
 * spoken prompt from the dialog's visible options and opens the platform speech recognizer with
 * request code 1. For a BillingManager and Purchase, it sends the purchase JSON over a socket,
 * reads the whole reply and posts the outcome through BillingManager.handler. first and second
 * hold the constructor arguments as plain Objects, and run casts them back according to mode, so
 * each mode must stay paired with its argument types.
 */
package app.players;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

import com.android.billingclient.api.Purchase;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import payments.BillingManager;
import util.Logger;
import su.privovex.android.poker.Application;
import su.privovex.android.poker.R;

public final class BackgroundTask implements Runnable {

  /**
   * 0 selects the speech branch; any other value falls to the default branch, the purchase send.
   */
  public final int mode;
  public final Object first;
  public final Object second;

  public BackgroundTask(BillingManager billingManager, Purchase events) {
    this.mode = 1;
    this.first = billingManager;
    this.second = events;
  }

  public BackgroundTask(RoundDialog roundDialog, Context context) {
    this.mode = 0;
    this.first = roundDialog;
    this.second = context;
  }

  @Override
  public final void run() {
    switch (mode) {
    case 0:
      RoundDialog roundDialog = (RoundDialog) first;
      Context context = (Context) second;
      // The prompt begins with the name of the player whose turn the dialog's round is for, then
      // lists the index of each visible card button, e.g. "Name: 0 1 2 3 ".
      GameSession game = roundDialog.store.currentGame;
      StringBuilder promt = new StringBuilder();
      promt.append(game.getRotatedPlayer(roundDialog.round).name).append(": ");
      for (int i = 0; i < roundDialog.cardButtons.length; i++) {
        if (roundDialog.cardButtons[i].getVisibility() == View.VISIBLE) {
          promt.append(i).append(' ');
        }
      }
      // The capillary switch is named only when it is shown and still changeable; the dark and
      // penalty switches only need to be visible.
      if (roundDialog.capillarySwitch.getVisibility() == View.VISIBLE && roundDialog.capillarySwitch.isEnabled()) {
        promt.append(context.getString(R.string.capillary_name).toLowerCase()).append(", ");
      }
      if (roundDialog.darkSwitch.getVisibility() == View.VISIBLE) {
        promt.append(context.getString(R.string.dark_name).toLowerCase()).append(", ");
      }
      if (roundDialog.penaltySwitch.getVisibility() == View.VISIBLE) {
        promt.append(context.getString(R.string.penalty).toLowerCase()).append(", ");
      }
      // Free-form recognition in the device's default language, with a 5 000 ms silence hint and
      // the built prompt as the recognizer's text.
      Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM).putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag()).putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 5_000).putExtra(RecognizerIntent.EXTRA_PROMPT, promt.toString());
      // With no current activity nothing is launched and no listener is registered.
      Activity currentActivity = Application.currentActivity;
      if (currentActivity != null) {
        try {
          currentActivity.startActivityForResult(intent, 1);
          // Reached only if startActivityForResult did not throw, so a device without a recognizer
          // leaves no listener behind; key 1 matches the request code.
          Application.instance.resultListeners.put(1, roundDialog);
        } catch (ActivityNotFoundException e) {
          Logger.show(Application.instance.getString(R.string.no_application_recognize_speech));
        }
      }
      break;
    default:
      BillingManager billingManager = (BillingManager) first;
      Purchase events = (Purchase) second;
      // Stays null when the connection fails or the server replies with nothing, and the callback
      // is still posted with null.
      String result = null;
      // The host comes from the "poker.server" system property, with a fallback;
      // try-with-resources closes the socket on every path, and reads give up after 10 s without
      // data.
      try (Socket socket = new Socket(System.getProperty("poker.server", "server.example"), 3_236)) {
        socket.setSoTimeout(10_000);
        String s = events.a;
        // The developerPayload field is stripped before sending; if the string is not valid JSON
        // it is sent unchanged.
        try {
          JSONObject newJSONObject = new JSONObject(s);
          newJSONObject.remove("developerPayload");
          s = newJSONObject.toString();
        } catch (JSONException e) {
          e.printStackTrace();
        }
        OutputStream os = socket.getOutputStream();
        os.write(s.getBytes());
        os.flush();
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
          InputStream is = new BufferedInputStream(socket.getInputStream(), 1_024);
          byte[] buffer = new byte[1_024];
          int len;
          // Reads until end of stream, so the server must close its side; a read timeout throws an
          // IOException, skipping the assignment to result.
          while ((len = is.read(buffer)) >= 0) {
            if (len > 0) {
              baos.write(buffer, 0, len);
            }
          }
          if (baos.size() > 0) {
            result = baos.toString("UTF-8");
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
        // Any IOException here, including a timeout, shows the no-internet message before the
        // callback below is still posted.
        billingManager.showMessage(R.string.internet_not_available);
      }
      BillingManager.handler.post(new androidx.emoji2.text.e_2(billingManager, result, events));
      break;
    }
  }
}
