/*
 * Registers six calendar routes on one CalendarModel class name, with one new ReflectClassMethod
 * per path, put into the caller's map.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * 映射Calendar
 */

public class CalendarFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> reflectClassMethodMap) {
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.calendar.CalendarModel");
        // /calendarlist is bound to albumList, not list, while list goes to /calendarevent; the
        // method name comes from this entry, not from the path text.
        reflectClassMethod.setMethod("albumList");
        reflectClassMethodMap.put("/calendarlist", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.calendar.CalendarModel");
        reflectClassMethod.setMethod("list");
        reflectClassMethodMap.put("/calendarevent", reflectClassMethod);

        // delete, update and insert each use the plain verb as the method for an event route,
        // while /erasecalendar uses erase, a separate method from delete.
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.calendar.CalendarModel");
        reflectClassMethod.setMethod("delete");
        reflectClassMethodMap.put("/deletecalendarevent", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.calendar.CalendarModel");
        reflectClassMethod.setMethod("update");
        reflectClassMethodMap.put("/updatecalendarevent", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.calendar.CalendarModel");
        reflectClassMethod.setMethod("insert");
        reflectClassMethodMap.put("/insertcalendarevent", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.calendar.CalendarModel");
        reflectClassMethod.setMethod("erase");
        reflectClassMethodMap.put("/erasecalendar", reflectClassMethod);
    }

}
