// Stand-in for the phone's call log provider (authority call_log, CallLog.Calls), which Robolectric lacks.
package com.zenrivio.host;

/** The calls table; a call's name and location stay empty unless written. */
public class CallLogProviderStandIn extends RowProviderStandIn {
    @Override
    protected void create() {
        // The phone's calls table has many more columns.
        table("call_log", "calls", "calls", "number TEXT, date INTEGER, duration INTEGER, type INTEGER, name TEXT,"
                + " geocoded_location TEXT");
    }
}
