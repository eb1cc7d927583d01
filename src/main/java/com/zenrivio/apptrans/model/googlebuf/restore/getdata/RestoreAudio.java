/*
 * Restorer for audio whose insertData returns a new empty list for any device, so nothing is
 * inserted or reported.
 */
package com.zenrivio.apptrans.model.googlebuf.restore.getdata;

import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.apptrans.model.googlebuf.restore.data.InsertResult;

import java.util.ArrayList;
import java.util.List;

public class RestoreAudio extends IRestore {
	@Override
	protected List<InsertResult> insertData(IMBDevice device, boolean merge) {
		return new ArrayList<>();
	}

}
