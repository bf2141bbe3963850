/*
 * Reads the options.txt settings file from a fixed games folder on storage into an OptionsVO. It
 * writes single changed values back by rewriting the whole file from that object. Construction
 * runs init, which creates the folder and an empty file if needed, and then readTxt, which loads
 * them; mFile must be set before readTxt runs. getInstance builds a fresh object on every call, so
 * each caller gets values freshly read from disk rather than shared cached state. The two write
 * methods change one field in mOptionsVO, then replace the file's content with that object's
 * toString text followed by a line break.
 */
package com.renvanex.gamebox.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;

import com.renvanex.gamebox.vo.OptionsVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OptionsTxtUtils {


    /**
     * Holds the last object handed out by getInstance; each call overwrites it, close clears it,
     * and nothing in this class reads it back.
     */
    private static OptionsTxtUtils mInstance;
    private File mFile;
    /**
     * In-memory copy of the file's values; each write method serializes all of it, so it has to be
     * loaded before any write.
     */
    private OptionsVO mOptionsVO;


    /**
     * The order matters: readTxt opens mFile, so init has to run first.
     */
    private OptionsTxtUtils() {
        mFile = init();
        readTxt();
    }

    public static OptionsTxtUtils getInstance() {
        mInstance = new OptionsTxtUtils();
        return mInstance;
    }


    public File init() {
        File file = null;
        // When external storage is not mounted, the same relative path is built under the download
        // cache directory instead.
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

        File txtFile = new File(file, "options.txt");

        if (!txtFile.exists()) {
            try {
                // Creating an empty file here lets readTxt open it on first run without a
                // FileNotFoundException; a failure is only logged, and the path is returned
                // anyway.
                txtFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return txtFile;
    }

    public void readTxt() {
        // Created before the try, so mOptionsVO is non-null even when reading fails; its fields
        // then stay unset.
        mOptionsVO = new OptionsVO();
        Properties properties = new Properties();
        try {
            InputStream instream = new FileInputStream(mFile);
            if (instream != null) {
                InputStreamReader inputreader = new InputStreamReader(instream);

                // Properties parses key=value or key:value lines; getProperty returns null for any
                // key absent from the file, so the matching field below becomes null.
                properties.load(inputreader);


                mOptionsVO.setAudio_sound(properties.getProperty("audio_sound"));
                mOptionsVO.setCtrl_invertmouse(properties.getProperty("ctrl_invertmouse"));
                mOptionsVO.setCtrl_islefthanded(properties.getProperty("ctrl_islefthanded"));
                mOptionsVO.setCtrl_sensitivity(properties.getProperty("ctrl_sensitivity"));
                mOptionsVO.setCtrl_usetouchscreen(properties.getProperty("ctrl_usetouchscreen"));
                mOptionsVO.setCtrl_usetouchjoypad(properties.getProperty("ctrl_usetouchjoypad"));
                mOptionsVO.setDev_autoloadlevel(properties.getProperty("dev_autoloadlevel"));
                mOptionsVO.setDev_disablefilesystem(properties.getProperty("dev_disablefilesystem"));
                mOptionsVO.setDev_showchunkmap(properties.getProperty("dev_showchunkmap"));
                mOptionsVO.setFeedback_vibration(properties.getProperty("feedback_vibration"));
                mOptionsVO.setGame_difficulty(properties.getProperty("game_difficulty"));
                mOptionsVO.setGame_flatworldlayers(properties.getProperty("game_flatworldlayers"));
                mOptionsVO.setGame_limitworldsize(properties.getProperty("game_limitworldsize"));
                mOptionsVO.setGame_thirdperson(properties.getProperty("game_thirdperson"));
                mOptionsVO.setGfx_animatetextures(properties.getProperty("gfx_animatetextures"));
                mOptionsVO.setGfx_fancygraphics(properties.getProperty("gfx_fancygraphics"));
                mOptionsVO.setGfx_fancyskies(properties.getProperty("gfx_fancyskies"));
                mOptionsVO.setGfx_gamma(properties.getProperty("gfx_gamma"));
                mOptionsVO.setGfx_hidegui(properties.getProperty("gfx_hidegui"));
                mOptionsVO.setGfx_pixeldensity(properties.getProperty("gfx_pixeldensity"));
                mOptionsVO.setGfx_renderdistance_new(properties.getProperty("gfx_renderdistance_new"));
                mOptionsVO.setMp_server_visible(properties.getProperty("mp_server_visible"));
                mOptionsVO.setMp_username(properties.getProperty("mp_username"));
                mOptionsVO.setOld_game_version_beta(properties.getProperty("old_game_version_beta"));
                mOptionsVO.setOld_game_version_major(properties.getProperty("old_game_version_major"));
                mOptionsVO.setOld_game_version_minor(properties.getProperty("old_game_version_minor"));
                mOptionsVO.setOld_game_version_patch(properties.getProperty("old_game_version_patch"));

                instream.close();

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    public void close(){

        // Only drops the static reference; this object and its loaded values stay usable by
        // whoever still holds it.
        mInstance = null;
    }


    public void writeUserNamePro(String username) {
        try {
            mOptionsVO.setMp_username(username);
            // With append false the file is truncated and rewritten from the whole of mOptionsVO,
            // so fields changed by earlier writes on the same object are written again too.
            FileWriter fw = new FileWriter(mFile, false);
            fw.write(mOptionsVO.toString());
            fw.write("\r\n");
            fw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeThirdpersion(String thirdpersion) {
        try {
            mOptionsVO.setGame_thirdperson(thirdpersion);
            FileWriter fw = new FileWriter(mFile, false);
            fw.write(mOptionsVO.toString());
            fw.write("\r\n");
            fw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value loaded at construction, not a fresh read; it is null when the key was
     * missing from the file.
     */
    public String getThirdpersion() {
        if(mOptionsVO!=null) {
            return mOptionsVO.getGame_thirdperson();
        }else{
            return null;
        }
    }
}
