/*
 * Holds one contact as a flat set of labelled values. Single parts such as the names, company,
 * note and photo are one LableValues each. Phones, emails, IM entries, events, addresses,
 * relations and websites are lists of them. Every field is plain state behind a getter and setter
 * pair, with no checks, copies or defaults. An object field that was never set stays null, and so
 * does a list, so callers that walk the lists must test for null first.
 */
package com.zenrivio.apptrans.bean;

import java.util.List;

/**
 * A contact as read from and written to the contacts provider; travels as JSON between devices.
 * select is the contact screen's selection mark.
 */
public class ContactBean {
    /**
     * Kept apart from rowContactId: this class never fills one from the other, so whoever builds
     * the contact must set both.
     */
    private long id;
    private long rowContactId;
    /**
     * Each single field holds one LableValues whose dataid, lable, labletype and value travel
     * together, so a name part keeps its own data row id beside its text.
     */
    private LableValues displayname;
    private LableValues companyName;
    private LableValues companyJob;
    private LableValues nickname;
    private LableValues note;
    private LableValues firstName;
    private LableValues middleName;
    private LableValues lastName;
    /**
     * headImage holds the photo entry, while image is a separate flag; nothing here keeps the two
     * in step.
     */
    private LableValues headImage;
    private LableValues firstPhoneticize;
    private LableValues middlePhoneticize;
    private LableValues lastPhoneticize;
    private LableValues namePrefix;
    private LableValues namePostfix;
    /**
     * structuredname sits beside the separate name parts, and the class does not build one from
     * the others.
     */
    private LableValues structuredname;
    /**
     * Every list field starts null, not empty, until its setter runs.
     */
    private List<LableValues> phoneData;
    private List<LableValues> emailData;
    private List<LableValues> imData;
    private List<LableValues> eventData;
    private List<LableValues> addressData;
    private List<LableValues> relationData;
    private List<LableValues> websiteData;
    private boolean image;
    /**
     * Starts false on every new bean, so a freshly built contact is unselected.
     */
    private boolean select;

    public long getId() {
        return id;
    }

    /**
     * Any long is accepted, including 0 and negatives; no check is made.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getRowContactId() {
        return rowContactId;
    }

    public void setRowContactId(long rowContactId) {
        this.rowContactId = rowContactId;
    }

    public LableValues getDisplayname() {
        return displayname;
    }

    public void setDisplayname(LableValues displayname) {
        this.displayname = displayname;
    }

    public LableValues getCompanyName() {
        return companyName;
    }

    public void setCompanyName(LableValues companyName) {
        this.companyName = companyName;
    }

    public LableValues getCompanyJob() {
        return companyJob;
    }

    public void setCompanyJob(LableValues companyJob) {
        this.companyJob = companyJob;
    }

    public LableValues getNickname() {
        return nickname;
    }

    public void setNickname(LableValues nickname) {
        this.nickname = nickname;
    }

    public LableValues getNote() {
        return note;
    }

    public void setNote(LableValues note) {
        this.note = note;
    }

    public LableValues getFirstName() {
        return firstName;
    }

    public void setFirstName(LableValues firstName) {
        this.firstName = firstName;
    }

    public LableValues getMiddleName() {
        return middleName;
    }

    public void setMiddleName(LableValues middleName) {
        this.middleName = middleName;
    }

    public LableValues getLastName() {
        return lastName;
    }

    public void setLastName(LableValues lastName) {
        this.lastName = lastName;
    }

    public LableValues getHeadImage() {
        return headImage;
    }

    public void setHeadImage(LableValues headImage) {
        this.headImage = headImage;
    }

    public LableValues getFirstPhoneticize() {
        return firstPhoneticize;
    }

    public void setFirstPhoneticize(LableValues firstPhoneticize) {
        this.firstPhoneticize = firstPhoneticize;
    }

    public LableValues getMiddlePhoneticize() {
        return middlePhoneticize;
    }

    public void setMiddlePhoneticize(LableValues middlePhoneticize) {
        this.middlePhoneticize = middlePhoneticize;
    }

    public LableValues getLastPhoneticize() {
        return lastPhoneticize;
    }

    public void setLastPhoneticize(LableValues lastPhoneticize) {
        this.lastPhoneticize = lastPhoneticize;
    }

    public LableValues getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(LableValues namePrefix) {
        this.namePrefix = namePrefix;
    }

    public LableValues getNamePostfix() {
        return namePostfix;
    }

    public void setNamePostfix(LableValues namePostfix) {
        this.namePostfix = namePostfix;
    }

    public LableValues getStructuredname() {
        return structuredname;
    }

    public void setStructuredname(LableValues structuredname) {
        this.structuredname = structuredname;
    }

    public List<LableValues> getPhoneData() {
        return phoneData;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getPhoneData;
     * the other list setters behave the same way.
     */
    public void setPhoneData(List<LableValues> phoneData) {
        this.phoneData = phoneData;
    }

    public List<LableValues> getEmailData() {
        return emailData;
    }

    public void setEmailData(List<LableValues> emailData) {
        this.emailData = emailData;
    }

    public List<LableValues> getImData() {
        return imData;
    }

    public void setImData(List<LableValues> imData) {
        this.imData = imData;
    }

    public List<LableValues> getEventData() {
        return eventData;
    }

    public void setEventData(List<LableValues> eventData) {
        this.eventData = eventData;
    }

    public List<LableValues> getAddressData() {
        return addressData;
    }

    public void setAddressData(List<LableValues> addressData) {
        this.addressData = addressData;
    }

    public List<LableValues> getRelationData() {
        return relationData;
    }

    public void setRelationData(List<LableValues> relationData) {
        this.relationData = relationData;
    }

    public List<LableValues> getWebsiteData() {
        return websiteData;
    }

    public void setWebsiteData(List<LableValues> websiteData) {
        this.websiteData = websiteData;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
