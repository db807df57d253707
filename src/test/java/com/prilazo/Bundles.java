package com.prilazo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ResourceBundle;

/**
 * Writes settings bundles into the test classpath while a test runs, so that the library reads
 * them as it reads shipped ones; remove() takes them away again.
 */
public class Bundles {
    public static File root() {
        try {
            return new File(Bundles.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static File file(String bundleName) {
        return new File(root(), bundleName.replace('.', '/') + ".properties");
    }

    public static void write(String bundleName, String... lines) throws IOException {
        File file = file(bundleName);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.asList(lines));
        ResourceBundle.clearCache();
    }

    public static void remove(String bundleName) {
        file(bundleName).delete();
        ResourceBundle.clearCache();
    }
}
