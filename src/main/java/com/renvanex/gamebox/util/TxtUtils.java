/*
 * Keeps the external_servers.txt list, in the same games folder, both on disk and as an in-memory
 * text copy, and hands out increasing indexes for new entries. Construction creates the file if
 * needed, reads every line into mStringBuffer and records the largest leading number as mIndex.
 * getInstance returns one shared instance until close clears it, and the next call after that
 * reads the file again. New lines go through addText, which appends to the buffer and the file
 * together, so isExist sees them without a reread.
 */
package com.renvanex.gamebox.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TxtUtils {


    private static TxtUtils mInstance;
    private File mFile;
    /**
     * Copy of the file's text with each line ending in \n; isExist searches it.
     */
    private StringBuffer mStringBuffer;

    /**
     * Highest index seen so far; getMaxIndex hands out the values after it.
     */
    private int mIndex ;

    private TxtUtils() {
        mIndex=1;
        mFile = init();
        // Must exist before readTxt runs, because readTxt appends each line to it.
        mStringBuffer = new StringBuffer();
        mIndex=readTxt();
    }

    public static TxtUtils getInstance() {
        if (mInstance == null) {

            mInstance = new TxtUtils();
        }
        return mInstance;
    }


    public File init() {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/games/com.mojang/minecraftpe");
        } else {
            file = new File(Environment.getDownloadCacheDirectory().getAbsolutePath() +
                    "/games/com.mojang/minecraftpe");

        }

        if (!file.exists()) {
            file.mkdirs();
        }

        File txtFile = new File(file, "external_servers.txt");

        if (!txtFile.exists()) {
            try {
                txtFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return txtFile;
    }

    public int readTxt() {
        // Starts at 1 and is only ever raised, so an empty file, or one with no numeric prefixes,
        // gives 1.
        int index = 1;
        if (mFile != null) {
            try {
                InputStream instream = new FileInputStream(mFile);
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line;
                    //分行读取
                    while ((line = buffreader.readLine()) != null) {
                        mStringBuffer.append(line + "\n");
                        // Example: lines starting with 3: and 7: leave index at 7.
                        int lineIndex = parseIndex(line);
                        if (lineIndex > index) {
                            index = lineIndex;
                        }
                    }
                    buffreader.close();
                    instream.close();

                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    public int parseIndex(String str) {
        if (str == null || str.length() == 0) {
            return 1;
        }
        // Example: "12:Home:host:port" splits into four parts and parseInt of "12" gives 12; a
        // first part such as "abc" throws, is logged, and falls through to 1.
        String[] strs = str.split(":");
        if (strs != null && strs.length > 0) {
            try {
                int result = Integer.parseInt(strs[0]);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    public boolean isExist(String ip) {
        boolean flag = false;
        if (mStringBuffer != null) {
            // lines are index:name:ip:port, so the address is matched whole
            flag = mStringBuffer.toString().contains(":" + ip + ":");
        }
        return flag;
    }

    public void close() {
        mStringBuffer = null;
        // Resets all state, so the next getInstance builds a new object that rereads the file;
        // isExist on this object returns false afterwards because the buffer is null.
        mIndex = 1;
        mInstance = null;
    }


    public int getMaxIndex() {
        // Increments before returning, so each call reserves a new number even if the caller never
        // writes a line: with mIndex 7 the calls return 8, then 9.
        mIndex++;
        return mIndex;
    }

    public void addText(String text) {
        try {


            // The buffer gets \n while the file gets \r\n; isExist only looks for the
            // colon-bounded address, so the differing line ends do not change its result.
            mStringBuffer.append(text + "\n");
            FileWriter fw = new FileWriter(mFile, true);
            fw.write(text);
            fw.write("\r\n");
            fw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
