/*
 * Writes SDK log entries, but only while loggingEnabled is set in the shared settings.
 * logException appends a line made of the SDK info, API level, a timestamp and the stack trace to
 * the MagnetLogger file. It holds MagnetLogger's lock while writing so concurrent writers don't
 * interleave, and the two message methods hand their text to MagnetLogger.writeLog. A failure
 * inside logging is swallowed after one logcat error line.
 */
package ir.priraro.sdk;

import android.os.Build;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

final class Logger {
  static void logException(Exception e) {
    if (MagnetSDK.getSettings().loggingEnabled) {
      try {
        String stackTrace = Log.getStackTraceString(e);

        Calendar cal = Calendar.getInstance();
        Date time = cal.getTime();
        // A fixed UK locale keeps the digits and the timestamp layout the same on every device.
        SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.UK);
        String currentTime = date.format(time);

        stackTrace = SdkUtils.getSdkInfo() + " - " + Build.VERSION.SDK_INT + " - " + currentTime + " -- " + stackTrace + "\n";

        synchronized (MagnetLogger.INSTANCE.lock) {
          BufferedWriter bw = new BufferedWriter(new FileWriter(MagnetLogger.getLogFile(), true));
          try {
            bw.append(stackTrace);
            bw.newLine();
          } finally {
            bw.close();
          }
        }
      } catch (Exception ex) {
        Log.e("Magnet SDK", "internal log management error.");
      }
    }
  }

  static void logMessage(String message) {
    if (MagnetSDK.getSettings().loggingEnabled) {
      try {
        MagnetLogger.writeLog(message);
      } catch (Exception ex) {
        Log.e("Magnet SDK", "internal log management error.");
      }
    }
  }

  static void logError(String message) {
    if (MagnetSDK.getSettings().loggingEnabled) {
      try {
        MagnetLogger.writeLog(message);
      } catch (Exception ex) {
        Log.e("Magnet SDK", "internal log management error.");
      }
    }
  }
}
