/*
 * Restore step for videos that writes nothing: insertData ignores both arguments and always
 * returns a new, empty list of insert results.
 */
package com.zenrivio.apptrans.model.googlebuf.restore.getdata;

import com.zenrivio.apptrans.IMBDeviceOuterClass;
import com.zenrivio.apptrans.model.googlebuf.restore.data.InsertResult;

import java.util.ArrayList;
import java.util.List;

public class RestoreVideo extends IRestore {

    @Override
    protected List<InsertResult> insertData(IMBDeviceOuterClass.IMBDevice imbDevice, boolean merge) {
        return new ArrayList<>();
    }
}
