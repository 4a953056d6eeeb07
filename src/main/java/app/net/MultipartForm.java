/*
 * Builds a multipart request body. toString takes an MD5 checksum over mode, action, sign and
 * Session's seed, and optionally encrypts the parameter text. It then writes one form-data part
 * per field, separated by a fixed boundary.
 */
package app.net;

import java.util.Enumeration;
import java.util.Hashtable;

import app.crypto.Encryptor;
import app.platform.ByteBuffer;
import app.platform.Md5;
import app.platform.Text;
import app.session2.Session;

public final class MultipartForm extends Request {
	public String fileName;
	public String imageType;
	public byte[] imageBytes;

	/**
	 * Header for an image attachment part, or null when no image bytes are set.
	 */
	public final String buildPart() {
		return this.imageBytes != null
				? new StringBuffer().append("\r\n-----------7d4a6d158c9\r\n")
						.append("Content-Disposition: form-data;name=\"attach\";filename=\"" + this.fileName + "\"\r\n")
						.append("Content-Type: image/" + this.imageType + "\r\n\r\n").toString()
				: null;
	}

	public final void setFile(ByteBuffer data, Text name, Text type) {
		this.imageType = type.value;
		this.fileName = name.value;
		this.imageBytes = data.data;
	}

	@Override
	public final String toString() {
		// Hashtable keeps no insertion order and rejects null values. Part order is therefore not
		// fixed, and each value put here must be non-null.
		Hashtable hashtable = new Hashtable();
		String raw = new StringBuilder(String.valueOf(this.mode)).append(this.action).append(this.sign)
				.append(Session.getSeed()).toString();
		this.checksum = Md5.md5Hex(raw);
		hashtable.put("m", this.mode);
		hashtable.put("a", this.action);
		hashtable.put("s", this.sign);
		String paramStr = this.response.toString();
		System.out.println("p=" + paramStr);
		hashtable.put("p", this.encrypted ? Encryptor.encode(new Text(paramStr).toByteBuffer()).value : paramStr);
		hashtable.put("v", this.checksum);
		hashtable.put("auth", Session.token);
		Enumeration enumeration = hashtable.keys();
		StringBuffer buffer = new StringBuffer("-----------7d4a6d158c9\r\n");
		int index = 0;
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			String value = (String) hashtable.get(key);
			if (index != 0) {
				buffer.append("\r\n-----------7d4a6d158c9\r\n");
			}
			buffer.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n\r\n").append(value);
			index++;
		}
		return buffer.toString();
	}
}
