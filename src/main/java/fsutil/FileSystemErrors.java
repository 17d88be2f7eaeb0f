/*
 * Builds a FileSystemLoopException for a given path without throwing it, leaving the throw to the
 * caller.
 */
package fsutil;

import java.nio.file.FileSystemLoopException;

public abstract class FileSystemErrors {

  public static FileSystemLoopException loopError(String filePath) {
    return new FileSystemLoopException(filePath);
  }
}
