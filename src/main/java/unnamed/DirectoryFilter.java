/*
 * A file filter that accepts a path only when it is a directory.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter
   implements FileFilter
{

   @Override
   public boolean accept(File pathname)
   {
      return pathname.isDirectory();
   }
}
