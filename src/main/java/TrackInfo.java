/*
 * Reads one MP3 file through FileConnection: load works out the duration from the first frame
 * header's bitrate, readId3v1 and readId3v2 fill title, artist and album (plus the cover) from
 * each tag, and readMetadata derives them from the file and folder names. The tag reads also keep
 * the raw ID3v1 block, the ID3v2 frames they don't parse, and audioStart, which write uses to
 * rebuild the file as a new ID3v2.3 tag, the audio bytes unchanged and one 128-byte ID3v1 block.
 * The result goes to a .tmp file that then takes the track's name. All file reads go through
 * read(), which also sets size.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Size, duration and tags of one track; writes the editor's tags back.
 */
public final class TrackInfo {
	// Layer III bitrates in kbit/s: MPEG-1, then MPEG-2 and 2.5
	private static final int[][] BITRATES = {
		{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
		{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};

	private String path;
	/**
	 * May be null; then read failures are silent.
	 */
	private MainMidlet midlet;

	/**
	 * File length in bytes, set again by every read() call.
	 */
	public long size;
	/**
	 * Whole seconds, set only by load; stays 0 when no frame header is found.
	 */
	public long duration;
	public String title = "", artist = "", album = "";
	public String mimeType = "";
	/**
	 * Picture bytes of the APIC frame, or null when the tag has none.
	 */
	public byte[] coverData;

	// Filled by the reads for write(): the ID3v1 block, the ID3v2 frames that stay, where the audio starts
	private byte[] id3v1;
	/**
	 * Frames other than TIT2, TPE1, TALB and APIC, already re-encoded by frame() so write can
	 * append them as they are.
	 */
	private ByteArrayOutputStream otherFrames;
	/**
	 * Byte offset just past the ID3v2 tag, 0 when there is none.
	 */
	private int audioStart;

	public TrackInfo(String filePath, MainMidlet midlet) {
		this.path = filePath;
		this.midlet = midlet;
	}

	public static String parentPath(String path) {
		// The search starts at length - 2 to skip a trailing "/": "/c/a/b.mp3" gives "/c/a/",
		// "/c/a/" gives "/c/" and "/c/" gives "/".
		return path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
	}

	public static String baseName(String path, boolean withExtension) {
		String name = path.substring(parentPath(path).length());
		if (name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
		}
		int dot = name.lastIndexOf('.');
		// Example: "/c/a/b.mp3" gives "b" without the extension, and folder "/c/a/" gives "a"; a
		// name with no dot stays whole.
		return (withExtension || dot < 0) ? name : name.substring(0, dot);
	}

	static FileConnection open(String path) throws IOException {
		return (FileConnection) Connector.open("file://" + path);
	}

	// Copies count bytes, or up to the end of in
	static void pipe(InputStream in, OutputStream out, long count) throws IOException {
		byte[] buf = new byte[4096];
		// Each read asks for at most the remaining count, so the stream stops right after the
		// copied bytes; a read of 0 or -1 ends the copy early.
		for (int n; count > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, count))) > 0; count -= n) {
			out.write(buf, 0, n);
		}
	}

	// Reads up to length bytes at from (from the end when negative) and sets size
	private byte[] read(long from, int length) {
		byte[] data = new byte[0];
		try {
			FileConnection fc = open(path);
			size = fc.fileSize();
			// A negative from counts back from the end and is clamped to 0, so read(-128, 3) on a
			// 100-byte file starts at 0; a from past the end is clamped to size and reads nothing.
			from = (from < 0) ? Math.max(0, size + from) : Math.min(from, size);
			InputStream in = fc.openInputStream();
			// skip may move fewer bytes than asked, so it repeats until from bytes are passed.
			for (long left = from; left > 0; left -= in.skip(left)) {
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			pipe(in, out, Math.min(length, size - from));
			data = out.toByteArray();
			in.close();
			fc.close();
		}
		catch (Exception e) {
			// Any failure returns the empty array, which startsWith treats as no tag.
			if (midlet != null) {
				midlet.showAlert("Tidak dapat membaca " + path);
			}
		}
		return data;
	}

	private static boolean startsWith(byte[] b, String id) {
		// Fewer than 3 bytes, as after a failed read, never match.
		return b.length >= 3 && new String(b, 0, 3).equals(id);
	}

	// 4-byte big-endian number; 7 bits a byte in synchsafe sizes
	private static int number(byte[] b, int off, int bits) {
		// Example: bytes 00 00 01 48 with 7 bits give 1 << 7 | 0x48 = 200; with 8 bits the same
		// bytes give 0x148 = 328.
		int n = 0;
		for (int i = off; i < off + 4; i++) {
			n = (n << bits) | (b[i] & 0xff);
		}
		return n;
	}

	private static void writeNumber(OutputStream out, int n, int bits) throws IOException {
		// Writes 4 bytes, high part first, each masked to bits bits, so n must fit in 4 × bits
		// bits.
		for (int shift = 3 * bits; shift >= 0; shift -= bits) {
			out.write((n >> shift) & ((1 << bits) - 1));
		}
	}

	// Text up to its first NUL, trailing spaces cut; encodings 0 ISO-8859-1, 1 UTF-16 with BOM, 2 UTF-16BE, 3 UTF-8
	private static String text(byte[] b, int off, int end, int encoding) throws IOException {
		String s;
		if (encoding == 3) {
			s = new String(b, off, end - off, "UTF-8");
		}
		else {
			// Every encoding other than 0 and 3 is read two bytes a char.
			int step = (encoding == 0) ? 1 : 2;
			boolean littleEndian = false;
			// For encoding 1 the first two bytes are skipped as the BOM; a first byte 0xff means
			// little-endian, anything else big-endian.
			if (encoding == 1 && end - off >= 2) {
				littleEndian = (b[off] & 0xff) == 0xff;
				off += 2;
			}
			StringBuffer sb = new StringBuffer();
			// A trailing odd byte is dropped.
			for (int i = off; i + step <= end; i += step) {
				int c = b[i] & 0xff;
				if (step == 2) {
					c = littleEndian ? (c | (b[i + 1] & 0xff) << 8) : (c << 8 | (b[i + 1] & 0xff));
				}
				sb.append((char) c);
			}
			s = sb.toString();
		}
		int length = (s.indexOf(0) < 0) ? s.length() : s.indexOf(0);
		while (length > 0 && s.charAt(length - 1) == ' ') {
			length--;
		}
		return s.substring(0, length);
	}

	public void load() {
		audioStart = 0;
		byte[] b = read(0, 10);
		if (startsWith(b, "ID3")) {
			// The synchsafe size in bytes 6 to 9 excludes the 10-byte header, so audio starts at
			// that size + 10.
			audioStart = number(b, 6, 7) + 10;
		}
		// A trailing ID3v1 block is not audio, so its 128 bytes are left out of the duration.
		long tagSize = startsWith(read(-128, 3), "TAG") ? 128 : 0;
		b = read(audioStart, 8192);
		for (int i = 0; i + 2 < b.length; i++) {
			int version = (b[i + 1] >> 3) & 3;
			int rate = (b[i + 2] >> 4) & 15;
			// First frame sync with a valid version and bitrate
			if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xe0) == 0xe0 && version != 1 && rate > 0 && rate < 15) {
				// Example: sync bytes ff f3 80 found 5 bytes in give version (0xf3 >> 3) & 3 = 2,
				// so row 1, and rate 0x80 >> 4 = 8, so 64 kbit/s; 24000 bytes then last 24000 × 8
				// / 64000 = 3 seconds.
				duration = (size - audioStart - i - tagSize) * 8 / (BITRATES[version == 3 ? 0 : 1][rate] * 1000);
				break;
			}
		}
	}

	public void readId3v1() {
		title = artist = album = "";
		id3v1 = read(-128, 128);
		// Only a full 128-byte block starting with "TAG" counts; otherwise id3v1 is null, which
		// write takes as no block to replace.
		if (id3v1.length < 128 || !startsWith(id3v1, "TAG")) {
			id3v1 = null;
			return;
		}
		try {
			// Fixed 30-byte fields at offsets 3, 33 and 63, read as ISO-8859-1.
			title = text(id3v1, 3, 33, 0);
			artist = text(id3v1, 33, 63, 0);
			album = text(id3v1, 63, 93, 0);
		}
		catch (IOException e) {
		}
	}

	public void readId3v2() {
		// Resets everything it fills, so a missing or unreadable tag leaves empty fields and no
		// cover.
		title = artist = album = mimeType = "";
		coverData = null;
		otherFrames = new ByteArrayOutputStream();
		audioStart = 0;
		byte[] h = read(0, 10);
		if (!startsWith(h, "ID3")) {
			return;
		}
		audioStart = number(h, 6, 7) + 10;
		// Only major versions 3 and 4 are parsed; other versions leave the fields empty but still
		// set audioStart.
		int version = h[3];
		byte[] b = read(10, audioStart - 10);
		try {
			// Stops at the end of the tag, or at a zero byte where padding begins.
			for (int p = 0; (version == 3 || version == 4) && p + 10 <= b.length && b[p] != 0;) {
				String id = new String(b, p, 4);
				int start = p + 10;
				// The 10-byte frame header is 4 id bytes, 4 size bytes and 2 flag bytes, and the
				// flags are not read; sizes are synchsafe in 2.4 and plain in 2.3.
				p = start + number(b, p + 4, (version == 4) ? 7 : 8);
				// A frame running past the tag, or of size 0, ends the scan and keeps what was
				// read so far.
				if (p > b.length || start >= p) {
					break;
				}
				// The first body byte of each frame is taken as its text encoding.
				int encoding = b[start];
				if (id.equals("TIT2")) {
					title = text(b, start + 1, p, encoding);
				}
				else if (id.equals("TPE1")) {
					artist = text(b, start + 1, p, encoding);
				}
				else if (id.equals("TALB")) {
					album = text(b, start + 1, p, encoding);
				}
				else if (id.equals("APIC")) {
					// MIME type, picture type, description, then the picture
					int i = start + 1;
					// Example: body 00 "image/png" 00 03 00 then the picture: the MIME scan stops
					// at start + 10, i += 2 skips that NUL and the picture type, the description
					// loop stops at once on its NUL, and i += 1 lands on the picture at start +
					// 13.
					while (i < p && b[i] != 0) {
						i++;
					}
					mimeType = text(b, start + 1, i, 0);
					int step = (encoding == 1 || encoding == 2) ? 2 : 1;
					for (i += 2; i + step <= p && (b[i] != 0 || b[i + step - 1] != 0); i += step) {
					}
					i += step;
					// max guards a description that runs to the end of the frame, giving an empty
					// picture.
					coverData = new byte[Math.max(0, p - i)];
					System.arraycopy(b, i, coverData, 0, coverData.length);
				}
				else {
					frame(otherFrames, id, b, start, p - start);
				}
			}
		}
		catch (IOException e) {
		}
	}

	public void readMetadata() {
		// Example: "/c/Band/Song.mp3" gives title "Song" and artist and album "Band".
		title = baseName(path, false);
		artist = album = baseName(parentPath(path), true);
	}

	private static void frame(OutputStream out, String id, byte[] b, int off, int length) throws IOException {
		// v2.3 layout: id, 8-bit big-endian size, two zero flag bytes, then the body; frames read
		// from a 2.4 tag are rewritten this way too.
		out.write(id.getBytes());
		writeNumber(out, length, 8);
		out.write(new byte[2]);
		out.write(b, off, length);
	}

	private static void textFrame(OutputStream out, String id, String value) throws IOException {
		// UTF-16 with the little-endian BOM
		byte[] b = new byte[3 + 2 * value.length()];
		b[0] = 1;
		b[1] = (byte) 0xff;
		b[2] = (byte) 0xfe;
		// Each char becomes 2 little-endian bytes after encoding byte 1 and BOM ff fe: "Ab" gives
		// 01 ff fe 41 00 62 00.
		for (int i = 0; i < value.length(); i++) {
			b[3 + 2 * i] = (byte) value.charAt(i);
			b[4 + 2 * i] = (byte) (value.charAt(i) >> 8);
		}
		frame(out, id, b, 0, b.length);
	}

	/**
	 * Writes ID3v1 from v1 and ID3v2.3 from v2 (title, artist, album); coverPath, when set,
	 * replaces the cover. The other frames and the audio stay.
	 */
	public void write(String[] v1, String[] v2, String coverPath) throws IOException {
		readId3v1();
		byte[] block = id3v1;
		// Without an old block a new one starts with "TAG" and zeros; with one, the bytes after
		// the three fields are kept.
		if (block == null) {
			block = new byte[128];
			block[127] = (byte) 0xff;
			System.arraycopy("TAG".getBytes(), 0, block, 0, 3);
		}
		for (int f = 0; f < 3; f++) {
			for (int i = 0; i < 30; i++) {
				// Each field is 30 bytes: longer values are cut, shorter ones padded with zeros,
				// and chars above 0xff become '?'.
				char c = (i < v1[f].length()) ? v1[f].charAt(i) : 0;
				block[3 + 30 * f + i] = (byte) ((c > 0xff) ? '?' : c);
			}
		}

		// Runs after readId3v1 because it resets the same fields; it sets audioStart, otherFrames
		// and the old cover used below.
		readId3v2();
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		String[] ids = {"TIT2", "TPE1", "TALB"};
		for (int f = 0; f < 3; f++) {
			textFrame(frames, ids[f], v2[f]);
		}
		// Frame order: the three text frames, the kept frames, then APIC.
		frames.write(otherFrames.toByteArray());
		if (coverPath != null) {
			// Reads the whole picture file; a failed read leaves an empty array.
			coverData = new TrackInfo(coverPath, null).read(0, Integer.MAX_VALUE);
			String ext = coverPath.toLowerCase();
			// JPEG is assumed for any extension but .png and .bmp.
			mimeType = ext.endsWith(".png") ? "image/png" : ext.endsWith(".bmp") ? "image/bmp" : "image/jpeg";
		}
		if (coverData != null) {
			ByteArrayOutputStream pic = new ByteArrayOutputStream();
			// Builds the same layout readId3v2 parses: encoding 0, MIME and NUL, picture type 3,
			// an empty description's NUL, then the picture.
			pic.write(0);
			pic.write(mimeType.getBytes());
			pic.write(new byte[] {0, 3, 0});
			pic.write(coverData);
			frame(frames, "APIC", pic.toByteArray(), 0, pic.size());
		}

		// The new file is written beside the track, then takes its place
		FileConnection tmp = open(path + ".tmp");
		// A leftover .tmp is removed first so create can succeed.
		if (tmp.exists()) {
			tmp.delete();
		}
		tmp.create();
		OutputStream out = tmp.openOutputStream();
		out.write("ID3".getBytes());
		out.write(new byte[] {3, 0, 0});
		// Version 3, revision 0, no flags, then the frames' total length as a synchsafe size; no
		// padding follows.
		writeNumber(out, frames.size(), 7);
		frames.writeTo(out);
		FileConnection fc = open(path);
		InputStream in = fc.openInputStream();
		// Skips the old ID3v2 tag.
		for (long left = audioStart; left > 0; left -= in.skip(left)) {
		}
		// Copies only the audio: the old ID3v1 block is cut off when one existed, so the file ends
		// with exactly one block.
		pipe(in, out, size - audioStart - ((id3v1 != null) ? 128 : 0));
		out.write(block);
		in.close();
		out.close();
		// The track is deleted before the .tmp takes its name.
		fc.delete();
		fc.close();
		tmp.rename(baseName(path, true));
		tmp.close();
	}
}
