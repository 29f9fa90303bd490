/*
 * Maps ad ids to AbsViewBinderGenerator objects in one static map; registering an id again
 * replaces its generator, and an unregistered id returns null.
 */
package com.renrafen.callerlive.utils;

import java.util.HashMap;
import java.util.Map;

public class ViewBinderManager {

    private static Map<String,AbsViewBinderGenerator> map = new HashMap<>();

    public static void registerViewBinder(String adId ,AbsViewBinderGenerator absViewBinderGenerator){
        map.put(adId,absViewBinderGenerator);
    }

    public static AbsViewBinderGenerator getGeneratorByAdId(String adId){
        return map.get(adId);
    }

}
