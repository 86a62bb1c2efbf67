/*
 * A test Application whose assets can be replaced: setAssets writes each name and text pair into a
 * temporary zip under assets/, loads that zip into a new AssetManager through reflection, and from
 * then on getAssets returns it in place of the default.
 */
package com.weltania.android;

import android.app.Application;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The game's application in tests; a test may give it assets of its own. */
public class TestApp extends Application {
    private AssetManager assets;

    @Override
    public AssetManager getAssets() {
        return assets == null ? super.getAssets() : assets;
    }

    /** Assets made of file name and text pairs. */
    public void setAssets(String... namesAndTexts) throws Exception {
        File apk = File.createTempFile("assets", ".zip");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Names sit at even indexes and their texts at the odd index after them; an odd count
            // throws on the last name.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry("assets/" + namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
    }
}
