/*
 * Loads a zip stream from a URL in one pass and stores each entry in a Hashtable under its entry
 * name. The lowercase extension decides the form: image names go through createImageArray (which
 * returns null here, so they are kept as raw bytes), text becomes LineSplitter, ini becomes a
 * TypedStruct script, gpd goes to handleUnknownFile, and everything else stays bytes. Once the
 * stream ends, each queued .msk image is applied to its .trn partner and removed. readHeader,
 * readTextEntries and readScriptEntries parse entries from a DataInputStream in the same table.
 */
package com.elvario.v1_6.engine;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.elvario.v1_6.engine.java.JavaEnvironment;

/**
* Loads resources from a zip stream into a table keyed by entry name.
 */
public class ZipResourceLoader
{
  /**
   * Built with the platform default charset, then compared byte by byte in readHeader.
   */
  public static final byte[] GPD_HEADER = "Zentrovia_GPD".getBytes();

  public String[] imageExtensions = { ".jpg", ".jpeg", ".gif", ".trc", ".trn", ".msk", ".stp" };
  public String[] textExtensions = { ".txt", ".html", ".htm" };
  public String[] iniExtensions = { ".ini" };
  public String gpdExtension = "gpd";

  /**
   * Static, so shared by every loader. The first caching load records the current time, and later
   * caching loads send it as If-Modified-Since.
   */
  private static long lastModified = -1L;
  private URL url;
  private ZipInputStream zipStream;
  private int contentLength;
  /**
   * Grows by each entry's compressed size and is set to contentLength once the whole zip is read.
   */
  private int bytesRead;
  private Hashtable resources;
  private com.elvario.v1_6.util.ObjectQueue pendingMasks;
  private boolean forceCaching = false;

  private com.elvario.v1_6.util.Rect trimBounds = new com.elvario.v1_6.util.Rect();
  protected boolean debugEnabled = false;

  public ZipResourceLoader() {
    this.bytesRead = 0;
    this.resources = new Hashtable();
        this.pendingMasks = new com.elvario.v1_6.util.ObjectQueue();
  }

  public final void clearResources() {
    this.resources.clear();
  }

  public final boolean containsResource(String name) {
    if (this.resources.get(name) != null) return true;
    return false;
  }

  /**
   * A missing name is reported and gives null. A value of another type is reported, and the
   * initial empty array is returned instead.
   */
  public final byte[] getBytes(String name) {
    byte[] bytes = new byte[0];
    try {
      bytes = (byte[])this.resources.get(name);
    }
    catch (ClassCastException e)
    {
            com.elvario.v1_6.engine.EngineLog.reportException(new Exception(name + " not type byte[]. " + e.toString()));
    }
    if (bytes == null)
            com.elvario.v1_6.engine.EngineLog.reportException(new Exception(name + " not found in Zip"));
    return bytes;
  }

  public final Object getOrDefault(String name, Object defaultObject) {
    Object obj = this.resources.get(name);
    if (obj == null)
      return defaultObject;
    return obj;
  }

  /**
   * Gives null for both a missing name and a value of another type, after reporting it.
   */
  public final PixelImage getImageArray(String name) {
    PixelImage image = null;
    try {
      image = (PixelImage)this.resources.get(name);
    } catch (ClassCastException e) {
            com.elvario.v1_6.engine.EngineLog.reportException(new Exception(name + " not type ImageArray. " + e.toString()));
    }
    if (image == null) {
            com.elvario.v1_6.engine.EngineLog.reportError(name + " not found in Zip");
    }
    return image;
  }

  public final com.elvario.v1_6.script.TypedStruct getScript(String name)
  {
    com.elvario.v1_6.script.TypedStruct script = null;
    try {
      script = (com.elvario.v1_6.script.TypedStruct)this.resources.get(name);
    } catch (ClassCastException e) {
            com.elvario.v1_6.engine.EngineLog.reportException(new Exception(name + " not type Script. " + e.toString()));
    }
    if (script == null)
    {
            com.elvario.v1_6.engine.EngineLog.reportException(new Exception(name + " not found in Zip"));
    }
    return script;
  }

  public final Hashtable getResources() {
    return this.resources;
  }

    public final boolean load(URL url) {
    if (!openStream(url)) {
      return false;
    }
    return readZip();
  }

  /**
   * Copies every entry of the other loader, overwriting any existing entry with the same name.
   */
  public final void mergeFrom(ZipResourceLoader loader) {
    Hashtable resources = loader.getResources();

    Enumeration keys = resources.keys();
    Enumeration elements = resources.elements();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object ele = elements.nextElement();
      this.resources.put(key, ele);
    }
  }

  public final Object removeResource(Object key) { return this.resources.remove(key); }

  protected final void queueMask(String name)
  {
    this.pendingMasks.addNode(name);
  }

  protected PixelImage createImageArray(byte[] data, String fileName, boolean createTRC, boolean createTRN, boolean createShaper)
  {
    return null;
  }

  protected void handleUnknownFile(String fileNameIgnored, byte[] unknownFileContent)
  {
  }

  /**
   * Only an IOException gives false; a NullPointerException on close is logged and still counts as
   * success.
   */
  private final boolean closeStream() {
    try {
      if (this.zipStream != null) {
        this.zipStream.close();
      }

    }
    catch (IOException e)
    {
    	com.elvario.v1_6.engine.EngineLog.reportException(e);
      return false;
    }
    catch (NullPointerException e2) {
    	com.elvario.v1_6.engine.DebugLog.error("close KeepAliveStream");
    }
    return true;
  }

  private final boolean readZip() {
    // 100 KB: entries whose declared size fits are read into an exact-size array, and any other
    // entry is read in chunks of this size.
    byte[] buffer = new byte[102400];

    ZipEntry entry = null;

    if (this.zipStream != null) {
      try {
        entry = this.zipStream.getNextEntry();
      }
      catch (IOException e)
      {
        com.elvario.v1_6.engine.EngineLog.reportException(e);
        return false;
      }
    }

    while (entry != null)
    {
      byte[] data = null;

      try
      {
        if (!entry.isDirectory())
        {
          String fileName = entry.getName();
          String lowerName = fileName.toLowerCase();

          int uncompressedSize = (int)entry.getSize();
          int compressedSize = (int)entry.getCompressedSize();

          // getSize gives -1 when the size is unknown, which sends the entry to the chunked
          // branch.
          if ((uncompressedSize >= 0) && (uncompressedSize <= buffer.length)) {
            data = new byte[uncompressedSize];
            int count = 0;

            int offset = 0;
            try {
              // Reads until the declared size is filled or the entry reports end of data.
              while ((count != -1) && (offset != uncompressedSize)) {
                count = this.zipStream.read(data, offset, uncompressedSize - offset);
                if (count != -1)
                  offset += count;
              }
            }
            catch (EOFException e) {
              com.elvario.v1_6.engine.DebugLog.print(new StringBuffer().append("Warning 1: EOF while reading zip stream ").append(this.zipStream.toString()).toString());
            }
          } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int size = 0;
            try {
              size = this.zipStream.read(buffer, 0, buffer.length);

              while (size != -1) {
                baos.write(buffer, 0, size);
                size = this.zipStream.read(buffer, 0, buffer.length);
              }

            }
            catch (EOFException eof)
            {
              com.elvario.v1_6.engine.DebugLog.print(new StringBuffer().append("Warning 2: EOF while reading zip stream ").append(this.zipStream.toString()).toString());
            }

            baos.close();
            data = baos.toByteArray();
          }

          this.bytesRead += compressedSize;

          boolean processed = false;

          // The first matching image extension wins. .trc and .trn set the matching flag for
          // createImageArray. A .msk name is queued for resolveMasks and still built like any
          // image. A .stp result is never stored.
          for (int i = 0; i < this.imageExtensions.length; i++) {
            if (lowerName.endsWith(this.imageExtensions[i]))
            {
              boolean createTRC = false;
              boolean createTRN = false;
              boolean isShaper = false;

              if (lowerName.endsWith(".trc")) {
                createTRC = true;
                createTRN = false;
              }
              else if (lowerName.endsWith(".trn")) {
                createTRC = false;
                createTRN = true;
              } else if (lowerName.endsWith(".msk"))
              {
                queueMask(fileName);
              }
              else if (lowerName.endsWith(".stp"))
              {
                isShaper = true;
              }

              PixelImage img = createImageArray(data, fileName, createTRC, createTRN, isShaper);

              if (img != null)
              {
                if (!isShaper)
                  this.resources.put(fileName, img);
              }
              else
              {
                addRawEntry(fileName, data);
              }
              processed = true;
              break;
            }
          }

          if (!processed) {
            for (int i = 0; i < this.textExtensions.length; i++)
              if (lowerName.endsWith(this.textExtensions[i])) {
                addText(fileName, data);
                processed = true;
                break;
              }
          }
          if (!processed) {
            for (int i = 0; i < this.iniExtensions.length; i++)
              if (lowerName.endsWith(this.iniExtensions[i])) {
                addScript(fileName, data);
                processed = true;
                break;
              }
          }
          // The suffix is checked without a dot, so any name ending in gpd matches.
          if ((!processed) && (lowerName.endsWith(this.gpdExtension)))
          {
            handleUnknownFile(fileName, data);
            processed = true;
          }

          if (!processed) {
            addBytes(fileName, data);
          }

        }

        // An IOException here or during a read reports the error, closes the stream and fails the
        // load. Entries stored before the failure stay in the table.
        this.zipStream.closeEntry();
        entry = this.zipStream.getNextEntry();
      } catch (IOException e) {
        com.elvario.v1_6.engine.EngineLog.reportException(e);
        closeStream();
        return false;
      }
    }
    this.bytesRead = this.contentLength;

    resolveMasks();

    return closeStream();
  }

  protected final void addRawEntry(String name, byte[] data) {
    addBytes(name, data);
  }

  /**
   * Example: a/b.msk is applied to a/b.trn. If that image is missing, the error is reported and
   * the mask entry stays in the table.
   */
  protected final void resolveMasks()
  {
    while (!this.pendingMasks.isEmpty()) {
      String maskName = (String)this.pendingMasks.popValue();
      String trnName = maskName.substring(0, maskName.length() - ".msk".length()) + ".trn";

      PixelImage trnImage = (PixelImage)this.resources.get(trnName);
      if (trnImage == null)
      {
        com.elvario.v1_6.engine.EngineLog.reportError(new StringBuffer().append("Couldn't find ").append(trnName).toString());
        continue;
      }
      trnImage.applyAlphaMask(getImageArray(maskName));

      removeResource(maskName);
    }
  }

  public final void trimImages()
  {
    Enumeration keys = this.resources.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      Object res = this.resources.get(key);
      if ((res instanceof PixelImage)) {
        trimImage((PixelImage)res, key);
      }
    }
  }

  /**
   * Modified images treat pixels with zero alpha bits (mask 0xFF000000) as empty. Other palette
   * images with a transparent index compare RGB (mask 0x00FFFFFF) against the palette's
   * transparent colour; images without one are left whole. The image is cropped
   * and re-stored under the same name only when both its width and height shrink.
   */
  private final PixelImage trimImage(PixelImage img, String name)
  {
    int keyValue = 0;
    int keyMask = 0;
    boolean trim = false;
    if (img.hasAlpha())
    {
      trim = true;
      keyValue = 0;
      keyMask = -16777216;
    } else if (!img.isTrueColor() && img.getPalette().getTransparentIndex() >= 0)
    {
      trim = true;
      keyValue = img.getPalette().getTransparentColor();
      keyMask = 16777215;
    }

    if (trim)
    {
      // trimBounds is passed as the output rectangle and is reused on every call.
      this.trimBounds = img.findOpaqueBounds(keyValue, keyMask, this.trimBounds);
      if ((this.trimBounds.widthInt() != img.getWidth()) && (this.trimBounds.heightInt() != img.getHeight())) {
        img = img.subImage(this.trimBounds, true);
        removeResource(name);
        putResource(name, img);
      }
    }

    return img;
  }

  protected final void addScript(String name, byte[] data)
  {
    // The text is decoded with the platform default charset. The url set by load must already
    // exist, because its file is recorded with the script.
    com.elvario.v1_6.script.TypedStruct script = new com.elvario.v1_6.script.TypedStruct(name, new String(data), this.url.getFile());

    this.resources.put(name, script);
  }

  protected final void addText(String name, byte[] data)
  {
    // Decoded with the platform default charset, as scripts are.
    com.elvario.v1_6.util.LineSplitter lines = new com.elvario.v1_6.util.LineSplitter(java.nio.charset.Charset.defaultCharset().name(), data);
    this.resources.put(name, lines);
  }

  protected final void addBytes(String name, byte[] data)
  {
    this.resources.put(name, data);
  }

  public final void putResource(String fileName, Object res)
  {
    this.resources.put(fileName, res);
  }

  private final boolean openStream(URL url)
  {
    this.url = url;
    try
    {
      URLConnection connection = this.url.openConnection();
      // Caching is on for older JVMs or when forceCaching is set; otherwise caches are bypassed.
      if ((!JavaEnvironment.isSunOrNewerJvm()) || (this.forceCaching))
      {
        connection.setUseCaches(true);
        if (lastModified != -1L) {
          connection.setIfModifiedSince(lastModified);
        }
        else {
          lastModified = System.currentTimeMillis();
        }
      }
      else
      {
        connection.setUseCaches(false);
      }

      // URLConnection reports -1 when the length is unknown, and bytesRead ends with that value.
      this.contentLength = connection.getContentLength();
      connection.connect();
      this.zipStream = new ZipInputStream(new BufferedInputStream(connection.getInputStream()));
    }
    catch (IOException e)
    {
    	com.elvario.v1_6.engine.EngineLog.reportException(e);
      return false;
    }

    return true;
  }

  /**
   * XORs every byte after the header with the array length.
   */
  public static final byte[] xorBytes(byte[] data)
  {
    int length = data.length;
    if (length == 0) length++;

    // The loop starts one byte past the header, so the byte after the header is also left
    // unchanged. Only the low 8 bits of the length act as the key: length 300 XORs with 44.
    // Applying it twice restores the data. An empty array makes the key 1, but no byte is visited.
    for (int i = GPD_HEADER.length + 1; i < data.length; i++)
    {
      data[i] = ((byte)(data[i] ^ length));
    }

    return data;
  }

  public static final byte[] unscramble(byte[] data)
  {
    return xorBytes(data);
  }

  /**
   * Each entry is an int count, then per entry a UTF name, an int length and that many bytes;
   * versions below 2 carry none. Unlike readZip, the extension match here is case-sensitive, and
   * unmatched names are kept as bytes.
   */
  protected final void readTextEntries(DataInputStream dis, int version) throws IOException
  {
    if (version < 2) return;

    int textFileCount = dis.readInt();

    for (int i = 0; i < textFileCount; i++) {
      String fileName = dis.readUTF();
      int bytesLength = dis.readInt();
      byte[] bytes = readEntryBytes(dis, bytesLength);

      boolean processed = false;
      for (int j = 0; j < this.textExtensions.length; j++) {
        if (fileName.endsWith(this.textExtensions[j]))
        {
          addText(fileName, bytes);
          processed = true;
          break;
        }
      }

      if (!processed) {
        addBytes(fileName, bytes);
      }
    }
  }

  protected final void readScriptEntries(DataInputStream dis, int version) throws IOException
  {
    if (version < 2) return;

    int iniFileCount = dis.readInt();
    for (int i = 0; i < iniFileCount; i++) {
      String fileName = dis.readUTF();
      int bytesLength = dis.readInt();
      byte[] dataBytes = readEntryBytes(dis, bytesLength);
      addScript(fileName, dataBytes);
    }
  }

  /**
   * A negative length fails with IOException, and a stream that ends early fails with
   * EOFException. Example: a length of 20000 is read in reads of at most 8192 bytes, and a length
   * of 0 gives an empty array.
   */
  private static byte[] readEntryBytes(DataInputStream dis, int length) throws IOException
  {
    if (length < 0) {
      throw new IOException("Invalid entry length: " + length);
    }
    int chunk = Math.min(length, 8192);
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
    byte[] buf = new byte[Math.max(chunk, 1)];
    int remaining = length;
    while (remaining > 0) {
      int n = dis.read(buf, 0, Math.min(remaining, buf.length));
      if (n == -1) {
        throw new EOFException();
      }
      out.write(buf, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  /**
   * header must hold at least GPD_HEADER.length bytes. Without the header, the version is 1 and
   * nothing is read. With it, the header bytes are skipped in dis and a scrambled flag is read,
   * which unscrambles the header array rather than the stream, and then the version int is read. A
   * version above 3 only triggers a warning and is still returned.
   */
  protected final int readHeader(DataInputStream dis, byte[] header) throws IOException
  {
    int version = 1;
    boolean containsGPDHeader = true;

    for (int i = 0; i < GPD_HEADER.length; i++) {
      if (header[i] != GPD_HEADER[i]) {
        containsGPDHeader = false;
        break;
      }
    }

    if (containsGPDHeader)
    {
      dis.read(new byte[GPD_HEADER.length]);

      boolean scrambled = dis.readBoolean();

      if (scrambled)
      {
        unscramble(header);
      }

      version = dis.readInt();
    }

    if (version > 3) {
      com.elvario.v1_6.engine.DebugLog.print(new StringBuffer().append("Warning: gpd version > max GPD supported: ").append(version).append(" > ").append(3).toString());
    }

    return version;
  }

  public final void setDebugEnabled(boolean enable) {
    this.debugEnabled = enable;
  }
}
