/*
 * Adds ten entries naming methods on WhatsAppBusinessModel, each under a key that begins with
 * "/business/". After that prefix each key equals its method name, and the set mirrors ten of the
 * twelve entries in WhatsAppFiltterMap, which maps the unprefixed keys to WhatsAppModel instead.
 * Because the prefix keeps the keys apart, both classes can fill the same map without one
 * replacing the other's entries.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class WhatsAppBusinessFiltterMap implements IFilterMap
{

    @Override
    public void map(Map<String, ReflectClassMethod> filterMap)
    {
        // The first key, "/business/whatsappbackup", is the exception to the naming rule: it maps
        // to method "load" rather than to a method with the same name.
        ReflectClassMethod load = new ReflectClassMethod();
        load.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppBusinessModel");
        load.setMethod("load");
        filterMap.put("/business/whatsappbackup", load);

        ReflectClassMethod whatsapptype = new ReflectClassMethod();
        whatsapptype.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppBusinessModel");
        whatsapptype.setMethod("whatsapptype");
        filterMap.put("/business/whatsapptype", whatsapptype);

        ReflectClassMethod whatsappisbackup = new ReflectClassMethod();
        whatsappisbackup.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppBusinessModel");
        whatsappisbackup.setMethod("whatsappisbackup");
        filterMap.put("/business/whatsappisbackup", whatsappisbackup);

        ReflectClassMethod whatsappmedialist = new ReflectClassMethod();
        whatsappmedialist.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppBusinessModel");
        whatsappmedialist.setMethod("whatsappmedialist");
        filterMap.put("/business/whatsappmedialist", whatsappmedialist);

        ReflectClassMethod newwhatsappmedialist = new ReflectClassMethod();
        newwhatsappmedialist.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppBusinessModel");
        newwhatsappmedialist.setMethod("newwhatsappmedialist");
        filterMap.put("/business/newwhatsappmedialist", newwhatsappmedialist);

        ReflectClassMethod whatsappcontact = new ReflectClassMethod();
        whatsappcontact.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppBusinessModel");
        whatsappcontact.setMethod("whatsappcontact");
        filterMap.put("/business/whatsappcontact", whatsappcontact);

        // The key and the method string share the spelling "permmsion", so both must stay in step
        // if either is renamed.
        ReflectClassMethod checkwhatsappstoragepermmsion = new ReflectClassMethod();
        checkwhatsappstoragepermmsion.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppBusinessModel");
        checkwhatsappstoragepermmsion.setMethod("checkwhatsappstoragepermmsion");
        filterMap.put("/business/checkwhatsappstoragepermmsion", checkwhatsappstoragepermmsion);

        ReflectClassMethod checkwhatsapprestore = new ReflectClassMethod();
        checkwhatsapprestore.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppBusinessModel");
        checkwhatsapprestore.setMethod("checkwhatsapprestore");
        filterMap.put("/business/checkwhatsapprestore", checkwhatsapprestore);

        // Unlike WhatsAppFiltterMap, this list has no login check or Google backup entry, so those
        // two keys exist only without the "/business/" prefix.
        ReflectClassMethod buildwhatsappcontacts = new ReflectClassMethod();
        buildwhatsappcontacts.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppBusinessModel");
        buildwhatsappcontacts.setMethod("buildwhatsappcontacts");
        filterMap.put("/business/buildwhatsappcontacts", buildwhatsappcontacts);

        // This is the last entry; all ten values are separate instances even though they share one
        // class name string.
        ReflectClassMethod buildwhatsappmediadata = new ReflectClassMethod();
        buildwhatsappmediadata.setClassName("com.zenrivio.apptrans.model.whatsapp.WhatsAppBusinessModel");
        buildwhatsappmediadata.setMethod("buildwhatsappmediadata");
        filterMap.put("/business/buildwhatsappmediadata", buildwhatsappmediadata);
    }
}
