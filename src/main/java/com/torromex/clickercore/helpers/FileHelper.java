/*
 * Copies a bundled asset into a file, streaming it in 8 KB chunks.
 */
package com.torromex.clickercore.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    public static void CopyFileFromAssets(String assetName, File dest, Context context) throws IOException {
        // Both streams close even when a read or write throws; dest's existing content is
        // replaced, and an IOException reaches the caller.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
