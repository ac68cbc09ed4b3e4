/*
 * Robolectric host shadow for dalvik.system.DexFile, which needs a dex file that a JVM host lacks:
 * it lists the class names found on the class path, folders first.
 */
package santa.pop.host;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Implements(DexFile.class)
public class ShadowDexFile {
    /**
     * Ignores fileName; the real DexFile opens that file.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    /**
     * Lists every class on the class path, not only the named file's.
     */
    @Implementation
    protected Enumeration<String> entries() {
        List<String> names = new ArrayList<String>();
        List<File> jars = new ArrayList<File>();
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File entry = new File(path);
            if (entry.isDirectory()) {
                addClasses(entry, "", names);
            } else if (entry.isFile()) {
                jars.add(entry);
            }
        }
        for (File jar : jars) {
            try (JarFile file = new JarFile(jar)) {
                for (Enumeration<JarEntry> e = file.entries(); e.hasMoreElements(); ) {
                    String name = e.nextElement().getName();
                    if (name.endsWith(".class")) {
                        names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                    }
                }
            } catch (IOException e) {
                // not a readable jar: nothing to list
            }
        }
        return Collections.enumeration(names);
    }

    private static void addClasses(File folder, String prefix, List<String> names) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addClasses(file, prefix + file.getName() + ".", names);
            } else if (file.getName().endsWith(".class")) {
                names.add(prefix + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }
}
