/*
 * Converts between stored contacts and vCard text in both directions. getVcardFile loads each
 * contact from ContactOperaDb, and toVcard renders it through line, text, type and escape.
 * readVcard unfolds the text, splits each line into name, parameters and value, maps TYPE
 * parameters back with types and typed, and fills beans made by newContact. The type tables serve
 * both directions, so an Android type written out reads back as the same type, and editing a table
 * changes both.
 */
package com.zenrivio.apptrans.model.contact;

import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.text.TextUtils;
import android.util.Base64;

import com.zenrivio.apptrans.bean.ContactBean;
import com.zenrivio.apptrans.bean.LableValues;
import com.zenrivio.apptrans.db.ContactOperaDb;
import com.zenrivio.apptrans.model.file.SyncFile;
import com.zenrivio.apptrans.model.media.CreateAlbum;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Contacts as vCard 3.0 text (Android has no public vCard API): getVcardFile writes chosen
 * contacts to a .vcf file, readVcard reads a .vcf into ContactBeans. A read contact's photo is
 * kept base64-encoded in headImage's value, the form /insertcontact takes it in. Events other than
 * the birthday, and relations, travel as X-ANDROID-CUSTOM lines (mimetype;value;type;label).
 */
public class ContactVCF {
    private static final String TAG = ContactVCF.class.getName();

    /** vCard TYPE values by Android type; type 0 (custom) writes its label as X-label. */
    private static final String[] PHONE_TYPES = {"", "HOME", "CELL", "WORK", "WORK,FAX", "HOME,FAX", "PAGER", "VOICE",
            "X-CALLBACK", "CAR", "X-COMPANY-MAIN", "ISDN", "X-MAIN", "X-OTHER-FAX", "X-RADIO", "X-TELEX", "X-TTY-TDD",
            "WORK,CELL", "WORK,PAGER", "X-ASSISTANT", "MSG"};
    /**
     * The index is the Android type number, so order matters, and index 0 stays empty because type
     * 0 is custom. The "other" type readVcard passes to typed is 3 here and in ADDRESS_TYPES, and
     * 7 for phones and websites.
     */
    private static final String[] EMAIL_TYPES = {"", "HOME", "WORK", "X-OTHER", "CELL"};
    private static final String[] ADDRESS_TYPES = {"", "HOME", "WORK", "X-OTHER"};
    private static final String[] WEBSITE_TYPES = {"", "X-HOMEPAGE", "X-BLOG", "X-PROFILE", "HOME", "WORK", "X-FTP", "X-OTHER"};
    /** IMPP schemes by Android IM protocol; a custom protocol is its own scheme. */
    private static final String[] IM_SCHEMES = {"aim", "msnim", "ymsgr", "skype", "qq", "gtalk", "icq", "xmpp"};
    /**
     * This is written as the property name of events and relations and matched by the same name in
     * readVcard's switch.
     */
    private static final String CUSTOM = "X-ANDROID-CUSTOM";

    /**
     * Writes the contacts with these ids (unknown ids are skipped) to a new .vcf file in the app's
     * public contact folder, scanned so that the media store (through which it is shared) knows
     * it, and gives its path; null for no ids or when writing fails.
     */
    public String getVcardFile(List<String> contactIds) {
        if (contactIds == null || contactIds.isEmpty()) {
            return null;
        }
        ContactOperaDb contactOperaDb = new ContactOperaDb();
        String folder = new CreateAlbum().createDefaultAlbum("contact");
        File file = new File(folder, FileUtil.getUniqueFileName(folder, "contacts.vcf"));
        // The file is written as UTF-8, the charset unfold reads with, so non-ASCII names survive
        // a round trip.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (String id : contactIds) {
                // Unknown ids return null and are skipped; if no id is known, the file holds no
                // cards and its path is still returned.
                ContactBean contactBean = contactOperaDb.qurery(id, null);
                if (contactBean != null) {
                    // The photo is read from the store only when the bean says it has one.
                    out.write(toVcard(contactBean, contactBean.isImage() ? contactOperaDb.readContactImageHead(id) : null));
                }
            }
        } catch (IOException e) {
            LogMessagerUtil.logERROR(TAG, "write vcard:" + e.getMessage());
            return null;
        }
        // This runs after the try has closed the writer, so the scan sees the complete file.
        new SyncFile().syncToDevice(file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    private String toVcard(ContactBean contactBean, byte[] photo) {
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        // FN and N are always written, empty when unset. N's five components are last, first,
        // middle, prefix and suffix, the positions readVcard reads them from.
        line(card, "FN", escape(value(contactBean.getDisplayname())));
        line(card, "N", escape(value(contactBean.getLastName())) + ";" + escape(value(contactBean.getFirstName())) + ";"
                + escape(value(contactBean.getMiddleName())) + ";" + escape(value(contactBean.getNamePrefix())) + ";"
                + escape(value(contactBean.getNamePostfix())));
        text(card, "X-PHONETIC-FIRST-NAME", contactBean.getFirstPhoneticize());
        text(card, "X-PHONETIC-MIDDLE-NAME", contactBean.getMiddlePhoneticize());
        text(card, "X-PHONETIC-LAST-NAME", contactBean.getLastPhoneticize());
        text(card, "NICKNAME", contactBean.getNickname());
        text(card, "ORG", contactBean.getCompanyName());
        text(card, "TITLE", contactBean.getCompanyJob());
        text(card, "NOTE", contactBean.getNote());
        for (LableValues phone : list(contactBean.getPhoneData())) {
            // type adds the TYPE parameter: a phone of type 2 becomes TEL;TYPE=CELL:, and one of
            // custom type 0 labelled Gym becomes TEL;TYPE=X-Gym:.
            line(card, "TEL" + type(PHONE_TYPES, phone), escape(phone.getValue()));
        }
        for (LableValues email : list(contactBean.getEmailData())) {
            line(card, "EMAIL" + type(EMAIL_TYPES, email), escape(email.getValue()));
        }
        for (LableValues address : list(contactBean.getAddressData())) {
            // The whole address goes into the street, the third of ADR's seven components: "1 Main
            // St" gives ;;1 Main St;;;;, which address reads back unchanged.
            line(card, "ADR" + type(ADDRESS_TYPES, address), ";;" + escape(address.getValue()) + ";;;;");
        }
        for (LableValues website : list(contactBean.getWebsiteData())) {
            // URLs are written and read without escaping, so their commas and semicolons stay as
            // typed.
            line(card, "URL" + type(WEBSITE_TYPES, website), website.getValue());
        }
        for (LableValues im : list(contactBean.getImData())) {
            // The IM protocol number indexes IM_SCHEMES, e.g. 3 gives skype:name; any other number
            // uses the label as the scheme, or x-im without one. readVcard reverses this: a known
            // scheme gives its index, and any other gives -1 with the scheme as label.
            int protocol = im.getLabletype();
            String scheme = protocol >= 0 && protocol < IM_SCHEMES.length ? IM_SCHEMES[protocol]
                    : TextUtils.isEmpty(im.getLable()) ? "x-im" : im.getLable();
            line(card, "IMPP", scheme + ":" + escape(im.getValue()));
        }
        for (LableValues event : list(contactBean.getEventData())) {
            // Only the birthday has its own vCard property; other events keep their type and label
            // in the custom line.
            if (event.getLabletype() == Event.TYPE_BIRTHDAY) {
                line(card, "BDAY", escape(event.getValue()));
            } else {
                custom(card, Event.CONTENT_ITEM_TYPE, event);
            }
        }
        for (LableValues relation : list(contactBean.getRelationData())) {
            custom(card, Relation.CONTENT_ITEM_TYPE, relation);
        }
        if (photo != null && photo.length > 0) {
            // ENCODING=b marks the value as base64, and readVcard takes a photo only when it finds
            // that parameter.
            String data = "PHOTO;ENCODING=b" + imageType(photo) + ":" + Base64.encodeToString(photo, Base64.NO_WRAP);
            // folded: lines of at most 75 characters, each further one starting with a space
            for (int i = 0; i < data.length(); i += 75) {
                // For example, 160 characters give lines of 75, 75 and 10, the last two prefixed
                // by one space, which unfold strips when it joins them.
                card.append(i == 0 ? "" : " ").append(data, i, Math.min(data.length(), i + 75)).append("\r\n");
            }
        }
        return card.append("END:VCARD\r\n").toString();
    }

    /**
     * The contacts of a vCard text (3.0; plain 2.1 lines read too, quoted-printable ones not).
     */
    public List<ContactBean> readVcard(InputStream in) throws IOException {
        List<ContactBean> contacts = new ArrayList<>();
        ContactBean contactBean = null;
        // Lines are unfolded first so a folded value, such as a long photo, is parsed whole.
        for (String line : unfold(in)) {
            // Only the first colon ends the name, so colons in the value, as in IMPP or URL, stay
            // in it.
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            // head[0] is the name, possibly grouped; the rest are parameters, which types reads.
            String[] head = line.substring(0, colon).split(";");
            // a group prefix ("item1.TEL") is dropped
            String name = head[0].substring(head[0].indexOf('.') + 1).toUpperCase();
            String value = line.substring(colon + 1);
            // BEGIN starts a fresh bean; a contact still open without its END is dropped.
            if ("BEGIN".equals(name)) {
                contactBean = newContact();
                continue;
            }
            if (contactBean == null) {
                continue;
            }
            String types = types(head);
            List<String> parts = split(value);
            switch (name) {
                // Only END adds the contact, so a last card cut off before its END is not
                // returned.
                case "END":
                    contacts.add(contactBean);
                    contactBean = null;
                    break;
                case "FN":
                    contactBean.setDisplayname(lableValues(0, null, unescape(value)));
                    break;
                // Components are taken by position, and part turns empty ones into null, so
                // N:A;B;;; sets only the last and first name.
                case "N":
                    contactBean.setLastName(part(parts, 0));
                    contactBean.setFirstName(part(parts, 1));
                    contactBean.setMiddleName(part(parts, 2));
                    contactBean.setNamePrefix(part(parts, 3));
                    contactBean.setNamePostfix(part(parts, 4));
                    break;
                case "X-PHONETIC-FIRST-NAME":
                    contactBean.setFirstPhoneticize(lableValues(0, null, unescape(value)));
                    break;
                case "X-PHONETIC-MIDDLE-NAME":
                    contactBean.setMiddlePhoneticize(lableValues(0, null, unescape(value)));
                    break;
                case "X-PHONETIC-LAST-NAME":
                    contactBean.setLastPhoneticize(lableValues(0, null, unescape(value)));
                    break;
                case "NICKNAME":
                    contactBean.setNickname(lableValues(0, null, unescape(value)));
                    break;
                case "ORG":
                    contactBean.setCompanyName(part(parts, 0));
                    break;
                case "TITLE":
                    contactBean.setCompanyJob(lableValues(0, null, unescape(value)));
                    break;
                case "NOTE":
                    contactBean.setNote(lableValues(0, null, unescape(value)));
                    break;
                case "TEL":
                    // A TEL without a type gets 7; TEL;TYPE=CELL gets 2.
                    contactBean.getPhoneData().add(typed(types, PHONE_TYPES, 7, unescape(value)));
                    break;
                case "EMAIL":
                    contactBean.getEmailData().add(typed(types, EMAIL_TYPES, 3, unescape(value)));
                    break;
                case "ADR":
                    contactBean.getAddressData().add(typed(types, ADDRESS_TYPES, 3, address(parts)));
                    break;
                case "URL":
                    contactBean.getWebsiteData().add(typed(types, WEBSITE_TYPES, 7, value));
                    break;
                case "IMPP": {
                    int schemeEnd = value.indexOf(':');
                    // Without a colon the scheme is empty, so protocol is -1 with an empty label,
                    // and the whole value is kept.
                    String scheme = schemeEnd < 0 ? "" : value.substring(0, schemeEnd);
                    int protocol = indexOf(IM_SCHEMES, scheme);
                    contactBean.getImData().add(lableValues(protocol < 0 ? -1 : protocol, protocol < 0 ? scheme : null,
                            unescape(value.substring(schemeEnd + 1))));
                    break;
                }
                case "BDAY":
                    contactBean.getEventData().add(lableValues(Event.TYPE_BIRTHDAY, null, unescape(value)));
                    break;
                case CUSTOM: {
                    // The components are mimetype, value, type number and label, in the order
                    // custom writes them. A non-numeric type reads as 0, and mimetypes other than
                    // events and relations are dropped. parts.get(0) always exists, since split
                    // returns at least one part.
                    LableValues lable = part(parts, 3);
                    LableValues custom = lableValues(toInt(part(parts, 2)), lable == null ? null : lable.getValue(), value(part(parts, 1)));
                    if (Event.CONTENT_ITEM_TYPE.equals(parts.get(0))) {
                        contactBean.getEventData().add(custom);
                    } else if (Relation.CONTENT_ITEM_TYPE.equals(parts.get(0))) {
                        contactBean.getRelationData().add(custom);
                    }
                    break;
                }
                case "PHOTO":
                    // The raw parameter text is searched, so 2.1's ENCODING=BASE64 matches too; a
                    // photo without that parameter, such as a URI, is ignored.
                    if (line.substring(0, colon).toUpperCase().contains("ENCODING=B")) {
                        // Whitespace left from folding is removed, leaving the plain base64 that
                        // ContactModel decodes when it inserts the contact.
                        contactBean.setHeadImage(lableValues(0, null, value.replaceAll("\\s", "")));
                        contactBean.setImage(true);
                    }
                    break;
            }
        }
        return contacts;
    }

    /** The lines of the text, each folded line joined back to the one it continues. */
    private static List<String> unfold(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            // A line starting with a space or tab continues the previous one, and exactly one
            // leading character is dropped. readLine accepts both CRLF and LF endings.
            if ((line.startsWith(" ") || line.startsWith("\t")) && !lines.isEmpty()) {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.substring(1));
            } else {
                lines.add(line);
            }
        }
        return lines;
    }

    /** The TYPE values of a property, joined by commas; PREF and INTERNET tell no type apart. */
    private static String types(String[] head) {
        List<String> types = new ArrayList<>();
        for (int i = 1; i < head.length; i++) {
            String param = head[i];
            int equals = param.indexOf('=');
            // A parameter without "=" is a bare 2.1 type: equals is -1, so the whole parameter is
            // split. TEL;TYPE=WORK,PREF;VOICE gives "WORK,VOICE", and parameters such as ENCODING
            // are skipped.
            if (equals < 0 || param.substring(0, equals).equalsIgnoreCase("TYPE")) {
                for (String type : param.substring(equals + 1).split(",")) {
                    if (!type.equalsIgnoreCase("PREF") && !type.equalsIgnoreCase("INTERNET") && !type.isEmpty()) {
                        types.add(type);
                    }
                }
            }
        }
        return TextUtils.join(",", types);
    }

    /**
     * The Android type of the vCard types: the whole list, else its first known type; unknown
     * types make a custom label; none gives the kind's "other" type.
     */
    private static LableValues typed(String types, String[] names, int other, String value) {
        if (types.isEmpty()) {
            return lableValues(other, null, value);
        }
        // The whole list is tried first so combined entries match, e.g. "WORK,FAX" gives 4 for
        // phones. Otherwise the first known single type wins, so "FAX,WORK" gives 3.
        int type = indexOf(names, types);
        for (String single : types.split(",")) {
            if (type < 0) {
                type = indexOf(names, single);
            }
        }
        if (type >= 0) {
            return lableValues(type, null, value);
        }
        // Unknown types become custom type 0 with the types as label and any X- prefix removed:
        // "X-Gym" gives the label Gym, which type writes back as X-Gym.
        return lableValues(0, types.toUpperCase().startsWith("X-") ? types.substring(2) : types, value);
    }

    private static String type(String[] names, LableValues lableValues) {
        int type = lableValues.getLabletype();
        // Characters that would end or split the parameter are replaced by spaces.
        if (type == 0 && !TextUtils.isEmpty(lableValues.getLable())) {
            return ";TYPE=X-" + lableValues.getLable().replaceAll("[;:,\"]", " ");
        }
        // Type 0 without a label, and numbers outside the table, write no TYPE, and readVcard then
        // gives the kind's "other" type.
        return type > 0 && type < names.length ? ";TYPE=" + names[type] : "";
    }

    private static int indexOf(String[] names, String name) {
        // The match ignores case. The empty first entry of the type tables would match an empty
        // name; typed returns early for empty types, and IM_SCHEMES has no empty entry.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /** An address is kept whole in the street part; a structured one is written out in lines. */
    private static String address(List<String> parts) {
        // The street is component 2. Components 3 to 6 (locality, region, postcode, country) are
        // used only when one of them is set, and components 0 and 1 are dropped. E.g.
        // ;;St;City;R;P;C reads as "St", then "City, R P", then "C" on three lines.
        String street = value(part(parts, 2));
        StringBuilder rest = new StringBuilder();
        for (int i = 3; i < 7; i++) {
            rest.append(value(part(parts, i)));
        }
        if (rest.length() == 0) {
            return street;
        }
        return StringUtils.format("%1$s\n%2$s, %3$s %4$s\n%5$s", street, value(part(parts, 3)), value(part(parts, 4)),
                value(part(parts, 5)), value(part(parts, 6)));
    }

    private static void custom(StringBuilder card, String mimetype, LableValues lableValues) {
        // A null label is written empty, and the value is escaped so its semicolons can't shift
        // the components readVcard splits.
        line(card, CUSTOM, mimetype + ";" + escape(lableValues.getValue()) + ";" + lableValues.getLabletype() + ";"
                + escape(lableValues.getLable()));
    }

    private static void text(StringBuilder card, String name, LableValues lableValues) {
        if (!TextUtils.isEmpty(value(lableValues))) {
            line(card, name, escape(lableValues.getValue()));
        }
    }

    private static void line(StringBuilder card, String name, String value) {
        card.append(name).append(':').append(value).append("\r\n");
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        // Backslashes are doubled first so the ones added for ; and , are not doubled again, and
        // CRLF becomes LF before each newline turns into \n. E.g. a;b gives a\;b.
        return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\n").replace("\n", "\\n");
    }

    /** The components of a value split at its unescaped semicolons, each unescaped. */
    private static List<String> split(String value) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash takes the next character literally, with \n or \N giving a newline, and
            // a trailing lone backslash is kept. The last part is always added, so an empty value
            // gives one empty part.
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                part.append(next == 'n' || next == 'N' ? '\n' : next);
            } else if (c == ';') {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString());
        return parts;
    }

    private static String unescape(String value) {
        // This rejoins the parts with ";", so escaped and unescaped semicolons both come out
        // plain: a\;b and a;b both give a;b.
        return TextUtils.join(";", split(value));
    }

    private static String imageType(byte[] photo) {
        // Each branch tests the leading signature bytes of the format it names, and & 0xff is
        // needed because Java bytes are signed. An unknown format writes no TYPE.
        if (photo.length > 3 && (photo[0] & 0xff) == 0x89 && photo[1] == 'P' && photo[2] == 'N' && photo[3] == 'G') {
            return ";TYPE=PNG";
        }
        if (photo.length > 2 && (photo[0] & 0xff) == 0xff && (photo[1] & 0xff) == 0xd8) {
            return ";TYPE=JPEG";
        }
        if (photo.length > 2 && photo[0] == 'G' && photo[1] == 'I' && photo[2] == 'F') {
            return ";TYPE=GIF";
        }
        return "";
    }

    private static ContactBean newContact() {
        // The list fields start empty so readVcard can add to them; single-value fields stay null
        // when their property is absent.
        ContactBean contactBean = new ContactBean();
        contactBean.setPhoneData(new ArrayList<>());
        contactBean.setEmailData(new ArrayList<>());
        contactBean.setImData(new ArrayList<>());
        contactBean.setEventData(new ArrayList<>());
        contactBean.setAddressData(new ArrayList<>());
        contactBean.setRelationData(new ArrayList<>());
        contactBean.setWebsiteData(new ArrayList<>());
        return contactBean;
    }

    private static LableValues part(List<String> parts, int index) {
        // Missing and empty components give null, so the setters get null rather than an empty
        // value.
        return index < parts.size() && !parts.get(index).isEmpty() ? lableValues(0, null, parts.get(index)) : null;
    }

    private static List<LableValues> list(List<LableValues> list) {
        return list == null ? new ArrayList<>() : list;
    }

    private static String value(LableValues lableValues) {
        return lableValues == null || lableValues.getValue() == null ? "" : lableValues.getValue();
    }

    private static int toInt(LableValues lableValues) {
        try {
            // An empty or non-numeric type gives 0, the custom type.
            return Integer.parseInt(value(lableValues));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static LableValues lableValues(int labletype, String lable, String value) {
        LableValues lableValues = new LableValues();
        lableValues.setLabletype(labletype);
        lableValues.setLable(lable);
        lableValues.setValue(value);
        return lableValues;
    }
}
