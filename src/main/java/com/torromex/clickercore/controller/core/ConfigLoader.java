/*
 * Keeps an up-to-date local copy of a JSON config file. getPathByFileName makes sure the file is
 * in the app files directory by copying it from assets, then parses it. It downloads a remote info
 * document and compares its current version with the local version field. When they differ,
 * DownloadNewConfig fetches the file from the URL stored in the info under configKey and replaces
 * the local copy, and the path goes to the callback. All the work, network included, runs
 * synchronously on the caller's thread, and each instance caches the info document in mConfigs.
 */
package com.torromex.clickercore.controller.core;

import android.content.Context;
import android.util.Log;

import com.torromex.clickercore.helpers.FileHelper;
import com.torromex.clickercore.helpers.StringHelper;
import com.torromex.clickercore.model.Block;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigLoader {
    public static final int REPEAT_INTERVAL_NONE = 0;
    public static final int REPEAT_INTERVAL_DAY = 1;
    public static final int REPEAT_INTERVAL_WEEK = 2;
    public static final String CONFIG_KEY = "configuration";
    static final String PREFS_NAME = "sqba_prefs";
    static final String TAG = "ConfigLoader";
    private static final String CONFIG_INFO_URL = "http://config-host.example/x2/clickerKingdom/kc-release.json";
    private static final int CONNECTION_TIMEOUT_MILLIS = 3000;
    private static final int READ_TIMEOUT_MILLIS = 3000;
    private static final String SQBA_NOT_INIT_ERROR_MESS = "ConfigLoader is not initialized.";
    private static final int NOTIFICATION_ID = 101;
    /**
     * Remote info document from GetConfigInfo. It stays null until a download succeeds, and
     * DownloadNewConfig reads the config URL from it.
     */
    private JSONObject mConfigs;

    /**
     * Each path through this method ends with one callback call: onSuccess with the absolute path
     * of the current file, or onFail with the error.
     */
    void getPathByFileName(String filename, String configKey, Block<String> callback) {

        Context context = ClickerCoreApplication.getContext();
        File file = new File(context.getFilesDir(), filename);
        boolean justCreated;
        JSONObject fileFromMemory = null;
        boolean fileIsNotValid = false;

        try {
            // True when the file was just copied from assets; this decides whether a parse failure
            // leads to a retry or to fileIsNotValid.
            justCreated = this.CreateFileIfNotExist(filename, file, context);

            try {
                fileFromMemory = CreateJSONObjectFromFile(file);
            } catch (Exception e) {
                e.printStackTrace();

                if (!justCreated) {
                    // A previously stored file is broken: drop it and start over from the assets copy
                    file.delete();
                    // The retry copies the asset again, so justCreated is true there and a bad
                    // asset ends in fileIsNotValid instead of another retry, which limits
                    // recursion to one level.
                    this.getPathByFileName(filename, configKey, callback);
                    return;
                } else {
                    fileIsNotValid = true;
                }
            }

            JSONObject jsonObjectInfo;
            try {
                // Any failure to fetch or parse the info ends the call with onFail; the local file
                // is not used as a fallback.
                jsonObjectInfo = this.GetConfigInfo();
            } catch (Exception e) {
                callback.onFail(e);
                return;
            }

            String remoteVersion;
            String localVersion;

            try {
                Log.i(TAG, "Try to get versions.");
                remoteVersion = jsonObjectInfo.getString("current_version");
                // When the asset copy did not parse, fileFromMemory is null and this line throws,
                // so the flow goes to onFail below.
                localVersion = fileFromMemory.getString("version");
                Log.i(TAG, "Versions readed successfully.");
                Log.i(TAG, "remote version " + remoteVersion);
                Log.i(TAG, "local version " + localVersion);
            } catch (Exception e) {
                Log.i(TAG, "Versions readed with exception.");
                e.printStackTrace();
                if (fileIsNotValid) {
                    callback.onFail(e);
                    return;
                }
                callback.onFail(e);
                return;
            }

            if (localVersion != null && remoteVersion != null) {
                // Compares the strings only: any difference, whether local 3 and remote 4 or local
                // 4 and remote 3, starts a download.
                if (!localVersion.equals(remoteVersion)) {
                    try {
                        File newfile = this.DownloadNewConfig(file, configKey);
                        callback.onSuccess(newfile.getAbsolutePath());
                    } catch (Exception e) {
                        if (fileIsNotValid) {
                            callback.onFail(e);
                        } else {
                            callback.onFail(e);
                        }

                    }
                } else {
                    // The versions match, so the existing file is returned unchanged.
                    callback.onSuccess(file.getAbsolutePath());
                }
            } else {
                // Reached when either version string is null.
                callback.onFail(new Exception("Local or Remote Config version is not recognized."));
            }

        } catch (IOException e) {
            callback.onFail(e);

        }
    }

    /**
     * Returns true only when it copied the asset to file, and false when the file already existed.
     */
    private boolean CreateFileIfNotExist(String filename, File file, Context context) throws IOException {
        boolean result;
        if (file.exists()) {
            result = false;
        } else {
            result = true;
            FileHelper.CopyFileFromAssets(filename, file, context);
        }
        return result;
    }

    private static JSONObject CreateJSONObjectFromFile(File file) throws IOException, JSONException {
        try {
            return StringHelper.toJsonObject(file);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Downloads on the first call only. A success is cached in mConfigs, while a failure leaves it
     * null so the next call downloads again. Each request waits at most 3000 ms to connect and
     * 3000 ms for each read.
     */
    private JSONObject GetConfigInfo() throws IOException, JSONException {
        if (this.mConfigs == null) {
            try {
                Log.i(TAG, "Try download info.");
                URL url = new URL(CONFIG_INFO_URL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
                connection.setReadTimeout(READ_TIMEOUT_MILLIS);

                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder configsDataSB = new StringBuilder();
                String sCurrentLine;

                // Joins the lines without separators, which is harmless for JSON because line
                // breaks there are only whitespace.
                while ((sCurrentLine = br.readLine()) != null) {
                    configsDataSB.append(sCurrentLine);
                }
                br.close();

                this.mConfigs = new JSONObject(configsDataSB.toString());
                Log.i(TAG, "Info downloaded succesfull.");
            } catch (Exception e) {
                Log.e(TAG, "Info downloaded with exception.", e);
                throw e;
            }
        }
        return this.mConfigs;
    }

    /**
     * Requires mConfigs to be loaded, which getPathByFileName does first through GetConfigInfo; a
     * missing configKey entry throws JSONException.
     */
    private File DownloadNewConfig(File file, String configKey) throws IOException, JSONException {
        InputStream is = null;
        OutputStream os = null;
        try {
            Log.i(TAG, "Try to update file.");
            // Downloads into a temp- prefixed file next to the target, so the old file is deleted
            // only after the whole body has been read.
            String tempFilename = String.format("temp-%s", file.getName());
            File tempFile = new File(ClickerCoreApplication.getContext().getFilesDir(), tempFilename);
            if ( tempFile.exists()) {
                tempFile.delete();
            }

            tempFile.createNewFile();
            String configUrlString = this.mConfigs.getString(configKey);
            URL url = new URL(configUrlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);

            is = connection.getInputStream();
            os = new FileOutputStream(tempFile);
            byte[] buffer = new byte[1024];

            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }

            if (file.exists()) {
                file.delete();
            }

            // The renamed temp file takes the target's path, so the returned File object points at
            // the new content.
            tempFile.renameTo(file);
            Log.i(TAG, "Updating file successfull.");
        } finally {
            // Closes the streams here on both success and failure; errors while closing are only
            // printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file;
    }

}
