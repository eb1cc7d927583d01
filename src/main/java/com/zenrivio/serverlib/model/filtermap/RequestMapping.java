/*
 * Builds one process-wide table from request path to ReflectClassMethod and answers lookups
 * against it. The first getInstance call builds the table and runs 27 filter maps in a fixed
 * order. After that the shown code only reads the table.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestMapping {

    private Map<String, ReflectClassMethod> classPool;

    /**
     * Volatile makes the write of the new instance visible to other threads. A thread that reads
     * it as non-null therefore also sees the filled classPool.
     */
    private static volatile RequestMapping instance;

    /**
     * Double-checked locking: the outer check skips the lock once built, and the inner check stops
     * two racing threads from each building a table.
     */
    public static RequestMapping getInstance() {
        if (instance == null) {
            synchronized (RequestMapping.class) {
                if (instance == null)
                    instance = new RequestMapping();
                return instance;
            }
        }
        return instance;
    }

    private RequestMapping() {
        classPool = new HashMap<>();
        Init();
    }

    /**
     * Maps run in list order and each puts into the same classPool. A path registered by two maps
     * ends up with the later map's entry; for example, RestoreFilterMap's entries would replace
     * BackupFilterMap's for a shared key.
     */
    private void Init() {
        List<IFilterMap> maps = new ArrayList<>();
        maps.add(new ConnectionFilterMap());
        maps.add(new PhotoFilterMap());
        maps.add(new VideoFilterMap());
        maps.add(new FileFilterMap());
        maps.add(new AudioFilterMap());
        maps.add(new ContactFilterMap());
        maps.add(new MessageFilterMap());
        maps.add(new ApkFilterMap());
        maps.add(new CalllogFilterMap());
        maps.add(new AirMediaFiltterMap());
        maps.add(new DeviceFilterMap());
        maps.add(new RingtoneFilterMap());
        maps.add(new CalendarFilterMap());
        maps.add(new PermissionFilterMap());
        maps.add(new SdcardFileFilterMap());
        maps.add(new CloudFitterMap());
        maps.add(new FlyShareFilterMap());
        maps.add(new FactoryResetFilterMap());
        maps.add(new TransferPairFilterMap());
        maps.add(new TransferFileFilterMap());
        maps.add(new WhatsAppFiltterMap());
        maps.add(new WhatsAppBusinessFiltterMap());
        maps.add(new AppControlFitterMap());
        maps.add(new LogCatFilterMap());
        maps.add(new BackupFilterMap());
        maps.add(new RestoreFilterMap());
        maps.add(new TestMessageFilterMap());
        for (IFilterMap map : maps) {
            map.map(classPool);
        }
        maps.clear();
    }

    /**
     * Returns the entry for an exact path match, or null for any path not registered. Because
     * matching is exact, "/photolist?x=1" or "/photolist/" return null even though "/photolist"
     * exists.
     */
    public ReflectClassMethod getRouteFitter(String requestUri) {
        if (classPool.containsKey(requestUri)) {
            return classPool.get(requestUri);
        }
        return null;
    }

}
