/*
 * Asks an ordered list of ImageHeaderParser instances for an image's orientation or type and
 * returns the first definite answer. The source can be a ParcelFileDescriptorRewinder, an
 * InputStream or a ByteBuffer. Each public method wraps its source in a one-method callback (f_2
 * for int orientation, g_2 for ImageType) and passes it to c or g, which try the parsers in list
 * order. The stream variants mark the stream once and reset it after each parser, so every parser
 * reads from the same start. The descriptor variants rewind the descriptor and open a fresh
 * buffered stream for each parser.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.ArrayPool;

import stream.RecyclableBufferedInputStream;

public abstract class a_2 {

  /**
   * Orientation from a file descriptor: for each parser, the descriptor is rewound and wrapped in
   * a new pooled buffered stream. The result is -1 when no parser gives an answer.
   */
  public static int a(
          final List<ImageHeaderParser> parsers,
          final ParcelFileDescriptorRewinder rewinder,
          final ArrayPool byteArrayPool)
          throws IOException {
    return c(
            parsers,
            new f_2() {
              @Override
              public int a(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                  is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                  final int result = parser.getOrientation(is, byteArrayPool);
                  return result;
                } finally {
                  if (is != null) {
                    try {
                      is.close();
                    } catch (IOException ignored) {
                      // Do nothing.
                    }
                  }
                  // Rewinding again in finally leaves the descriptor at its start for the next
                  // parser or the caller, even when getOrientation throws.
                  rewinder.rewindAndGet();
                }
              }
            });
  }

  /**
   * A null stream returns -1 at once, and no parser is consulted.
   */
  public static int b(
      final List<ImageHeaderParser> parsers,
      InputStream is,
      final ArrayPool byteArrayPool)
      throws IOException {
      if (is == null) {
          return -1;
      }
      // Each parser needs to read from the start, so the stream must support mark/reset.
      if (!is.markSupported()) {
          is = new RecyclableBufferedInputStream(is, byteArrayPool);
      }

      final InputStream markedStream = is;
      // The mark is set once before any parser runs. By the InputStream contract it stays valid
      // while at most 5 * 1024 * 1024 = 5,242,880 bytes are read before reset.
      is.mark(5 * 1024 * 1024);

      return c(
              parsers,
              new f_2() {
                  @Override
                  public int a(ImageHeaderParser parser) throws IOException {
                      try {
                          final int result = parser.getOrientation(markedStream, byteArrayPool);
                          return result;
                      } finally {
                          // Resetting in finally returns the stream to the mark even if a parser
                          // throws, so each parser and the caller see the stream from the same
                          // position.
                          markedStream.reset();
                      }

                  }
              });

  }

  /**
   * Parsers are tried in list order, and the first result other than -1 wins. An empty list, or
   * one where every parser answers -1, gives -1. An IOException from any parser stops the loop and
   * propagates.
   */
  private static int c(
      List<ImageHeaderParser> parsers, f_2 callback) throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      final ImageHeaderParser parser = parsers.get(i);
      final int result = callback.a(parser);
      if (result != -1) {
        return result;
      }
    }

    return -1;
  }

  /**
   * Type from a file descriptor, using the same per-parser rewind-and-reopen pattern as a. getType
   * is given only the stream, not the pool.
   */
  public static ImageType d(
          final List<ImageHeaderParser> parsers,
          final ParcelFileDescriptorRewinder rewinder,
          final ArrayPool byteArrayPool)
          throws IOException {
    return g(
            parsers,
            new g_2() {
              @Override
              public ImageType a(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                  is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),byteArrayPool);
                  final ImageType result = parser.getType(is);
                  return result;
                } finally {
                  if (is != null) {
                    try {
                      is.close();
                    } catch (IOException ignored) {
                      // Do nothing.
                    }
                  }
                  // The descriptor is rewound in finally so that later parsers and the caller
                  // start from the beginning again.
                  rewinder.rewindAndGet();
                }
              }
            });
  }

  /**
   * A null stream yields UNKNOWN without touching the parsers. Non-markable streams are wrapped,
   * as in b.
   */
  public static ImageType e(
          final List<ImageHeaderParser> parsers,
          InputStream is,
          final ArrayPool byteArrayPool)
          throws IOException {
    if (is == null) {
      return ImageType.UNKNOWN;
    }

    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }

    final InputStream markedStream = is;
    is.mark(5 * 1024 * 1024);

    return g(
            parsers,
            new g_2() {
              @Override
              public ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                  final ImageType result = parser.getType(markedStream);
                  return result;
                } finally {
                  markedStream.reset();
                }
              }
            });
  }

  /** Returns the type of the image contained in {@code byteBuffer}. */
  public static ImageType f(
          List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
    // A null buffer yields UNKNOWN. Otherwise the same buffer object is handed to each parser in
    // turn, and it is not rewound between parsers.
    if (byteBuffer == null) {
      return ImageType.UNKNOWN;
    }

    return g(
            parsers,
            new g_2() {
              @Override
              public ImageType a(ImageHeaderParser parser) throws IOException {
                return parser.getType(byteBuffer);
              }
            });
  }

  /**
   * This mirrors c for types: it returns the first result that is not UNKNOWN, and UNKNOWN if
   * every parser says UNKNOWN or the list is empty.
   */
  private static ImageType g(
      List<ImageHeaderParser> parsers, g_2 callback) throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      final ImageHeaderParser parser = parsers.get(i);
      final ImageType result = callback.a(parser);
      if (result != ImageType.UNKNOWN) {
        return result;
      }
    }

    return ImageType.UNKNOWN;
  }

  /**
   * The callback binds one source to one parser and returns that parser's type answer.
   */
  private interface g_2 {
      ImageType a(ImageHeaderParser parser) throws IOException;
  }

  /**
   * The orientation counterpart of g_2 returns -1 when the parser cannot tell.
   */
  private interface f_2 {
    int a(ImageHeaderParser parser) throws IOException;
  }

}
