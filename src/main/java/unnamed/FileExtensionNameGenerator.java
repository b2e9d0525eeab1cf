/*
 * Names a file after HashUtils.computeHash of its whole source path, keeping the path's extension
 * when it is at most four characters long.
 */
package unnamed;

import android.text.TextUtils;

public class FileExtensionNameGenerator implements StringGenerator {

    public final String extractExtension(final String source){
        final int ext = source.lastIndexOf('.');
        final int sep = source.lastIndexOf('/');
        // Returns empty for no dot, or for a dot at or before the last slash; for "a/b.jpeg" ext
        // is 3 and 3+6 = 9 > 8, so four characters pass while five would not.
        if (ext == -1 ||
                ext <= sep ||
                ext + 2 + 4 <= source.length()
           ){
            return "";
        }else{
            return source.substring(ext + 1);
        }

    }

    @Override
    public String generate(final String source) {
        final String extension = this.extractExtension(source);
        final String fileName = HashUtils.computeHash(source);
        return TextUtils.isEmpty(extension) ? fileName : fileName + '.' + extension;
    }

}
