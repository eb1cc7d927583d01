/*
 * Drives the contact routes through the phone's running HTTP servers, with ContactsProviderStandIn
 * holding the rows. Each test posts JSON built by the static contact helper, which gives two
 * phones, two e-mails, a company and optionally a Base64 photo, and reads answers back as
 * ContactBean or ResponseListData through Gson. insertListUpdateExportImportDelete carries one
 * pair of contacts through insert, list, update, head image, vCard export, re-import and delete.
 * The other tests cover name-ordered paging and erase, parsing of folded, escaped and grouped
 * vCard lines, and error statuses.
 */
package com.zenrivio.apptrans.model.contact;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.apptrans.bean.ContactBean;
import com.zenrivio.apptrans.bean.LableValues;
import com.zenrivio.apptrans.model.media.MediaHttp;
import com.zenrivio.apptrans.model.media.MediaHttp.Answer;
import com.zenrivio.host.ContactsProviderStandIn;
import com.zenrivio.protocol.ResponseListData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static com.zenrivio.apptrans.model.media.MediaHttp.call;
import static com.zenrivio.apptrans.model.media.MediaHttp.post;
import static com.zenrivio.apptrans.model.media.MediaHttp.startServers;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The contact routes (ContactModel) through the phone's running HTTP server, with the contacts
 * provider stand-in holding the phone's contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsOverHttpTest {
    /**
     * Sent Base64-encoded on insert and compared byte for byte with what /contactheadimage
     * returns, before and after a vCard round trip.
     */
    private static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};
    private final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        ContactsProviderStandIn.install();
        startServers();
    }

    @Test
    public void insertListUpdateExportImportDelete() throws Exception {
        // Insert answers with the stored contact, whose ids are then used in later requests.
        ContactBean alice = contact(post("/insertcontact", contact("Alice Smith", "+1 555 0100", "alice@home.example", PHOTO)));
        ContactBean bob = contact(post("/insertcontact", contact("Bob Jones", "+1 555 0200", "bob@home.example", null)));
        // The second phone is the first with 9 appended, as contact builds it.
        assertEquals(Arrays.asList("+1 555 0100", "+1 555 01009"), values(alice.getPhoneData()));
        // isImage is true for the contact inserted with a photo.
        assertTrue(alice.isImage());

        List<ContactBean> listed = page(0, 10).getDataList();
        // The listing is ordered by display name.
        assertEquals(Arrays.asList("Alice Smith", "Bob Jones"), names(listed));
        assertEquals(Arrays.asList("bob@home.example", "club.bob@home.example"), values(listed.get(1).getEmailData()));
        // A custom e-mail, labletype 0, keeps its label text.
        assertEquals("Club", listed.get(1).getEmailData().get(1).getLable());

        bob.getPhoneData().get(0).setValue("+1 555 0299");
        // Removing the second e-mail from the bean removes it from the stored contact, so update
        // replaces the lists rather than adding to them.
        bob.getEmailData().remove(1);
        bob.setNote(text("met at work"));
        ContactBean updated = contact(post("/updatecontact", gson.toJson(bob)));
        // Only the first phone was edited; the second keeps its old value.
        assertEquals(Arrays.asList("+1 555 0299", "+1 555 02009"), values(updated.getPhoneData()));
        assertEquals(Arrays.asList("bob@home.example"), values(updated.getEmailData()));
        assertEquals("met at work", updated.getNote().getValue());

        // The head image route returns the raw photo bytes, not Base64.
        assertArrayEquals(PHOTO, call("GET", "/contactheadimage?contactId=" + alice.getId(), null, null).body);

        // Export takes a JSON array of contact ids written as strings.
        Answer vcard = post("/exportvcf", gson.toJson(Arrays.asList("" + alice.getId(), "" + bob.getId())));
        assertEquals(200, vcard.code);
        for (String line : new String[]{"FN:Alice Smith", "TEL;TYPE=CELL:+1 555 0100", "TEL;TYPE=WORK:+1 555 01009",
                "EMAIL;TYPE=X-Club:club.alice@home.example", "ORG:Acme", "NOTE:met at work", "PHOTO;ENCODING=b;TYPE=PNG:"}) {
            assertTrue(line, vcard.text().contains(line));
        }

        // The exported bytes are uploaded back as a file, so each contact is stored a second time.
        Answer imported = upload("/importvcf", "contacts.vcf", vcard.body);
        // One key/value entry per card, keyed by display name.
        assertEquals("[{\"key\":\"Alice Smith\",\"value\":\"success\"},{\"key\":\"Bob Jones\",\"value\":\"success\"}]", imported.text());
        listed = page(0, 10).getDataList();
        assertEquals(Arrays.asList("Alice Smith", "Alice Smith", "Bob Jones", "Bob Jones"), names(listed));
        // The two rows with the first contact's name may come in either order, so the copy is the
        // one whose id differs from the original.
        ContactBean copy = listed.get(listed.get(0).getId() == alice.getId() ? 1 : 0);
        assertEquals(values(alice.getPhoneData()), values(copy.getPhoneData()));
        assertEquals(values(alice.getEmailData()), values(copy.getEmailData()));
        // The photo survives export and import unchanged.
        assertArrayEquals(PHOTO, call("GET", "/contactheadimage?contactId=" + copy.getId(), null, null).body);

        // Delete echoes the ids it removed.
        assertEquals("[\"" + bob.getId() + "\"]", post("/delcontact", "[\"" + bob.getId() + "\"]").text());
        // Only the original second contact is gone; its imported copy stays.
        assertEquals(Arrays.asList("Alice Smith", "Alice Smith", "Bob Jones"), names(page(0, 10).getDataList()));
    }

    @Test
    public void pagesInNameOrderThenErases() throws Exception {
        // Inserted out of name order, so the listing itself has to sort.
        for (String name : new String[]{"Carol", "Alice", "Bob"}) {
            post("/insertcontact", contact(name, "1", name + "@example", null));
        }
        ResponseListData<ContactBean> first = page(0, 2);
        assertEquals(Arrays.asList("Alice", "Bob"), names(first.getDataList()));
        // The first page's start is the offset of the next page and is fed straight back.
        ResponseListData<ContactBean> second = page(first.getStart(), 2);
        assertEquals(Arrays.asList("Carol"), names(second.getDataList()));
        // -1 marks the last page.
        assertEquals(-1, second.getStart());

        assertEquals("{\"result\":\"ok\",\"type\":\"contact\"}", post("/erasecontact", "").text());
        assertEquals(0, page(0, 2).getDataList().size());
    }

    @Test
    public void importsFoldedEscapedAndGroupedLines() throws Exception {
        // The card mixes a group prefix item1., repeated TYPE parameters, a line folded with CRLF
        // plus a space, an ADR with empty parts and backslash escapes in NOTE.
        String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jane;;Dr.;\r\nFN:Dr. Jane Doe\r\n"
                + "item1.TEL;TYPE=CELL,VOICE;TYPE=PREF:+44 20 7946 0000\r\n"
                + "EMAIL;TYPE=INTERNET;TYPE=WORK:jane@wo\r\n rk.example\r\n"
                + "ADR;TYPE=HOME:;;1 High St;London;;N1 9GU;UK\r\nNOTE:one\\, two\\; three\\nfour\r\n"
                + "IMPP:xmpp:jane@chat.example\r\nBDAY:1980-02-29\r\nEND:VCARD\r\n";
        upload("/importvcf", "jane.vcf", card.getBytes(StandardCharsets.UTF_8));

        ContactBean jane = page(0, 10).getDataList().get(0);
        assertEquals(Arrays.asList("Dr. Jane Doe", "Jane", "Doe", "Dr."), Arrays.asList(jane.getDisplayname().getValue(),
                jane.getFirstName().getValue(), jane.getLastName().getValue(), jane.getNamePrefix().getValue()));
        // TYPE=CELL maps to labletype 2, the type contact uses for a mobile phone; the item1.
        // prefix does not get in the way.
        assertEquals(2, jane.getPhoneData().get(0).getLabletype());
        // The folded line is joined again without its leading space.
        assertEquals("jane@work.example", jane.getEmailData().get(0).getValue());
        // The WORK type is taken over INTERNET and gives labletype 2.
        assertEquals(2, jane.getEmailData().get(0).getLabletype());
        // ADR parts are street, city, region, postal code and country; the empty region leaves two
        // spaces between London, and the postal code.
        assertEquals("1 High St\nLondon,  N1 9GU\nUK", jane.getAddressData().get(0).getValue());
        // The escaped comma, semicolon and \n are turned back into their plain characters.
        assertEquals("one, two; three\nfour", jane.getNote().getValue());
        // The IMPP line with an xmpp URI gives an IM entry of labletype 7.
        assertEquals(7, jane.getImData().get(0).getLabletype());
        // BDAY gives an event entry of labletype 3.
        assertEquals(3, jane.getEventData().get(0).getLabletype());
    }

    @Test
    public void errorAnswers() throws Exception {
        ContactBean bob = contact(post("/insertcontact", contact("Bob", "1", "bob@example", null)));
        // A body that is not JSON gets 400, as does a non-numeric start below.
        assertEquals(400, post("/contactlist", "not json").code);
        assertEquals(400, post("/contactlist", "{\"start\":\"x\",\"count\":\"2\"}").code);
        // A contact stored without a photo gets 404; a request without contactId gets 400.
        assertEquals(404, call("GET", "/contactheadimage?contactId=" + bob.getId(), null, null).code);
        assertEquals(400, call("GET", "/contactheadimage", null, null).code);
        assertEquals(404, call("GET", "/getContactHeaderImage?contactId=" + bob.getId(), null, null).code);
        // The headImage value A is refused with 400.
        assertEquals(400, post("/insertcontact", "{\"headImage\":{\"value\":\"A\"}}").code);
        // Updating a raw contact id that does not exist gives 404.
        assertEquals(404, post("/updatecontact", "{\"id\":1,\"rowContactId\":99999}").code);
        // Export of an empty id list is refused with 400.
        assertEquals(400, post("/exportvcf", "[]").code);
        // Deleting an unknown id echoes an empty array and leaves the stored contact in place.
        assertEquals("[]", post("/delcontact", "[\"99999\"]").text());
        assertEquals(Arrays.asList("Bob"), names(page(0, 10).getDataList()));
    }

    /** A contact with a mobile and a work phone, a home and a custom-labelled e-mail. */
    private static String contact(String name, String phone, String email, byte[] photo) {
        // Phone 2 is the number with 9 appended and labletype 3; e-mail 2 is the address prefixed
        // with club., labelled Club with labletype 0; headImage is added only when a photo is
        // given.
        return "{\"displayname\":{\"value\":\"" + name + "\"},\"companyName\":{\"value\":\"Acme\"},"
                + "\"phoneData\":[{\"labletype\":2,\"value\":\"" + phone + "\"},{\"labletype\":3,\"value\":\"" + phone + "9\"}],"
                + "\"emailData\":[{\"labletype\":1,\"value\":\"" + email + "\"},{\"labletype\":0,\"lable\":\"Club\",\"value\":\"club." + email + "\"}]"
                + (photo == null ? "" : ",\"headImage\":{\"value\":\"" + Base64.getEncoder().encodeToString(photo) + "\"}") + "}";
    }

    private ResponseListData<ContactBean> page(long start, int count) throws IOException {
        // start is sent as a JSON string; a non-numeric one is refused with 400, as errorAnswers
        // shows.
        Answer answer = post("/contactlist", "{\"start\":\"" + start + "\",\"count\":\"" + count + "\"}");
        // The answer text is used as the failure message, so a refused page shows the server's
        // reason.
        assertEquals(answer.text(), 200, answer.code);
        // The anonymous TypeToken keeps the generic ContactBean element type for Gson.
        return gson.fromJson(answer.text(), new TypeToken<ResponseListData<ContactBean>>() {
        }.getType());
    }

    private ContactBean contact(Answer answer) {
        assertEquals(answer.text(), 200, answer.code);
        return gson.fromJson(answer.text(), ContactBean.class);
    }

    private static LableValues text(String value) {
        LableValues lableValues = new LableValues();
        lableValues.setValue(value);
        return lableValues;
    }

    private static List<String> names(List<ContactBean> contacts) {
        List<String> names = new ArrayList<>();
        for (ContactBean contact : contacts) {
            names.add(contact.getDisplayname().getValue());
        }
        return names;
    }

    private static List<String> values(List<LableValues> list) {
        List<String> values = new ArrayList<>();
        for (LableValues lableValues : list) {
            values.add(lableValues.getValue());
        }
        return values;
    }

    private static Answer upload(String path, String fileName, byte[] data) throws IOException {
        // No extra form fields are sent with the file.
        return MediaHttp.upload(path, Collections.emptyMap(), fileName, data);
    }
}
