/*
 * Turns each IMBContact into a ContactBean and inserts it through ContactOperaDb. Multi-valued
 * fields (phones, emails, IM, events, addresses, relations, websites) become lists of LableValues.
 * Single-valued fields (names, company, job, nickname, note) become one LableValues each. Every
 * copy moves value, dataId, label and labelType across unchanged. Each contact yields one
 * InsertResult, marked success or failed, so one bad contact does not stop the rest.
 */
package com.zenrivio.apptrans.model.googlebuf.restore.getdata;

import android.text.TextUtils;

import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBContact;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBLabelValue;
import com.zenrivio.apptrans.bean.ContactBean;
import com.zenrivio.apptrans.bean.LableValues;
import com.zenrivio.apptrans.db.ContactOperaDb;
import com.zenrivio.apptrans.model.googlebuf.restore.data.InsertResult;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RestoreContact extends IRestore {

	@Override
	protected List<InsertResult> insertData(IMBDevice device, boolean merge) {
		List<InsertResult> list = new ArrayList<>();
		for (IMBContact contact : device.getContactList()) {
			ContactBean contactTemp = new ContactBean();
			// The source contact id is carried over on the bean; ContactOperaDb decides how it is
			// used during the insert.
			contactTemp.setId(contact.getCId());
			List<LableValues> phones = new ArrayList<>();
			// Each IMBLabelValue becomes a new LableValues with the same four fields. The emails,
			// IM, relations and websites lists below use the same mapping.
			for (IMBLabelValue val : contact.getCPhoneNumberList()) {
				LableValues lableValues = new LableValues();
				lableValues.setValue(val.getValue());
				lableValues.setDataid(val.getDataId());
				lableValues.setLable(val.getLabel());
				lableValues.setLabletype(val.getLabelType());
				phones.add(lableValues);
			}
			contactTemp.setPhoneData(phones);
			List<LableValues> emails = new ArrayList<>();
			for (IMBLabelValue val : contact.getCEmailList()) {
				LableValues lableValues = new LableValues();
				lableValues.setValue(val.getValue());
				lableValues.setDataid(val.getDataId());
				lableValues.setLable(val.getLabel());
				lableValues.setLabletype(val.getLabelType());
				emails.add(lableValues);
			}
			contactTemp.setEmailData(emails);

			List<LableValues> imDatas = new ArrayList<>();
			for (IMBLabelValue val : contact.getCIMList()) {
				LableValues lableValues = new LableValues();
				lableValues.setValue(val.getValue());
				lableValues.setDataid(val.getDataId());
				lableValues.setLable(val.getLabel());
				lableValues.setLabletype(val.getLabelType());
				imDatas.add(lableValues);
			}
			contactTemp.setImData(imDatas);

			// Birthdays and other dates share one eventData list, birthdays first. A contact with
			// one birthday and two dates yields three entries in that order.
			List<LableValues> eventData = new ArrayList<>();
			for (IMBLabelValue val : contact.getCBirthdayList()) {
				LableValues lableValues = new LableValues();
				lableValues.setValue(val.getValue());
				lableValues.setDataid(val.getDataId());
				lableValues.setLable(val.getLabel());
				lableValues.setLabletype(val.getLabelType());
				eventData.add(lableValues);
			}

			for (IMBLabelValue val : contact.getCDateList()) {
				LableValues lableValues = new LableValues();
				lableValues.setValue(val.getValue());
				lableValues.setDataid(val.getDataId());
				lableValues.setLable(val.getLabel());
				lableValues.setLabletype(val.getLabelType());
				eventData.add(lableValues);
			}
			contactTemp.setEventData(eventData);

			List<LableValues> addressData = new ArrayList<>();
			for (IMBContact.Address address : contact.getCAddressList()) {
				LableValues lableValues = new LableValues();
				String addressStr = address.getAllAddress();
				// When the full address text is empty, it is built from the parts: street on the
				// first line, then "city, region postal code", then country on the third line.
				if (TextUtils.isEmpty(addressStr)) {
					addressStr = StringUtils.format("%1$s\n%2$s, %3$s %4$s\n%5$s", address.getStreet(), address.getCity(), address.getRegion(), address.getPostalCode(), address.getCountry());
				}
				lableValues.setValue(addressStr);
				lableValues.setDataid(address.getDataId());
				lableValues.setLable(address.getLabel());
				lableValues.setLabletype(address.getLabelType());
				addressData.add(lableValues);
			}
			contactTemp.setAddressData(addressData);

			List<LableValues> relationData = new ArrayList<>();
			for (IMBLabelValue val : contact.getCRelationList()) {
				LableValues lableValues = new LableValues();
				lableValues.setValue(val.getValue());
				lableValues.setDataid(val.getDataId());
				lableValues.setLable(val.getLabel());
				lableValues.setLabletype(val.getLabelType());
				relationData.add(lableValues);
			}
			contactTemp.setRelationData(relationData);

			List<LableValues> websiteData = new ArrayList<>();
			for (IMBLabelValue val : contact.getCWebsiteList()) {
				LableValues stringValues = new LableValues();
				stringValues.setValue(val.getValue());
				stringValues.setDataid(val.getDataId());
				stringValues.setLable(val.getLabel());
				stringValues.setLabletype(val.getLabelType());
				websiteData.add(stringValues);
			}
			contactTemp.setWebsiteData(websiteData);


			// Single-valued fields are copied from their IMBLabelValue the same way, one
			// LableValues per field, with no check for empty values.
			LableValues displayName = new LableValues();
			displayName.setLabletype(contact.getCFullName().getLabelType() );
			displayName.setLable(contact.getCFullName().getLabel() );
			displayName.setDataid(contact.getCFullName().getDataId());
			displayName.setValue(contact.getCFullName().getValue());
			contactTemp.setDisplayname(displayName);
			//company
			LableValues company = new LableValues();
			company.setLabletype(contact.getCCompany().getLabelType() );
			company.setLable(contact.getCCompany().getLabel() );
			company.setDataid(contact.getCCompany().getDataId());
			company.setValue(contact.getCCompany().getValue());
			contactTemp.setCompanyName(company);
			LableValues job = new LableValues();
			job.setLabletype(contact.getCJob().getLabelType() );
			job.setLable(contact.getCJob().getLabel() );
			job.setDataid(contact.getCJob().getDataId());
			job.setValue(contact.getCJob().getValue());
			contactTemp.setCompanyJob(job);

			//nickname
			LableValues nickName = new LableValues();
			nickName.setLabletype(contact.getCNickName().getLabelType() );
			nickName.setLable(contact.getCNickName().getLabel() );
			nickName.setDataid(contact.getCNickName().getDataId());
			nickName.setValue(contact.getCNickName().getValue());
			contactTemp.setNickname(nickName);

			//firstname
			LableValues firstName = new LableValues();
			firstName.setLabletype(contact.getCFirstName().getLabelType() );
			firstName.setLable(contact.getCFirstName().getLabel() );
			firstName.setDataid(contact.getCFirstName().getDataId());
			firstName.setValue(contact.getCFirstName().getValue());
			contactTemp.setFirstName(firstName);

			//middlename
			LableValues middleName = new LableValues();
			middleName.setLabletype(contact.getCMiddleName().getLabelType() );
			middleName.setLable(contact.getCMiddleName().getLabel() );
			middleName.setDataid(contact.getCMiddleName().getDataId());
			middleName.setValue(contact.getCMiddleName().getValue());
			contactTemp.setMiddleName(middleName);

			//lastname
			LableValues lastName = new LableValues();
			lastName.setLabletype(contact.getCLastName().getLabelType() );
			lastName.setLable(contact.getCLastName().getLabel() );
			lastName.setDataid(contact.getCLastName().getDataId());
			lastName.setValue(contact.getCLastName().getValue());
			contactTemp.setLastName(lastName);

			//note
			LableValues note = new LableValues();
			note.setLabletype(contact.getCNote().getLabelType() );
			note.setLable(contact.getCNote().getLabel() );
			note.setDataid(contact.getCNote().getDataId());
			note.setValue(contact.getCNote().getValue());
			contactTemp.setNote(note);
// face image
			if(contact.getCHeadImage()!=null){
				// Only an empty placeholder is set on the bean; the image bytes travel separately
				// as the second argument of insert.
				contactTemp.setHeadImage(new LableValues());
			}
			InsertResult content = new InsertResult();
			boolean flag = false;
			try {
				// When no head image is present, null is passed for the bytes. Any exception marks
				// this contact as failed and records the message, and the loop continues with the
				// next contact.
				flag= new ContactOperaDb().insert(contactTemp, contact.getCHeadImage() == null ? null : contact.getCHeadImage().getData().toByteArray(), merge);
			} catch (Exception e) {
				e.printStackTrace();
				content.setException(e.getMessage());
			}
			content.setValue(flag ? "success" : "failed");
			// The key is the JSON of the phone list. Contacts without phones all get the JSON of
			// an empty list, so keys are not unique.
			content.setKey(FastTransJson.toJson(contactTemp.getPhoneData()));
			list.add(content);
		}
		return list;
	}
}
