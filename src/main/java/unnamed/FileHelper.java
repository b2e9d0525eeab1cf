/*
 * Instance wrappers over java.io.File for existence, length and construction from a path.
 */
package unnamed;

import java.io.File;

public class FileHelper {

    public boolean exists(File f) {
        return f.exists();
    }

    public long length(File f) {
        return f.length();
    }

    public File newFile(String path) {
        return new File(path);
    }
}
