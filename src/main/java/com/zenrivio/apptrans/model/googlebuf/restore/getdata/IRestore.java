/*
 * Provides the shared restore flow. putData reads the merge header and parses an IMBDevice
 * protobuf from the body, passes both to the subclass's insertData, and serializes the returned
 * InsertResult list with FastTransJson. Subclasses only turn device records into inserts and
 * report a result for each one.
 */
package com.zenrivio.apptrans.model.googlebuf.restore.getdata;

import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.apptrans.model.googlebuf.restore.data.InsertResult;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.serverlib.model.RequestData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class IRestore {

	public String putData(RequestData requestData) {

		List<InsertResult> list = new ArrayList<>();
		IMBDevice device = null;
		// Defaults to false. A missing header, or any value other than "true" (compared without
		// regard to case), leaves it false.
		boolean merge = false;
		try {
			String mergeStr = requestData.getHeaders().get("merge");
			if (mergeStr != null) {
				merge = Boolean.parseBoolean(mergeStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			InputStream body = requestData.getInputStream();
			// When the request has no body stream, the parameter "target" is opened as a file path
			// instead.
			if (body == null) {
				body = new FileInputStream(requestData.getParameters().get("target"));
			}
			device = IMBDevice.parseFrom(body);
			list = insertData(device, merge);

		} catch (IOException e) {
			// On an IOException from opening or parsing, list keeps its empty initial value, so
			// the caller gets the JSON of an empty list.
			e.printStackTrace();
		}
		return FastTransJson.toJson(list);
	}

	/**
	 * Reads the stream in 4096-byte chunks until read returns -1 and returns everything read; it
	 * does not close the stream.
	 */
	public byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bufferCache = new byte[4096];
		int bufferCount = 0;
		while (true) {
			bufferCount = input.read(bufferCache);
			if (-1 == bufferCount)
				break;
			out.write(bufferCache, 0, bufferCount);
		}
		return out.toByteArray();
	}

	protected abstract List<InsertResult> insertData(IMBDevice device, boolean merge);

}
