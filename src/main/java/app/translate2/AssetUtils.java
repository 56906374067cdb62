/*
 * Reads files from the app's assets through AppConfig.context: an existence check, drawable
 * loading chosen by file extension, and whole-file text reads. Failures are logged or swallowed
 * and turned into false, null or an empty string rather than thrown. readAssetTextOrFallback uses
 * assetExists to choose which name to read.
 */
package app.translate2;

import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import config.AppConfig;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class AssetUtils {

    /**
     * Opens and at once closes the asset; any failure, including a missing file, prints a stack
     * trace and yields false.
     */
    public static boolean assetExists(String mediaPath) {

        boolean retVal = false;
        InputStream inStream = null;
        try {
            inStream = AppConfig.context.getAssets().open(mediaPath);
            inStream.close();
            retVal = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return retVal;
    }

    /**
     * Only names ending in .png, .jpg or .xml produce a drawable; any other extension returns
     * null. XML assets are parsed through openXmlResourceParser with an "assets/" prefix, while
     * images are decoded from the stream already open.
     */
    public static Drawable loadAssetDrawable(String mediaPath) {

        // check file extension

        Drawable retVal = null;
        if (mediaPath == null)
            return null;

        try {

            try (InputStream is = AppConfig.context.getAssets().open(mediaPath)) {
                if (mediaPath.endsWith(".png") || mediaPath.endsWith(".jpg")) {
                    retVal = Drawable.createFromStream(is, null);
                }
                if (mediaPath.endsWith(".xml")) {
                    try (XmlResourceParser parser = AppConfig.context.getAssets().
                            openXmlResourceParser("assets/" + mediaPath)) {
                        retVal = Drawable.createFromXml(AppConfig.context.getResources(), parser);
                    }
                }

            }
            catch (IOException ignored) {
                // A missing or unreadable asset gives null. An XML parse error is only logged and
                // also leaves null.
                retVal = null;
            }
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    public static String readAssetText(String assetName) {

        String retVal = "";
        try {
            InputStream inStream = AppConfig.context.getAssets().open(assetName);
            int size = inStream.available();
            byte[] buffer = new byte[size];
            new DataInputStream(inStream).readFully(buffer);
            inStream.close();
            // The bytes are decoded with the platform default charset.
            retVal = new String(buffer);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return retVal;
    }

    public static String readAssetTextOrFallback(String assetName, String secondaryName) {

        String retVal = "";

        String effectiveName = assetName;

        // Only the primary name is checked. If it is missing, the secondary is read without a
        // check, and a failure there leaves an empty string.
        if (!assetExists(assetName))
            effectiveName = secondaryName;

        try {
            InputStream inStream = AppConfig.context.getAssets().open(effectiveName);
            int size = inStream.available();
            byte[] buffer = new byte[size];
            new DataInputStream(inStream).readFully(buffer);
            inStream.close();
            retVal = new String(buffer);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

        return retVal;

    }
}
