/*
 * Builds a backup snapshot of every contact. It loads all contacts through ContactOperaDb,
 * converts each ContactBean field by field into an IMBContact message, wraps the list in one
 * IMBDevice and returns the serialized bytes as an in-memory stream. Each LableValues entry maps
 * to dataId, label, labelType and value. Null strings are replaced by empty strings and missing
 * single-value fields by empty default messages, because protobuf builder setters reject null. The
 * same ContactOperaDb instance serves both the contact query and the per-contact head image reads.
 */
package com.zenrivio.apptrans.model.googlebuf.backup.getdata;

import com.google.protobuf.ByteString;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBContact;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBLabelValue;
import com.zenrivio.apptrans.bean.ContactBean;
import com.zenrivio.apptrans.bean.LableValues;
import com.zenrivio.apptrans.db.ContactOperaDb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no state; each getContact call creates its own ContactOperaDb and rebuilds the whole
 * output from scratch.
 */
public class BackupContact {

    /**
     * Serializes all contacts into an IMBDevice protobuf stream.
     */
    public InputStream getContact() {

        // This one instance is used for queryAll below and also for every readContactImageHead
        // call inside the loop.
        ContactOperaDb contactOperaDb = new ContactOperaDb();

        // All contacts are loaded at once and the whole result, head image bytes included, is
        // built in memory, so memory use grows with the number of contacts and the size of their
        // images.
        List<ContactBean> contactBeans = contactOperaDb.queryAll();
        List<IMBContact> iMBContactList = new ArrayList<>();
        for (ContactBean contactBean : contactBeans) {
            //address
            List<IMBContact.Address> addresses = new ArrayList<>();
            // Each repeated section is guarded for null, so a contact with no entries of a kind
            // gets an empty repeated field instead of an exception.
            if (contactBean.getAddressData() != null) {
                for (LableValues addressBean : contactBean.getAddressData()) {
                    // Parts that are not parsed stay empty strings, since the Address builder
                    // setters reject null.
                    String city = "";
                    String street = "";
                    String region = "";
                    String country = "";
                    String postalCode = "";
                    // expected format: street\ncity, region postalCode\ncountry
                    if (addressBean.getValue() != null) {
                        // Dot does not match a newline here, so each group stays within one line.
                        // Group 1 is the first line. Groups 2 to 4 split the second line at the
                        // first comma-space and then at the next space after it. Group 5 is lazy
                        // at the end of the pattern, so find leaves it empty, which is why country
                        // is filled again below. A second line of "Austin, New York 10001" gives
                        // region "New" and postalCode "York 10001".
                        String strPattern = "(.*?)\n(.*?), (.*?) (.*?)\n(.*?)";
                        Pattern p = Pattern.compile(strPattern);
                        Matcher m = p.matcher(addressBean.getValue());
                        // Example: "1 Main St\nSpringfield, IL 62701\nUSA" gives street "1 Main
                        // St", city "Springfield", region "IL", postalCode "62701" and, at this
                        // point, country "".
                        if (m.find()) {
                            street = m.group(1);
                            city = m.group(2);
                            region = m.group(3);
                            postalCode = m.group(4);
                            country = m.group(5);
                        } else {
                            // A value not in the expected shape, such as a single line or a second
                            // line without ", ", is kept whole in street, and the other parts stay
                            // empty.
                            street = addressBean.getValue();
                        }
                        // Country falls back to the third newline-separated line if there is one.
                        // For the example above, values is [1 Main St, Springfield, IL 62701, USA]
                        // and country becomes USA. This also runs for unmatched values, so
                        // "a\nb\nc" keeps street "a\nb\nc" and gets country "c".
                        if (country.length() == 0) {
                            String[] values = addressBean.getValue().split("\n");
                            if (values.length > 2) {
                                country = values[2];
                            }
                        }
                    }
                    // One Address is added per entry even when its value is null; in that case
                    // every address part is empty.
                    addresses.add(IMBContact.Address.newBuilder()
                            .setDataId(addressBean.getDataid())
                            .setLabel(addressBean.getLable() == null ? "" : addressBean.getLable())
                            .setLabelType(addressBean.getLabletype())
                            .setStreet(street)
                            .setCity(city)
                            .setCountry(country)
                            .setRegion(region)
                            .setPostalCode(postalCode).build());
                }
            }
            // Emails, dates, IMs, phones, relations and websites are copied entry by entry in the
            // bean's order, and duplicates are kept as they are.
            List<IMBLabelValue> emails = new ArrayList<>();
            if (contactBean.getEmailData() != null) {
                for (LableValues emailBean : contactBean.getEmailData()) {
                    emails.add(IMBLabelValue.newBuilder()
                            .setDataId(emailBean.getDataid())
                            .setLabel(emailBean.getLable() == null ? "" : emailBean.getLable())
                            .setLabelType(emailBean.getLabletype())
                            .setValue(emailBean.getValue() == null ? "" : emailBean.getValue()).build());
                }
            }
            List<IMBLabelValue> dates = new ArrayList<>();
            // Holds at most one birthday. If several events have label type 3, the last one wins,
            // because each one overwrites the previous.
            IMBLabelValue birthday = null;
            if (contactBean.getEventData() != null) {
                for (LableValues dateBean : contactBean.getEventData()) {
                    IMBLabelValue date = IMBLabelValue.newBuilder()
                            .setDataId(dateBean.getDataid())
                            .setLabel(dateBean.getLable() == null ? "" : dateBean.getLable())
                            .setLabelType(dateBean.getLabletype())
                            .setValue(dateBean.getValue() == null ? "" : dateBean.getValue()).build();
                    //birthday
                    if (dateBean.getLabletype() == 3) {
                        // Label type 3 is taken as the birthday and kept out of the dates list.
                        birthday = date;
                    } else {
                        dates.add(date);
                    }
                }
            }
            List<IMBLabelValue> ims = new ArrayList<>();
            if (contactBean.getImData() != null) {
                for (LableValues imBean : contactBean.getImData()) {
                    ims.add(IMBLabelValue.newBuilder()
                            .setDataId(imBean.getDataid())
                            .setLabel(imBean.getLable() == null ? "" : imBean.getLable())
                            .setLabelType(imBean.getLabletype())
                            .setValue(imBean.getValue() == null ? "" : imBean.getValue()).build());
                }
            }
            List<IMBLabelValue> phones = new ArrayList<>();
            if (contactBean.getPhoneData() != null) {
                for (LableValues phoneBean : contactBean.getPhoneData()) {
                    phones.add(IMBLabelValue.newBuilder()
                            .setDataId(phoneBean.getDataid())
                            .setLabel(phoneBean.getLable() == null ? "" : phoneBean.getLable())
                            .setLabelType(phoneBean.getLabletype())
                            .setValue(phoneBean.getValue() == null ? "" : phoneBean.getValue()).build());
                }
            }
            List<IMBLabelValue> relations = new ArrayList<>();
            if (contactBean.getRelationData() != null) {
                for (LableValues relationBean : contactBean.getRelationData()) {
                    relations.add(IMBLabelValue.newBuilder()
                            .setDataId(relationBean.getDataid())
                            .setLabel(relationBean.getLable() == null ? "" : relationBean.getLable())
                            .setLabelType(relationBean.getLabletype())
                            .setValue(relationBean.getValue() == null ? "" : relationBean.getValue()).build());
                }
            }
            List<IMBLabelValue> websites = new ArrayList<>();
            if (contactBean.getWebsiteData() != null) {
                for (LableValues websiteBean : contactBean.getWebsiteData()) {
                    websites.add(IMBLabelValue.newBuilder()
                            .setDataId(websiteBean.getDataid())
                            .setLabel(websiteBean.getLable() == null ? "" : websiteBean.getLable())
                            .setLabelType(websiteBean.getLabletype())
                            .setValue(websiteBean.getValue() == null ? "" : websiteBean.getValue()).build());
                }
            }
            // The head image bytes come from a separate lookup keyed by the contact id as a
            // string. A null result becomes an empty byte array because ByteString.copyFrom does
            // not accept null.
            IMBLabelValue headImage = null;
            if (contactBean.getHeadImage() != null) {
                byte[] bytes = contactOperaDb.readContactImageHead(contactBean.getId() + "");
                headImage = IMBLabelValue.newBuilder()
                        .setValue(contactBean.getHeadImage().getValue() == null ? "" : contactBean.getHeadImage().getValue())
                        .setLabelType(contactBean.getHeadImage().getLabletype())
                        .setLabel(contactBean.getHeadImage().getLable() == null ? "" : contactBean.getHeadImage().getLable())
                        .setDataId(contactBean.getHeadImage().getDataid())
                        .setData(ByteString.copyFrom(bytes == null ? new byte[0] : bytes)).build();
            }
            // Job, note, nickname, full name and company are single-valued. Each stays null when
            // its bean field is null and is swapped for an empty default message at build time.
            IMBLabelValue job = null;
            if (contactBean.getCompanyJob() != null) {
                job = IMBLabelValue.newBuilder()
                        .setValue(contactBean.getCompanyJob().getValue() == null ? "" : contactBean.getCompanyJob().getValue())
                        .setLabelType(contactBean.getCompanyJob().getLabletype())
                        .setLabel(contactBean.getCompanyJob().getLable() == null ? "" : contactBean.getCompanyJob().getLable())
                        .setDataId(contactBean.getCompanyJob().getDataid()).build();
            }
            IMBLabelValue note = null;
            if (contactBean.getNote() != null) {
                note = IMBLabelValue.newBuilder()
                        .setValue(contactBean.getNote().getValue() == null ? "" : contactBean.getNote().getValue())
                        .setLabelType(contactBean.getNote().getLabletype())
                        .setLabel(contactBean.getNote().getLable() == null ? "" : contactBean.getNote().getLable())
                        .setDataId(contactBean.getNote().getDataid()).build();
            }
            IMBLabelValue nickName = null;
            if (contactBean.getNickname() != null) {
                nickName = IMBLabelValue.newBuilder()
                        .setValue(contactBean.getNickname().getValue() == null ? "" : contactBean.getNickname().getValue())
                        .setLabelType(contactBean.getNickname().getLabletype())
                        .setLabel(contactBean.getNickname().getLable() == null ? "" : contactBean.getNickname().getLable())
                        .setDataId(contactBean.getNickname().getDataid()).build();
            }
            IMBLabelValue fullName = null;
            if (contactBean.getDisplayname() != null) {
                fullName = IMBLabelValue.newBuilder()
                        .setValue(contactBean.getDisplayname().getValue() == null ? "" : contactBean.getDisplayname().getValue())
                        .setLabelType(contactBean.getDisplayname().getLabletype())
                        .setLabel(contactBean.getDisplayname().getLable() == null ? "" : contactBean.getDisplayname().getLable())
                        .setDataId(contactBean.getDisplayname().getDataid()).build();
            }
            IMBLabelValue company = null;
            if (contactBean.getCompanyName() != null) {
                company = IMBLabelValue.newBuilder()
                        .setValue(contactBean.getCompanyName().getValue() == null ? "" : contactBean.getCompanyName().getValue())
                        .setLabelType(contactBean.getCompanyName().getLabletype())
                        .setLabel(contactBean.getCompanyName().getLable() == null ? "" : contactBean.getCompanyName().getLable())
                        .setDataId(contactBean.getCompanyName().getDataid()).build();
            }
            // Birthday is a repeated field, but it always gets exactly one element here, the empty
            // default message when none was found. Readers therefore see one empty entry rather
            // than no entry.
            iMBContactList.add(IMBContact.newBuilder()
                    .setCId(contactBean.getId())
                    .setCRawId(contactBean.getRowContactId())
                    .addAllCAddress(addresses)
                    .addAllCEmail(emails)
                    .addAllCDate(dates)
                    .addCBirthday(birthday == null ? IMBLabelValue.newBuilder().build() : birthday)
                    .addAllCIM(ims)
                    .addAllCPhoneNumber(phones)
                    .addAllCRelation(relations)
                    .addAllCWebsite(websites)
                    .setCCompany(company == null ? IMBLabelValue.newBuilder().build() : company)
                    .setCFullName(fullName == null ? IMBLabelValue.newBuilder().build() : fullName)
                    .setCNickName(nickName == null ? IMBLabelValue.newBuilder().build() : nickName)
                    .setCNote(note == null ? IMBLabelValue.newBuilder().build() : note)
                    .setCJob(job == null ? IMBLabelValue.newBuilder().build() : job)
                    .setCHeadImage(headImage == null ? IMBLabelValue.newBuilder().build() : headImage)
                    .build());
        }
        // All contacts go into a single IMBDevice, and only its contact field is populated.
        IMBDevice iMBDevice = IMBDevice.newBuilder()
                .addAllContact(iMBContactList).build();
        // The stream wraps the fully serialized byte array, so nothing is read from the database
        // after this point.
        return new ByteArrayInputStream(iMBDevice.toByteArray());

    }
}
