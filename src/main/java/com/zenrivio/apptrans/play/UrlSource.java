package com.zenrivio.apptrans.play;

import android.text.TextUtils;

import java.io.File;

public class UrlSource {
    public static String getType(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return UrlType.unkonwn;
        }
        try
        {
            File file=new File(fileUrl);
            if(file.exists()){
                return UrlType.local;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // This prefix test still classes a missing file under these roots as local.
        if(fileUrl.startsWith("/storage/")||fileUrl.startsWith("/system/")){
            return UrlType.local;
        }
        if(fileUrl.startsWith("contact://")){
            return  UrlType.contact;
        }

        return UrlType.unkonwn;
    }
}
