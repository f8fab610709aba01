/*
 * Keeps an on-disk SDK log as an enum singleton. init resolves two files in the SDK storage
 * directory. If the log already exists, init copies it into the send file, deletes it and starts a
 * LogSender, so entries written before this init are handed off for sending. writeLog appends
 * timestamped lines and readSendLog returns the send file's contents. Both use the files init
 * assigns, so init must run first.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

enum  MagnetLogger
{

	INSTANCE;
	private File logFile;
	private File sendLogFile;
	/**
	 * Shared by init's copy, deleteLogFile and writeLog so appends, the copy and the delete do not
	 * interleave.
	 */
	Object lock = new Object();

	static File getLogFile () { return INSTANCE.logFile; }

	static void init(Context context)
	{
		try {
			INSTANCE.logFile = new File (SdkUtils.getStorageDir(context).toString() + File.separator + "MagnetLog.txt");
			INSTANCE.sendLogFile = new File (SdkUtils.getStorageDir(context).toString() + File.separator + "MagnetToSendLog.txt");
		} catch (Exception e) {
			// If the storage directory cannot be resolved, logging is turned off for the whole SDK
			// and no files are assigned.
			MagnetSDK.getSettings().loggingEnabled = false;
			return;
		}
		boolean fileExists = (INSTANCE.logFile != null) ? INSTANCE.logFile.exists() : false;
        if(fileExists == false)
        {
            try {
                INSTANCE.logFile.createNewFile();
            } catch (IOException e){
                Logger.logException(e);
            }
        }else
        {
            //This log file already exists

            try {

                if(INSTANCE.sendLogFile.exists() == false)
                {
                    INSTANCE.sendLogFile.createNewFile();
                }

                FileChannel sourceChannel = null;
                FileChannel destChannel = null;

                synchronized (INSTANCE.lock)
                {
                    try {
                        sourceChannel = new FileInputStream(INSTANCE.logFile).getChannel();
                        // FileOutputStream truncates the send file, so its contents are replaced
                        // by the current log rather than added to.
                        destChannel = new FileOutputStream(INSTANCE.sendLogFile).getChannel();
                        // Copies, from position 0, the byte count the log had when measured here.
                        destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
                    }
                    finally {
                        if(sourceChannel != null) {
                            sourceChannel.close();
                        }
                        if(destChannel != null) {
                            destChannel.close();
                        }
                    }
                }

                deleteLogFile();

                LogSender sender = new LogSender();
                sender.send(context);
            } catch (IOException e)
            {
                // Any I/O failure in this branch returns early and skips both the delete and the
                // send.
                return;
            }
        }
	}

	private static boolean deleteLogFile ()
	{
		synchronized (INSTANCE.lock)
		{
			if(INSTANCE.logFile != null)
			{
				return INSTANCE.logFile.delete();
			}
		}
		return false;
	}

	static void writeLog(final String message) throws Exception
	{
		Date date = Calendar.getInstance().getTime();
		// Locale.UK fixes the digit style regardless of device locale; each line has the form
		// version - API level - timestamp -- message.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.UK);

        String currentDateTime = dateFormat.format(date);

        String sdkVer = SdkUtils.getSdkVersion();
        String result = sdkVer + " - " + Build.VERSION.SDK_INT + " - " + currentDateTime + " -- " + message + "\n";

      synchronized (INSTANCE.lock)
      {

          //append mode
          BufferedWriter bw = new BufferedWriter(new FileWriter(INSTANCE.logFile, true));
          try
          {
              // FileWriter in append mode creates the log file if it is missing and writes to its
              // end.
              bw.append(result);
              bw.newLine();
          } finally
          {
              bw.close();
          }
      }
	}

	static String readSendLog() throws IOException
	{
        // The buffer is sized from the file length cast to int, and the bytes are decoded with the
        // platform default charset.
        int logFileSize = (int)INSTANCE.sendLogFile.length();
        byte[] bytes = new byte[logFileSize];

        FileInputStream fis = new FileInputStream(INSTANCE.sendLogFile);
        try
        {
            fis.read(bytes);
        } finally
        {
            fis.close();
        }
        return new String(bytes);
	}
}
