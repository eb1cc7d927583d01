/*
 * Adds twelve entries to the caller's map, each naming a method on WhatsAppModel under a path key
 * with no prefix. Apart from "/whatsappbackup", which maps to "load", every key is the method name
 * with a leading slash. Ten of these keys appear again with a "/business/" prefix in
 * WhatsAppBusinessFiltterMap; the two that appear only here are the login check and the Google
 * backup insert. Since put replaces values, any IFilterMap that runs later and uses one of these
 * exact keys would replace the entry.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class WhatsAppFiltterMap implements IFilterMap
{
    @Override
    public void map(Map<String, ReflectClassMethod> filterMap)
    {
        // The key and the method name differ here: "/whatsappbackup" resolves to "load", so
        // searching the keys for "load" finds nothing.
        ReflectClassMethod load = new ReflectClassMethod();
        load.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppModel");
        load.setMethod("load");
        filterMap.put("/whatsappbackup", load);

        ReflectClassMethod whatsapptype = new ReflectClassMethod();
        whatsapptype.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppModel");
        whatsapptype.setMethod("whatsapptype");
        filterMap.put("/whatsapptype", whatsapptype);

        ReflectClassMethod whatsappisbackup = new ReflectClassMethod();
        whatsappisbackup.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppModel");
        whatsappisbackup.setMethod("whatsappisbackup");
        filterMap.put("/whatsappisbackup", whatsappisbackup);

        ReflectClassMethod whatsappmedialist = new ReflectClassMethod();
        whatsappmedialist.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppModel");
        whatsappmedialist.setMethod("whatsappmedialist");
        filterMap.put("/whatsappmedialist", whatsappmedialist);

        ReflectClassMethod newwhatsappmedialist = new ReflectClassMethod();
        newwhatsappmedialist.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppModel");
        newwhatsappmedialist.setMethod("newwhatsappmedialist");
        filterMap.put("/newwhatsappmedialist", newwhatsappmedialist);

        ReflectClassMethod whatsappcontact = new ReflectClassMethod();
        whatsappcontact.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppModel");
        whatsappcontact.setMethod("whatsappcontact");
        filterMap.put("/whatsappcontact", whatsappcontact);

        // The "permmsion" spelling appears in both the key and the method string, and also in the
        // business map; every copy must change together if renamed.
        ReflectClassMethod checkwhatsappstoragepermmsion = new ReflectClassMethod();
        checkwhatsappstoragepermmsion.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppModel");
        checkwhatsappstoragepermmsion.setMethod("checkwhatsappstoragepermmsion");
        filterMap.put("/checkwhatsappstoragepermmsion", checkwhatsappstoragepermmsion);

        ReflectClassMethod checkwhatsapprestore = new ReflectClassMethod();
        checkwhatsapprestore.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppModel");
        checkwhatsapprestore.setMethod("checkwhatsapprestore");
        filterMap.put("/checkwhatsapprestore", checkwhatsapprestore);

        // This login check entry is one of the two that have no "/business/" counterpart in
        // WhatsAppBusinessFiltterMap.
        ReflectClassMethod checkwhatsapplogin = new ReflectClassMethod();
        checkwhatsapplogin.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppModel");
        checkwhatsapplogin.setMethod("checkwhatsapplogin");
        filterMap.put("/checkwhatsapplogin", checkwhatsapplogin);

        ReflectClassMethod buildwhatsappcontacts = new ReflectClassMethod();
        buildwhatsappcontacts.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppModel");
        buildwhatsappcontacts.setMethod("buildwhatsappcontacts");
        filterMap.put("/buildwhatsappcontacts", buildwhatsappcontacts);

        ReflectClassMethod buildwhatsappmediadata = new ReflectClassMethod();
        buildwhatsappmediadata.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppModel");
        buildwhatsappmediadata.setMethod("buildwhatsappmediadata");
        filterMap.put("/buildwhatsappmediadata", buildwhatsappmediadata);

        // This last entry is the second one without a business counterpart; like the others, it
        // replaces any value already stored under its key.
        ReflectClassMethod googlebackupinsert = new ReflectClassMethod();
        googlebackupinsert.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppModel");
        googlebackupinsert.setMethod("googlebackupinsert");
        filterMap.put("/googlebackupinsert", googlebackupinsert);
    }
}
