/*
 * Adds only a name field, separate from the inherited display name, with its getter and setter.
 */
package com.zenrivio.apptrans.bean;

/**
 * A calendar account to create on restore: a CalendarBean with the calendar's name.
 */
public class CalendarInsertBean extends CalendarBean {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
