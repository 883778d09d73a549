/*
 * Rewrites a resources apk in place so that one resource type of the app package (id 0x7f) also
 * exists under a second type id. main copies every zip entry into a temporary archive, passing
 * only resources.arsc through alias. alias copies the table's top-level chunks and hands the app
 * package to aliasPackage. aliasPackage clones the source id's type spec and type chunks with the
 * id byte changed, places them ahead of the other type chunks, and renames the target id's entry
 * in the type string pool through strings and renameString. Each rebuilt chunk gets its size field
 * rewritten, because the copies and the renamed pool change the lengths.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step after aapt: gives a resource type a second type id in the app package of a resources
 * apk. aapt 1 only lets "attr" be type 0x01, while the hand-written R.java has the anims at
 * 0x7f01xxxx; public.xml parks them at a free type id and this copies that type (spec and
 * entries, same names and values) to the wanted id, naming the id's type string after it.
 *
 * Usage: java ArscTypeAlias.java RESOURCES_APK FROM_TYPE_ID TO_TYPE_ID   (e.g. 0x14 0x01)
 */
public class ArscTypeAlias {
    /**
     * Chunk type codes of the binary resource table. Each chunk starts with a 16-bit type, a
     * 16-bit header size and a 32-bit total size, all little-endian.
     */
    static final int RES_STRING_POOL = 0x0001, RES_TABLE = 0x0002, RES_TABLE_PACKAGE = 0x0200,
            RES_TABLE_TYPE = 0x0201, RES_TABLE_TYPE_SPEC = 0x0202;

    public static void main(String[] args) throws IOException {
        Path apk = Paths.get(args[0]);
        int from = Integer.decode(args[1]), to = Integer.decode(args[2]);
        // The new archive is written beside the input and moved over it only after every entry is
        // written, so an exception leaves the input apk unchanged.
        Path tmp = Paths.get(args[0] + ".tmp");
        try (ZipFile zip = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                byte[] data;
                try (InputStream in = zip.getInputStream(e)) {
                    data = in.readAllBytes();
                }
                if (e.getName().equals("resources.arsc")) {
                    data = alias(data, from, to);
                }
                ZipEntry n = new ZipEntry(e.getName());
                n.setMethod(e.getMethod());
                // ZipOutputStream needs the size, compressed size and CRC before writing a STORED
                // entry; for deflated entries it computes them while writing. Each entry keeps its
                // method, so entries that were stored stay stored.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    n.setSize(data.length);
                    n.setCompressedSize(data.length);
                    n.setCrc(crc.getValue());
                }
                out.putNextEntry(n);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] alias(byte[] arsc, int from, int to) throws IOException {
        ByteBuffer t = le(arsc);
        if (t.getShort(0) != RES_TABLE) throw new IOException("not a resource table");
        int tableHeader = t.getShort(2) & 0xffff;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The table header is copied unchanged. The global string pool and the packages follow as
        // separate chunks.
        out.write(arsc, 0, tableHeader);
        int pos = tableHeader;
        boolean done = false;
        while (pos < arsc.length) {
            int type = t.getShort(pos) & 0xffff, size = t.getInt(pos + 4);
            // The package id is the 32-bit field right after the 8-byte chunk header. Every chunk
            // that is not package 0x7f passes through byte for byte.
            if (type == RES_TABLE_PACKAGE && t.getInt(pos + 8) == 0x7f) {
                out.write(aliasPackage(slice(arsc, pos, size), from, to));
                done = true;
            } else {
                out.write(arsc, pos, size);
            }
            pos += size;
        }
        if (!done) throw new IOException("no package 0x7f");
        byte[] res = out.toByteArray();
        // The total table size at offset 4 is patched, because the app package grew by the copied
        // chunks.
        le(res).putInt(4, res.length);
        return res;
    }

    static byte[] slice(byte[] b, int off, int len) {
        byte[] r = new byte[len];
        System.arraycopy(b, off, r, 0, len);
        return r;
    }

    static byte[] aliasPackage(byte[] pkg, int from, int to) throws IOException {
        ByteBuffer p = le(pkg);
        int headerSize = p.getShort(2) & 0xffff;
        // Offsets of the type and key string pools, relative to the package chunk. After the
        // 8-byte chunk header, the 4-byte id and 128 UTF-16 name characters (256 bytes),
        // typeStrings sits at 268, lastPublicType at 272 and keyStrings at 276.
        int typeStrings = p.getInt(8 + 4 + 256), keyStrings = p.getInt(8 + 4 + 256 + 8);
        // collect the chunks after the header
        List<byte[]> chunks = new ArrayList<>();
        int pos = headerSize;
        while (pos < pkg.length) {
            int size = p.getInt(pos + 4);
            chunks.add(slice(pkg, pos, size));
            pos += size;
        }
        List<byte[]> result = new ArrayList<>();
        List<byte[]> copies = new ArrayList<>();
        for (byte[] c : chunks) {
            ByteBuffer cb = le(c);
            int type = cb.getShort(0) & 0xffff;
            // In spec and type chunks the type id is the byte at offset 8. A chunk that already
            // uses the target id stops the run, since the copies would then share its id.
            if ((type == RES_TABLE_TYPE_SPEC || type == RES_TABLE_TYPE) && (c[8] & 0xff) == to) {
                throw new IOException("type id " + to + " is already in use");
            }
            if ((type == RES_TABLE_TYPE_SPEC || type == RES_TABLE_TYPE) && (c[8] & 0xff) == from) {
                // The spec chunk and each configuration's type chunk are cloned whole, so the
                // entry key indices and values stay identical. Only the id byte changes, for
                // example from 0x14 to 0x01.
                byte[] copy = c.clone();
                copy[8] = (byte) to;
                copies.add(copy);
            }
        }
        if (copies.isEmpty()) throw new IOException("type id " + from + " not found");
        boolean inserted = false;
        int offset = headerSize;
        int newKeyStrings = keyStrings;
        for (byte[] original : chunks) {
            byte[] c = original;
            int type = le(c).getShort(0) & 0xffff;
            int at = offset;
            offset += original.length;
            // Type ids are 1-based indices into the type string pool. With from 0x14 and to 0x01,
            // the name at index 19 is written over index 0.
            if (at == typeStrings && type == RES_STRING_POOL) {
                c = renameString(c, to - 1, stringAt(c, from - 1));
            }
            if (!inserted && (type == RES_TABLE_TYPE_SPEC || type == RES_TABLE_TYPE)) {
                result.addAll(copies);   // the new id is the lowest: its chunks go first
                inserted = true;
            }
            // The renamed type pool may change length, so the key pool's offset is recomputed from
            // the bytes already placed ahead of it.
            if (at == keyStrings) {
                newKeyStrings = headerSize + sizeOf(result);
            }
            result.add(c);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(pkg, 0, headerSize);
        for (byte[] c : result) out.write(c);
        byte[] res = out.toByteArray();
        ByteBuffer r = le(res);
        r.putInt(4, res.length);
        // Only the package size and the keyStrings offset are patched; the typeStrings offset at
        // 268 is kept as read.
        r.putInt(8 + 4 + 256 + 8, newKeyStrings);
        return res;
    }

    static int sizeOf(List<byte[]> l) {
        int n = 0;
        for (byte[] b : l) n += b.length;
        return n;
    }

    // ---- string pools ----
    static List<String> strings(byte[] pool, boolean[] utf8) {
        ByteBuffer b = le(pool);
        // String pool header fields: count at 8, style count at 12, flags at 16 (0x100 marks
        // UTF-8), start of string data at 20, and style data at 24. The per-string offset array
        // follows the header.
        int count = b.getInt(8), flags = b.getInt(16), start = b.getInt(20);
        utf8[0] = (flags & 0x100) != 0;
        int header = b.getShort(2) & 0xffff;
        List<String> res = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int at = start + b.getInt(header + 4 * i);
            if (utf8[0]) {
                // In UTF-8 pools each string starts with its length in characters, then its length
                // in bytes. Each length takes one byte, or two when the high bit is set; for
                // example, bytes 0x81 0x05 give (0x01 << 8) | 0x05 = 261. Only the byte count is
                // used.
                int n = pool[at] & 0xff;
                at += (n & 0x80) != 0 ? 2 : 1;
                int len = pool[at] & 0xff;
                if ((len & 0x80) != 0) {
                    len = ((len & 0x7f) << 8) | (pool[at + 1] & 0xff);
                    at += 2;
                } else {
                    at += 1;
                }
                res.add(new String(pool, at, len, StandardCharsets.UTF_8));
            } else {
                // UTF-16 pools give the length in 16-bit units, as one unit or, when the high bit
                // is set, two units forming a 31-bit count.
                int len = b.getShort(at) & 0xffff;
                if ((len & 0x8000) != 0) {
                    len = ((len & 0x7fff) << 16) | (b.getShort(at + 2) & 0xffff);
                    at += 4;
                } else {
                    at += 2;
                }
                res.add(new String(pool, at, len * 2, StandardCharsets.UTF_16LE));
            }
        }
        return res;
    }

    static String stringAt(byte[] pool, int index) {
        // Decodes the whole pool to answer a single lookup, and the encoding flag is thrown away.
        return strings(pool, new boolean[1]).get(index);
    }

    /** Rebuilds a style-less string pool with string `index` replaced. */
    static byte[] renameString(byte[] pool, int index, String value) throws IOException {
        ByteBuffer b = le(pool);
        // Style spans refer to strings by index and would need their own rewrite, so only pools
        // without styles are accepted.
        if (b.getInt(12) != 0) throw new IOException("type string pool with styles");
        boolean[] utf8 = new boolean[1];
        List<String> list = strings(pool, utf8);
        list.set(index, value);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int[] offsets = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            offsets[i] = data.size();
            String s = list.get(i);
            if (utf8[0]) {
                byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
                // Lengths are written only in the one-byte form, so a name whose character or byte
                // count would need the high bit is refused. Note that s.length() counts UTF-16
                // units.
                if (s.length() > 0x7f || bytes.length > 0x7f) throw new IOException("long type name");
                data.write(s.length());
                data.write(bytes.length);
                data.write(bytes);
                data.write(0);
            } else {
                if (s.length() > 0x7fff) throw new IOException("long type name");
                data.write(s.length() & 0xff);
                data.write(s.length() >> 8);
                data.write(s.getBytes(StandardCharsets.UTF_16LE));
                data.write(0);
                data.write(0);
            }
        }
        while (data.size() % 4 != 0) data.write(0);
        // The data was padded to a 4-byte boundary so the chunks after the pool stay aligned. The
        // original header is reused, with only its size, string start and style start (0) fields
        // patched.
        int header = b.getShort(2) & 0xffff;
        int start = header + 4 * list.size();
        ByteBuffer out = ByteBuffer.allocate(start + data.size()).order(ByteOrder.LITTLE_ENDIAN);
        out.put(pool, 0, header);
        for (int o : offsets) out.putInt(o);
        out.put(data.toByteArray());
        out.putInt(4, out.capacity());
        out.putInt(20, start);
        out.putInt(24, 0);
        return out.array();
    }
}
