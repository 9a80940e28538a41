/*
 * Converts Serializable objects to and from Base64 text with Java serialization, and reads, writes
 * and deletes named text files in the app's private files directory. A string from objectToString
 * can be saved with WriteSettings or writeFile and turned back into an object by stringToObject
 * once read. WriteSettings, ReadSettings and remove use Context's private-file calls, while
 * readFile and writeFile build the same directory path themselves and use Commons IO.
 */
package pl.velvolin.helpers;

import android.content.Context;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;

public class SerializeObject {
	/**
	 * Write the object to a Base64 string.
	 */
	public static String objectToString(Serializable o) {
		// Stays null when any step throws an IOException, so callers get null rather than an
		// exception.
		String base64 = null;
		final ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(byteArray);
			oos.writeObject(o);
			byte[] byteArrayToSerialize = byteArray.toByteArray();
			byteArray.close();
			ByteArrayOutputStream byteArray2 = new ByteArrayOutputStream();
			Base64OutputStream base64Stream = new Base64OutputStream(byteArray2, Base64.DEFAULT);
			base64Stream.write(byteArrayToSerialize);
			// Closing the Base64 stream before reading byteArray2 makes it write its last buffered
			// bytes and padding; reading first could give truncated text.
			base64Stream.close();
			byteArray2.close();
			base64 = new String(byteArray2.toByteArray());

		} catch (final IOException e) {
			e.printStackTrace();
		}
		return base64;
	}

	/**
	 * Read the object from Base64 string.
	 */
	public static Object stringToObject(String base64) {
		Object deserializedObject = null;
		try {
			// Any failure, including a null or malformed string or a class that cannot be found,
			// is caught and yields null.
			final ObjectInputStream ois = new ObjectInputStream(new Base64InputStream(new ByteArrayInputStream(base64.getBytes()), Base64.DEFAULT));
			deserializedObject = ois.readObject();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return deserializedObject;
	}

	public static void WriteSettings(Context context, String data, String name) {
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;

		try {
			// MODE_PRIVATE without MODE_APPEND replaces any existing file of that name.
			fOut = context.openFileOutput(name, Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fOut);
			osw.write(data);
			osw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String ReadSettings(Context context, String name) {
		StringBuffer dataBuffer = new StringBuffer();
		try {
			InputStream instream = context.openFileInput(name);
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String newLine;
				// readLine drops line terminators and the lines are joined without them, so
				// several lines come back as one; a missing file or read error returns whatever
				// was read so far, often an empty string.
				while ((newLine = buffreader.readLine()) != null) {
					dataBuffer.append(newLine);
				}
				instream.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		return dataBuffer.toString();
	}

	public static String readFile(Context context, String fileName) throws IOException {
		// Points at the same directory openFileOutput uses, but here I/O errors reach the caller
		// instead of being swallowed.
		File file = new File(context.getFilesDir().getAbsolutePath() + "/" + fileName);
		String text = org.apache.commons.io.FileUtils.readFileToString(file);
		return text;
	}

	public static void writeFile(Context context, String fileName, String data) throws IOException {
		File file = new File(context.getFilesDir().getAbsolutePath() + "/" + fileName);

		org.apache.commons.io.FileUtils.writeStringToFile(file, data);
	}

	/** Deletes the specified private file */
	public static void remove(Context c, String name) {
		c.deleteFile(name);
	}
}
