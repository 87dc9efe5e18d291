// Stand-in for the host app's PathHelper (the host app is absent).
package com.selmero.reader.app;

import java.io.File;

public class PathHelper {

    public static String getImageSaveDirs() {
        String base = System.getProperty("host.dataDir", System.getProperty("java.io.tmpdir") + File.separator + "selmero-host");
        File dir = new File(base, "images");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
