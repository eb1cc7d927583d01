/*
 * Only the package name and the storage folder differ; every route and check runs in WhatsAppModel
 * using these two values.
 */
package com.zenrivio.apptrans.model.whatsapp;

/**
 * The messenger's business edition (the /business/ routes): the same work on its own package and
 * storage folder. Its package starts with the plain one's, so the code's "/data/data/com.fwhatsapp"
 * private-folder checks cover its restores too.
 */
public class WhatsAppBusinessModel extends WhatsAppModel {

    public WhatsAppBusinessModel() {
        super("com.fwhatsapp.w4b", "WhatsApp Business");
    }
}
