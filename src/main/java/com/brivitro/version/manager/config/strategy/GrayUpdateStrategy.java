/*
 * Collects gray-update settings as a map from a Strategy marker class to a string value. Callers
 * add one entry per dimension and read the same map back. The nested classes hold no state and
 * serve only as keys.
 */
package com.brivitro.version.manager.config.strategy;

import java.util.HashMap;
import java.util.Map;

/**
 * 多策略更新
 *
 */
public class GrayUpdateStrategy {

    Map<Class<? extends Strategy>, String> map = new HashMap<>();

    public void add(Class<? extends Strategy> strategy, String value){
        // Keys are classes, so there is one value per dimension, and a second add for the same
        // class replaces the earlier value.
        map.put(strategy, value);
    }

    public Map<Class<? extends Strategy>, String> getStrategy() {
        return map;
    }

    public class Site implements Strategy{

    }

    public class Channel implements Strategy{

    }

    public class Province implements Strategy{

    }

    public class City implements Strategy{

    }

    public class SN implements Strategy{

    }

    public class User implements Strategy{

    }

    public class Model implements Strategy{

    }

    public class TransferCenter implements Strategy{

    }

    public class Custom implements Strategy{

    }
}
