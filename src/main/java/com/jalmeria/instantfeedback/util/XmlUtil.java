/*
 * Writes a theme XML file holding three colour values into the app's internal files directory. It
 * creates the file, opens a stream on it and serializes one style element with colorPrimary,
 * colorPrimaryDark and colorAccent items. The style inherits from MifAppTheme.
 */
package com.jalmeria.instantfeedback.util;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import timber.log.Timber;

public class XmlUtil {
    /**
     * Create xml file on local device
     * prime color (action bar)
     * darker color (status bar)
     * secondary color (button)
     * @param context context of activity
     * @param primeHexColour prime color (action bar)
     * @param darkenPrimeHexColour darker color (status bar)
     * @param secondaryHexColour second color (button etc)
     */

    public static void createThemeFile(Context context, String primeHexColour, String darkenPrimeHexColour, String secondaryHexColour) {
        // The file name is fixed, so each call replaces the file written by the previous one.
        File actionbarcolor = new File(context.getFilesDir(), "customServerColorsTheme.xml");
        try {
            // createNewFile only creates the file if it is absent; the FileOutputStream opened
            // next truncates any existing content.
            actionbarcolor.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fileos = null;
        try {
            fileos = new FileOutputStream(actionbarcolor);
        } catch (FileNotFoundException e) {
            Timber.e("FileNotFoundException - Can't create FileOutputStream");
        }

        XmlSerializer xmlSerializer = Xml.newSerializer();
        try {
            xmlSerializer.setOutput(fileos, "UTF-8");
            xmlSerializer.startDocument(null, Boolean.valueOf(true));
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // The output has the shape <resources><style name="MifAppThemeServerColors"
            // parent="MifAppTheme"><item name="colorPrimary">…</item>…</style></resources>.
            xmlSerializer.startTag(null, "resources");
            xmlSerializer.startTag(null, "style");
            xmlSerializer.attribute(null, "name", "MifAppThemeServerColors");
            xmlSerializer.attribute(null, "parent", "MifAppTheme");
            xmlSerializer.startTag(null, "item");
            xmlSerializer.attribute(null, "name", "colorPrimary");
            // Each colour string is written as the element text exactly as passed in; the
            // serializer escapes any markup characters.
            xmlSerializer.text(primeHexColour);
            xmlSerializer.endTag(null, "item");
            xmlSerializer.startTag(null, "item");
            xmlSerializer.attribute(null, "name", "colorPrimaryDark");
            xmlSerializer.text(darkenPrimeHexColour);
            xmlSerializer.endTag(null, "item");
            xmlSerializer.startTag(null, "item");
            xmlSerializer.attribute(null, "name", "colorAccent");
            xmlSerializer.text(secondaryHexColour);
            xmlSerializer.endTag(null, "item");
            xmlSerializer.endTag(null, "style");
            xmlSerializer.endTag(null, "resources");
            xmlSerializer.endDocument();
            // Flushing pushes the serializer's buffered output into the stream before that stream
            // is closed.
            xmlSerializer.flush();
            fileos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
