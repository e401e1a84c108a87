/*
 * Picks a host uniformly at random from a list, and can avoid one given host; an empty list yields
 * null.
 */
package com.ai.aif.csf.servicerouter.lbs;

import com.ai.aif.csf.servicerouter.utils.RouterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomLBS<T>
{
    private Random random = new Random();
    
    public T loadBalance(List<T> hostList)
    {
        if (RouterUtils.isEmpty(hostList))
        {
            return null;
        }
        
        return hostList.get(random.nextInt(hostList.size()));
    }
    
    public T loadBalanceWithExclude(List<T> hostList, T exclude)
    {
        List<T> newList = new ArrayList<T>(hostList);
        if (RouterUtils.isEmpty(newList))
        {
            return null;
        }
        
        T chosen = loadBalance(newList);
        // There is only one retry. When the pick equals exclude, one matching entry is removed
        // from the copy and a second pick is made, so a one-element list holding exclude makes the
        // second pick from an empty list.
        if (exclude != null && exclude.equals(chosen))
        {
            newList.remove(chosen);
            chosen = loadBalance(newList);
        }
        
        return chosen;
    }
}
