import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

/**
 * One pack read from the JAR: a plain ustar archive, so packs are made and listed with tar.
 * Members are looked up by the names Sprite uses: "/hero_a.png" finds member hero_a.png.
 */
public class ResourcePack {

  private byte[] data;

  public ResourcePack(String path) {
    try {
      InputStream in = this.getClass().getResourceAsStream(path);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
        out.write(buffer, 0, n);
      }
      in.close();
      this.data = out.toByteArray();
    } catch (IOException e) {
      throw new RuntimeException(path);
    }
  }

  /**
   * Each member is a 512-byte header (name at 0, size in octal at 124) followed by its data padded
   * to 512 bytes. An empty name ends the archive.
   */
  public byte[] readBytes(String name) {
    String member = name.substring(1);
    int header = 0;
    while (header + 512 <= this.data.length && this.data[header] != 0) {
      int nameEnd = header;
      while (nameEnd < header + 100 && this.data[nameEnd] != 0) {
        nameEnd++;
      }
      int size = 0;
      for (int i = header + 124; i < header + 136 && this.data[i] >= '0' && this.data[i] <= '7'; i++) {
        size = size * 8 + this.data[i] - '0';
      }
      if (new String(this.data, header, nameEnd - header).equals(member)) {
        byte[] bytes = new byte[size];
        System.arraycopy(this.data, header + 512, bytes, 0, size);
        return bytes;
      }
      header += 512 + (size + 511) / 512 * 512;
    }
    throw new RuntimeException(name);
  }

  public Image readImage(String name) {
    byte[] bytes = this.readBytes(name);
    return Image.createImage(bytes, 0, bytes.length);
  }
}
